/*
 * Bridges page JavaScript in a WebView to native features. OcrOrgine, ChooseImg, Camera and
 * Imageshow start an activity and block the calling thread, checking a static flag of that
 * activity every 100 ms until it clears. They then reset the flag and read a static result,
 * returning images as base64 JPEG data URLs. Uploadpic queues file names in a shared list that
 * background threads upload one at a time. The rest read or write static fields or MyApplication
 * state, read device and package info, send a broadcast, or launch another app.
 */
package com.alratia.SheHuiApp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alratia.tool.AndroidTool;
import com.alratia.tool.HttpAssist;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安卓与JS交互接口
 *
 */
public class JavaScriptInterface {
    public Logger logger = Logger.getLogger(getClass());
	Context mContext;
	/**
	 * Shared between the JavaScript thread and the upload threads; the synchronized wrapper makes
	 * each single call atomic, but not a get followed by a remove.
	 */
	List<String> listpic=Collections.synchronizedList(new ArrayList<String>());
	/**
	 * False while an upload thread is draining listpic.
	 */
	boolean sign_thead=true;
	UpdataThread updataThread;
	/**
	 * ChooseImg and Camera hold this lock for their whole wait, so a second call blocks until the
	 * first returns. If cameraSign is false on entry, the call returns "" without opening
	 * anything.
	 */
	public static final Object OBJECT_LOCK = new Object();//用于相机锁定的锁
	public static boolean cameraSign=true;

