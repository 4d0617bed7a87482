package com.alratia.occutil.util;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ImageUtil {
	private static final Logger logger=Logger.getLogger(ImageUtil.class);

	/**
	 * Get edge of picture
	 */
	public static BufferedImage getPicEdge(BufferedImage originalPic){
		// Runs an edge-detection convolution over the whole image and returns a new image of the
		// same size; the source is left as it is.
		int imageWidth 	= originalPic.getWidth();
		int imageHeight = originalPic.getHeight();
		// The output is always 3-byte BGR, whatever the source type, so any alpha channel is
		// dropped.
		BufferedImage newPic = new BufferedImage(imageWidth, imageHeight,BufferedImage.TYPE_3BYTE_BGR);
		// This is a Laplacian kernel: centre weight 4, the four direct neighbours -1. The weights
		// sum to 0, so flat areas come out black and only changes in brightness remain.
		float[] elements = { 0.0f, -1.0f, 0.0f, -1.0f, 4.f, -1.0f, 0.0f, -1.0f, 0.0f };
		Kernel kernel = new Kernel(3,3,elements);
        // EDGE_ZERO_FILL makes the outer one-pixel border of the result black.
        ConvolveOp cop = new ConvolveOp(kernel,ConvolveOp.EDGE_ZERO_FILL,null);
        cop.filter(originalPic,newPic);
        return newPic;
	}

	/**
	 * turn byte to BufferedImage
	 * @param b                 : byte Array
	 * @return                  : BufferedImage
	 */
	public static BufferedImage getBufferImage(byte[] b){
		ByteArrayInputStream in = new ByteArrayInputStream(b);		
		BufferedImage image = null;		
		try {
			// ImageIO.read returns null when no reader recognises the bytes. So callers get null
			// both for an unknown format and for an IOException.
			image = ImageIO.read(in);
		} catch (IOException ex) {
			logger.error("byte数组转换BufferedImage出错",ex);
		}
		return image;
	}

	/**
	 * turn BufferedImage to byte Array
	 * @param image             : BufferedImage
	 * @param type              : image type,such as"jpg"
	 * @return                  : byte Array
	 */
	public static byte[] getByteArrays(BufferedImage image,String type){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// If no writer exists for the type, ImageIO.write returns false and the array comes
			// back empty. After an IOException it may be empty or partial.
			ImageIO.write(image, type, out);
		} catch (IOException ex) {
			logger.error("BufferedImage转换byte数组出错",ex);
		}
		return out.toByteArray();
	}

	
    /** 
     * 按照宽度还是高度进行压缩
     * @param bi 需要被缩放的图片对象 
     * @param width 缩放图片后的宽度 
     * @param height 缩放图片后的高度 
     */  
	public static BufferedImage ImageZoom(BufferedImage bi, int width, int height) {  
        BufferedImage image=bi;
		// A null image is returned as null.
		if (bi==null)
		{
			//nothing
		}
		else
		{
			double ratio1=0, ratio2=0;
			ratio1=(double)width/bi.getWidth();
			ratio2=(double)height/bi.getHeight();
			// The smaller ratio is used, so the result fits inside width x height and keeps its
			// aspect ratio. For example, 800x600 into 400x400 gives ratios 0.5 and 0.667; 0.5 is
			// used, giving 400x300. When both ratios are above 1 the image is enlarged.
			if (ratio1<ratio2)
			{
				ratio2=ratio1;
			}
			// 根据图片尺寸压缩比得到一个AffineTransformOp
			AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(ratio2, ratio2), null);
			image = op.filter(bi, null);
		}
		return image;
    }

	/**
	 * Reads an image file, scales it and saves it as JPEG. Returns true when the image was saved.
	 */
	public static boolean ImageZoom(String srcFile, String dirFile, int width, int height) {
		boolean resu=false;
		try {
			// A missing source file gives a null image, which is not saved.
			resu=ImageUtil.saveImage(ImageUtil.ImageZoom(ImageUtil.readImage(srcFile), width, height), dirFile);
		}
		catch (Exception e) {
		}
		return resu;
	}

	/**
	 * Decodes image bytes, scales the image and saves it as JPEG. Returns true when the image was saved.
	 */
	public static boolean ImageZoom(byte[] srcFile, String dirFile, int width, int height) {
		boolean resu=false;
		try {
			// This overload takes bytes and returns the decoded image, which may be null.
			resu=ImageUtil.saveImage(ImageUtil.ImageZoom(ImageUtil.Image2Byte(srcFile), width, height), dirFile);
		}
		catch (Exception e) {
		}
		return resu;
	}

	/**
	 * Encodes the image as JPEG bytes.
	 */
	public static byte[] Image2Byte(BufferedImage image)
	{
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "JPEG", baos);
		} catch (IOException ex) {
			logger.error("图片转换byte出错",ex);
		}
		byte[] bs=baos.toByteArray();
		return bs;
	}

	/**
	 * Decodes image bytes into a BufferedImage.
	 */
	public static BufferedImage Image2Byte(byte[] data)
	{
		BufferedImage bi=null;  
		ByteArrayInputStream bais = new ByteArrayInputStream(data);  
		try { 
			// setUseCache is a global ImageIO setting. It makes every later ImageIO stream in the
			// JVM work in memory instead of using temporary files.
			ImageIO.setUseCache(false);  
			bi=ImageIO.read(bais);  
			bais.close();
		} 
		catch (IOException ex) {
			java.util.logging.Logger.getLogger(ImageUtil.class.getName()).log(Level.SEVERE, null, ex);
		}  
		return bi;
	}
	
	/** 
	 * Decodes image bytes into a BufferedImage.
	 */
	public static BufferedImage Byte2Image(byte[] data) {
		BufferedImage bi=null;  
		ByteArrayInputStream bais = new ByteArrayInputStream(data);  
		try { 
			ImageIO.setUseCache(false);  
			bi=ImageIO.read(bais);  
			bais.close();
		} 
		catch (IOException ex) {
			java.util.logging.Logger.getLogger(ImageUtil.class.getName()).log(Level.SEVERE, null, ex);
		}  
		return bi;
	}

	/**
	 * Reads an image file; returns null if it does not exist or cannot be read.
	 */
	public static BufferedImage readImage(String imageFile) {
		BufferedImage bi		= null;
		//get file
		File file			= new File(imageFile);	
		// A missing file returns null without calling ImageIO.
		if (file.exists()) {
			try { 
				bi = ImageIO.read(file);
			} 
			catch (IOException e) {
			}
		}
		return bi;
	}

	/**
	 * Saves the image as JPEG.
	 */
	public static boolean saveImage(BufferedImage bi,String saveFile)	{
		boolean saved=false;
		if (bi!=null) {
			File file = new File(saveFile);
			try {
				// Returns false when no JPEG writer accepts the image; an IOException also leaves
				// it false.
				saved = ImageIO.write(bi, "JPEG", file);				
			} catch (IOException e) {
			}
		}
		return saved;
	}	

	/**
	 * Writes the raw bytes to the output file.
	 */
	public static boolean saveImage(byte[] data,String outputFile) {
        boolean written = false;
		BufferedOutputStream outimg  = null;  
		try {	   			             
			//open file
			File file = new File(outputFile);
			// Creates the file or truncates an existing one.
			FileOutputStream writer = new FileOutputStream(file);
			outimg=new BufferedOutputStream(writer);
			outimg.write(data);  
            written = true;
		}
		catch (Exception e) {
		}
        finally {
		  // close() flushes the buffer. An exception here is ignored and does not change the
		  // returned value.
		  if (outimg!=null) {
			try
			{
			  outimg.close();
			}
			catch (IOException e1) {}
		  }
		}
        return written;
	}	
}
