/*
 * Takes an ID-card photo with the system camera, reads its fields with the IDCardAPI engine, and
 * leaves the results in public static fields. onCreate first copies the engine's data files from
 * assets into IDCardPath and initialises the engine, then asks the camera app to write its photo
 * to Picture.jpg in external storage. onActivityResult shrinks that photo to at most FBL pixels
 * wide and writes it to MainActivity.STOREPATH plus the picname extra. It then runs recog on that
 * file, and savepicture rescales the image to 640 wide, keeps a Base64 copy in PATHJS and
 * overwrites the same file.
 */
package com.alratia.SheHuiApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.alratia.tool.AndroidTool;

import org.apache.log4j.Logger;

import wintone.idcard.android.IDCardAPI;

@SuppressLint("NewApi") public class RecogActivity extends Activity{
	private Camera mCamera;
	MediaRecorder mMediaRecorder;
	SurfaceHolder mSurfaceHolder=null;
	int width=640;
	int heigh=480;
	boolean b_flash=false;
	public static boolean mPreviewRunning = true;
	public static boolean Running = true;
	public static String PATHJS="";
	public static boolean sign=true;
	/**
	 * Engine data directory, passed to InitIDCard; file names are appended to it directly, so it
	 * must end with a slash.
	 */
	private final String IDCardPath="/mnt/sdcard/Yuncj/wenjian/";//身份证识别lib文件路径
	IDCardAPI idcardapi=new IDCardAPI();
	String picPathString="";
	/**
	 * Photos wider than this are scaled down to it with their proportions kept; narrower photos
	 * are left as they are.
	 */
	int FBL=900;//图片压缩的大小
	/**
	 * These hold recognition slots 1 to 6 after the activity finishes, or empty strings after a
	 * failed recognition.
	 */
	public static String NAME="";
	public static String SEX="";
	public static String NATION="";
	public static String BIRTHDAY="";
	public static String ADDRESS="";
	public static String CARDNUMBER="";
	public Logger logger=Logger.getLogger(this.getClass());
	SurfaceView cameraSurface;
	String pathBig="";
	List<String> focusModes;
	String picname;
	@SuppressWarnings("deprecation")
	@SuppressLint({ "WrongCall", "NewApi" }) 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        setFinishOnTouchOutside(false);
        // init must come before any recognition, because the engine loads the files it copies.
        init();
        picname=getIntent().getStringExtra("picname");
        this.pathBig = Environment.getExternalStorageDirectory().getAbsolutePath();
        this.pathBig += "/Picture.jpg";
        File file = new File(pathBig);
        Uri outputFileUri = Uri.fromFile( file );
        // The camera app writes the full-size photo to pathBig instead of returning it in the
        // result intent, so onActivityResult reads the file and ignores data.
        Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        intent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );
        this.startActivityForResult( intent, 1 );
        
	}
	//初始化
	private void init() {
		copyRecogFile();
		wintone.idcard.android.Package pkg= new wintone.idcard.android.Package();
        idcardapi.InitIDCard("1002",0, IDCardPath,pkg);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	   {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only RESULT_OK and RESULT_CANCELED are handled here; any other result code reaches
	    // neither branch.
	    if ( resultCode == RESULT_OK )
	    {
	    	 Bitmap b = BitmapFactory.decodeFile( pathBig );
	    	 if (b == null) { // 照片不存在或无法解码
	    		 logger.error("读取拍照图片失败：" + pathBig);
	    		 finish();
	    		 return;
	    	 }
	    	 int x=b.getWidth();
	    	 // Example: a 3000x4000 photo gives scale 0.3, so it becomes 900x1200.
	    	 if(x>FBL){
	    		 float scale = ((float) FBL / x);
	    		 Matrix matrix = new Matrix();
	             matrix.postScale(scale, scale);
	             Bitmap b1 = Bitmap.createBitmap(b, 0, 0,b.getWidth(),b.getHeight(), matrix, true);
	             // The original is recycled only after the scaled copy exists.
	             if (b != null && !b.isRecycled()) {
	            	 b.recycle();
	             }
	             b=b1;
	    	 }
	         picPathString=MainActivity.STOREPATH+picname;
	         File file=new File(MainActivity.STOREPATH);
	         if(!file.exists()){file.mkdirs();}
	         File myCaptureFile = new File(picPathString);
	         if(myCaptureFile.exists()){myCaptureFile.delete();}//如果存在则删除
	         try {
				myCaptureFile.createNewFile();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
				// recog reads the file just closed above. savepicture then overwrites the same
				// path with the 640-wide version, so the OCR input is on disk only between these
				// two calls.
				recog();//OCR识别身份证
				savepicture(b);//保存照片	
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
	    }
	    if(resultCode==RESULT_CANCELED){
	    	finish();
	    }
	   }
	
	
	@Override  
	public void onDestroy()
	{   
		mPreviewRunning = false;
		Running = false;
		sign=false;
		super.onDestroy();  
	}
	
	//识别身份证图片
			private void recog() {
				try {
		        	String[] recoresult = new String[15];
		        	idcardapi.GetVersionInfo();
		        	idcardapi.LoadImageToMemory(picPathString, 0);
		        	idcardapi.AutoRotateImage(1);
		        		idcardapi.AutoCropImage(2);
		        		idcardapi.RecogIDCardEX(2, 0);
		        		// Only slots 0 to 10 are filled, and only where the engine names the
		        		// field. Unfilled slots stay null, so a slot from 1 to 6 without a name
		        		// leaves null in its static field.
		        		for(int i=0;i<=10;i++)
		        		{
		        			String name=idcardapi.GetFieldName(i);
		        			if(name!=null)
		        			{
		        			  String value=idcardapi.GetRecogResult(i);
		        			  recoresult[i]=value;
		        			}
		        		}
		        		// The engine is released after every attempt, so each recognition depends
		        		// on the init call made in onCreate.
		        		idcardapi.FreeIDCard();
		        		    NAME=recoresult[1];
			        		SEX=recoresult[2];
			        		NATION=recoresult[3];
			        		BIRTHDAY=recoresult[4];
			        		ADDRESS=recoresult[5];
			        		CARDNUMBER=recoresult[6];
		        		// finish only schedules the close, and onActivityResult still goes on to
		        		// call savepicture.
		        		finish();
				} catch (Exception e) {
					logger.error("orc识别失败",e);
					// 不保留上一张证件的结果
					NAME=SEX=NATION=BIRTHDAY=ADDRESS=CARDNUMBER="";
					idcardapi.FreeIDCard();
					finish();
				}
		}

	//xml及lib文件的拷贝
	private void copyRecogFile() {
		File wenjian=new File(IDCardPath);
		if(!wenjian.exists()){wenjian.mkdirs();}
		// Files in filename are copied under their own names. The parts in filename2 and filename3
		// are joined, in array order, into single libraries by mergeFile.
		String[] filename={"Special.txt","OEMtest.txt","ProvName.txt","IDCLASSIFIERANDROID.xml","THOCR_pspt.lib","THOCR_LP.lib","thocr_Driver_License.lib","IssueAndBirth.txt","IDCARDANDROID.xml"};
		String[] filename2={"idcls1.lib","idcls2.lib","idcls3.lib","idcls4.lib"};
	    String[] filename3={"pntWTPENPDA1.lib","pntWTPENPDA2.lib"};
		try {
			for(int i=0;i<filename.length;i++){
				String fileName=IDCardPath+filename[i];
				File file=new File(fileName);
				// A file already present is never re-copied from assets, so a failed copy is removed.
				if(!file.exists()){
					file.createNewFile();
					try (InputStream myAssets = getAssets().open(filename[i]);
							FileOutputStream myOutput = new FileOutputStream(fileName)) {
					    byte[] buffer = new byte[1024];
					    int length=-1;
					    while((length=myAssets.read(buffer)) != -1 ) 
					    	myOutput.write(buffer, 0, length); 
					    myOutput.flush();
					} catch (IOException e) {
						file.delete();
						throw e;
					}
				}
			}
			mergeFile(filename2,"idcls.lib");
			mergeFile(filename3,"pntWTPENPDA.lib");
		} catch (Exception e) {
			logger.error("拷贝识别文件失败：", e);
		}
	}
	
	/**
	 * Appends the named assets in array order into IDCardPath plus outname, and does nothing if
	 * that output already exists. One buffer serves every input, because each write uses only the
	 * bytes its own read returned.
	 */
	public void mergeFile(String[] fileName,String outname){
		try {
			String fileNameOut=IDCardPath+outname;
			File file=new File(fileNameOut);
			byte[] buffer = new byte[1024];
			if(!file.exists()){
				file.createNewFile();
				try (FileOutputStream myOutput = new FileOutputStream(fileNameOut)) {
					for(int i=0;i<fileName.length;i++){
						try (InputStream myAssets = getAssets().open(fileName[i])) {
							int length=-1;
						    while((length=myAssets.read(buffer)) != -1 ) 
						    	myOutput.write(buffer, 0, length);
						}
					}
				} catch (IOException e) {
					file.delete(); // 合并失败时删除残缺文件，下次重新合并
					throw e;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Bitmap savepicture(Bitmap bmtBitmap) {// 保存图片
		File myCaptureFile = new File(picPathString);
		try {
			int wht = 640;
			// The same factor is applied to both axes. Example: 900x1200 gives about 0.711, so the
			// result is 640x853. Images narrower than 640 are enlarged.
			float scaleWidth = ((float) wht / bmtBitmap.getWidth());
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth);
			bmtBitmap = Bitmap.createBitmap(bmtBitmap, 0, 0,
					bmtBitmap.getWidth(), bmtBitmap.getHeight(), matrix, true);
			// PATHJS is set before the file write, so it holds the new image even if the write
			// fails.
			PATHJS = AndroidTool.imgToBase64(bmtBitmap); // 转换为Base64字符串
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));
			bmtBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			Thread.sleep(100);
			bmtBitmap.recycle();// 回收图片
			logger.info("CameraActivity-保存拍照图片成功"	+ MainActivity.STOREPATH);
		} catch (Exception e) {
			logger.error("保存图片失败：", e);
		}
		return bmtBitmap;
	}
	

	
	
}