	/** Instantiate the interface and set the context */
	JavaScriptInterface(Context c) {
		mContext = c;
	}

	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 身份证识别
	 */
	@JavascriptInterface
	public String OcrOrgine(String picname) {
        Intent intent = new Intent();
		intent.setClass(mContext, RecogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("picname", picname);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
		// Blocks the calling bridge thread until RecogActivity clears sign.
		while (RecogActivity.sign) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				logger.error("休眠被打断：", e);
			}
		}
		// Reset so that the next call waits again.
		RecogActivity.sign = true;
		String path = "";
		// An empty PATHJS means no image was produced. Otherwise the value is cleared after use so
		// a later call cannot return the same image again.
		if (RecogActivity.PATHJS.equals("")) {
			path = "";
		} else {
			path = "data:image/jpeg;base64," + RecogActivity.PATHJS;
			RecogActivity.PATHJS = "";
            logger.info("证件识别返回：" + path);
        }
		return path;
	}
	
	
	/**
	 * 用于与混合接近原有app交互，实现头像的选择
	 */
	@JavascriptInterface
	public String ChooseImg(String picname) {
		synchronized (OBJECT_LOCK) {
			if (cameraSign) {
				cameraSign = false;
				logger.info("打开头像选择界面");
				Intent intent = new Intent();
				intent.setClass(mContext, SelectPicPopupWindow.class);
				Bundle bundle = new Bundle();
				bundle.putString("picname", picname);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				// Same wait-then-reset pattern as OcrOrgine, driven by
				// SelectPicPopupWindow.Running and PATH.
				while (SelectPicPopupWindow.Running) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						logger.error("休眠被打断：", e);
					}
				}
				cameraSign = true;
				SelectPicPopupWindow.Running = true;
				if (SelectPicPopupWindow.PATH.equals("")) {
					return "";
				} else {
					String path = "data:image/jpeg;base64," + SelectPicPopupWindow.PATH;
					SelectPicPopupWindow.PATH = "";
					logger.info("头像选择返回：" + path);
					return path;
				}
			}
		}
		return "";
	}
	
	
	/**
	 * 用于与混合接近原有app交互，实现拍照功能
	 */
	@JavascriptInterface
	public String Camera(String picname) {
		synchronized (OBJECT_LOCK) {
			if (cameraSign) {
				cameraSign = false;
				logger.info("打开拍照界面");
				Intent intent = new Intent();
				intent.setClass(mContext, CameraActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("picname", picname);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				// Waits on CameraActivity.Running; PATH is cleared after use so each photo is
				// returned once.
				while (CameraActivity.Running) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						logger.error("休眠被打断：", e);
					}

				}
				cameraSign = true;
				CameraActivity.Running = true;
				if (CameraActivity.PATH.equals("")) {
					return "";
				} else {
					String path = "data:image/jpeg;base64,"+ CameraActivity.PATH;
					CameraActivity.PATH = "";
                    logger.info("拍照程序返回：" + path);
                    return path;
				}
			}
		}
		return "";
	}


	// 以上为识别证件接口程序

	/** 图片上传
	 * @param picture 待上传图片名称，若有多张图片，中间用分号相连
	 */
	@JavascriptInterface
	public void Uploadpic(String picture){
		// Null or empty input queues nothing and starts no thread.
		if(picture!=null&&!picture.equals("")){
			logger.info("上传图片："+picture);
			// "a.jpg;b.jpg" adds two names. Every call starts a thread; the threads drain the list
			// one after another, so a name added while one drains is handled by its own thread.
			listpic.addAll(Arrays.asList(picture.split(";")));
			updataThread=new UpdataThread();
			updataThread.start();	
		}
	}
	
	private class UpdataThread extends Thread{
		
		@Override
		public void run() {
			super.run();
			// The class-level lock lets only one thread drain at a time.
			synchronized (UpdataThread.class) { // 各线程依次处理列表
			if(sign_thead){
				sign_thead=false;
				while (!listpic.isEmpty()) {
					String picturefile=MainActivity.STOREPATH+listpic.get(0);
					// A name is skipped unless both the source in STOREPATH and its backup copy in
					// NEWPATH resolve inside their directories. For example, "../a.jpg" is
					// dropped.
					if (!isInDir(MainActivity.STOREPATH, picturefile)
							|| !isInDir(MainActivity.NEWPATH, MainActivity.NEWPATH + listpic.get(0))) {
						logger.info("图片路径不在存储目录内：" + picturefile);
						listpic.remove(0);
						continue;
					}
					File file=new File(picturefile);
					// A response of "1" counts as success and deletes the local file. Any other
					// response copies the file to NEWPATH instead.
					String string=HttpAssist.uploadFile(MainActivity.PICTUREURL, file);
					if(string.equals("1")){
                        logger.info("上传图片成功：" + picturefile);
                        file.delete();
                    }else{
                        logger.info("上传图片失败：" + picturefile);
                        AndroidTool.copyFile(picturefile,MainActivity.NEWPATH+listpic.get(0));
						
					}
					// The name is removed only after handling, so listpic.get(0) in the copy above
					// still refers to the same name.
					listpic.remove(0);
				}
				sign_thead=true;	

			}
			}
		}
		
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The result is true only when some ancestor of the
	 * target's parent equals base.
	 */
	private static boolean isInDir(String base, String target) {
		try {
			File baseDir = new File(base).getCanonicalFile();
			File f = new File(target).getCanonicalFile().getParentFile();
			while (f != null) {
				if (f.equals(baseDir)) {
					return true;
				}
				f = f.getParentFile();
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}
	
	/** js调用放大图片
	 * @param path 要放大图片的url路径
	 * @return 是否删除该图片
	 */
	@JavascriptInterface
	public String Imageshow(String path){
        logger.info("显示放大后图片：" + path);
        Intent intent=new Intent();
		intent.setClass(mContext, ImageShowActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("path", path);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
		// Returns after ImageShowActivity is destroyed, with value "0" if the image was deleted
		// and "1" otherwise.
		while (ImageShowActivity.sign) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				logger.error("休眠被打断：", e);
			}

		}
		ImageShowActivity.sign = true;
        logger.info("显示放大后图片-是否删除：" + ImageShowActivity.value);
        return ImageShowActivity.value;
	}
	
	
	// javascript访问此方法以获取身份证的相关信息
	@JavascriptInterface
	public String getName() {
        logger.info("获取身份证姓名：" + RecogActivity.NAME);
        return RecogActivity.NAME;
	}
	
	@JavascriptInterface
	public String getSex() {
        logger.info("获取身份证性别：" + RecogActivity.SEX);
        return RecogActivity.SEX;
	}
	
	@JavascriptInterface
	public String getNation() {
        logger.info("获取身份证民族：" + RecogActivity.NATION);
        return RecogActivity.NATION;
	}
	
	@JavascriptInterface
	public String getBirthday() {
        logger.info("获取身份证生日：" + RecogActivity.BIRTHDAY);
        return RecogActivity.BIRTHDAY;
	}
	
	@JavascriptInterface
	public String getAddress() {
        logger.info("获取身份证地址：" + RecogActivity.ADDRESS);
        return RecogActivity.ADDRESS;
	}
	
	@JavascriptInterface
	public String getIdcode() {
        logger.info("获取身份证证件号：" + RecogActivity.CARDNUMBER);
        return RecogActivity.CARDNUMBER;
	}

	//以下为获取GPS坐标，与js交互接口。方法名为GetGps_X、GetGps_Y
	@JavascriptInterface
	public String GetGps_X(){
        logger.info("获取GPS_X：" + MainActivity.X);
        return MainActivity.X;
	}
	
	@JavascriptInterface
	public String GetGps_Y(){
        logger.info("获取GPS_Y：" + MainActivity.Y);
        return MainActivity.Y;
	}
	
	//与js交互获取手机唯一识别码的接口。
	@JavascriptInterface
	public String GetPhoneId(){
		TelephonyManager tm=(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String DEVICE_ID = tm.getDeviceId();
		// A null device id from the TelephonyManager is returned as "".
		if (DEVICE_ID==null) {
			DEVICE_ID="";
		}
		return DEVICE_ID;
	}
	
	//js获取apk包版本号接口
	@JavascriptInterface
	public String getVersion() {
		PackageManager manager = mContext.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
		} catch (Exception e) {
            logger.error("获取版本号出错", e);
        }
		String version = info.versionName;
        logger.info("版本号：" + version);

        return version;
	}
	
	@JavascriptInterface
	public void SaveYhlx(String yhlx){
		MyApplication.getInstance().setYhlx(yhlx);
	}
	
	@JavascriptInterface
	public String getYhlx(){
		return MyApplication.getInstance().getYhlx();
	}
	
	@JavascriptInterface
	public void SaveData(String data){
		MyApplication.getInstance().setData(data);
	}
	
	@JavascriptInterface
	public String getData(){
		return MyApplication.getInstance().getData();
	}
	
	@JavascriptInterface
	public void saveDeptId(String deptid){
		MyApplication.getInstance().setDeptid(deptid);
	}

	@JavascriptInterface
	public String getDeptId(){
		return MyApplication.getInstance().getDeptid();
	}
	
	@JavascriptInterface
	public String getUserId(){
		// Expects the JSON string stored by SaveData. Returns "" when nothing is stored, when the
		// JSON is malformed, or when there is no "id" key, since optString gives "" for a missing
		// key.
		String data=MyApplication.getInstance().getData();
		String userId="";
		if(!data.equals("")){
			try {
				JSONObject jsonObject=new JSONObject(data);
				userId=jsonObject.optString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return userId;
	}
	
	@JavascriptInterface
	public void clearCache(){
		// Only sends the broadcast; nothing here waits for a receiver.
		Intent intent =  new Intent("by_clearCache");
		mContext.sendBroadcast(intent);
	}

	@JavascriptInterface
	public void Exit(){
		// Clears the three values set by SaveYhlx, SaveData and saveDeptId, but leaves Zt
		// unchanged.
		MyApplication.getInstance().setYhlx("");
		MyApplication.getInstance().setData("");
		MyApplication.getInstance().setDeptid("");
	}
	
	@JavascriptInterface
	public String getZt(){
		return MyApplication.getInstance().getZt();
	}
	
	@JavascriptInterface
	public void SetZt(String zt){
		MyApplication.getInstance().setZt(zt);
	}
	
	@JavascriptInterface
	public String KslpApp(){
		PackageManager packageManager =mContext.getPackageManager();
		// A null launch intent means the package is not installed; the user sees a toast and the
		// caller gets "failed".
		Intent intent=packageManager.getLaunchIntentForPackage("cn.org.gzjjzd.gzjjzd");
		String result="";
		if(intent!=null){
			mContext.startActivity(intent);
			result="success";
		}else{
			showToast("暂未找到相关app");
			result="failed";
		}
		return result;
	}
}
