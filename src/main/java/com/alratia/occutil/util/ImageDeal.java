/*
 * Crops, greyscales and re-encodes images held as byte arrays, files or BufferedImages with
 * ImageIO, and turns raw bytes into an AWT Image. Crops read only a rectangle, through an
 * ImageReader source region, and write it back in the same format. The greyscale methods convert
 * to the CS_GRAY space with ColorConvertOp and always emit BMP. The ImageFormate overloads decode
 * any format ImageIO recognises and encode to the requested one. I/O failures are caught rather
 * than thrown, and the byte-returning methods then return null.
 */
package com.alratia.occutil.util;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * 图片截取类
 */
public class ImageDeal {

    private static Logger logger = Logger.getLogger("ImageDeal");

    /**
     * 设置照片截取格式 自动匹配(图片)大小，将数组转为数组输出
     *
     * @param orgData 源数据
     * @param fileType 文件类型 bmp,jpg,png...
     * @param left 左边坐标
     * @param top 上边坐标
     * @param width 截取宽度
     * @param height 高度
     * @return 返回截取后的数据流
     */
    public static byte[] getPartPictData(byte[] orgData, String fileType, int left, int top, int width, int height) {
        // readers.next() sits outside any try, so a format name with no registered reader throws
        // NoSuchElementException.
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(fileType);
        ImageReader reader = readers.next();
        byte[] bs = null;
        ImageInputStream iis;
        try {
            InputStream source = new ByteArrayInputStream(orgData);
            // If the input stream cannot be created, null is returned without logging.
            iis = ImageIO.createImageInputStream(source);
        } catch (IOException e) {
            return bs;
        }
        // seekForwardOnly is true; only image 0 is read, so earlier images need not be retained.
        reader.setInput(iis, true);
        ImageReadParam param = reader.getDefaultReadParam();
        // E.g. left 10, top 20, width 50, height 30 yields a 50x30 image of source pixels x
        // 10..59, y 20..49; a region partly outside the image is clipped to it.
        Rectangle rect = new Rectangle(left, top, width, height);
        param.setSourceRegion(rect);
        try {
            BufferedImage bi = reader.read(0, param);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Written in the input's format; if ImageIO has no writer for it, write returns false
            // and the result is an empty array.
            ImageIO.write(bi, fileType, baos);
            bs = baos.toByteArray();
        } catch (IOException ex) {
            logger.error(ex);
            bs = null;
        } catch (Exception ex) {
            logger.error(ex);
            bs = null;
        }
        return bs;
    }

    /**
     * 设置照片截取格式 自动匹配(图片)大小，将截取结果写入输出文件
     *
     * @param srcFileName 源文件地址
     * @param dirFileName 输出文件地址
     * @param fileType 文件类型 bmp,jpg,png...
     * @param left 左边坐标
     * @param top 上边坐标
     * @param width 截取宽度
     * @param height 高度
     */
    public static void getPartPictData(String srcFileName, String dirFileName, String fileType, int left, int top, int width, int height) {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(fileType);
        // Same flow as the byte version, but it reads srcFileName and writes dirFileName; a
        // missing source file returns silently and creates no output.
        ImageReader reader = readers.next();
        ImageInputStream iis;
        InputStream source;
        try {
            source = new FileInputStream(new File(srcFileName));
            iis = ImageIO.createImageInputStream(source);
        } catch (IOException e) {
            return;
        }
        reader.setInput(iis, true);
        ImageReadParam param = reader.getDefaultReadParam();
        Rectangle rect = new Rectangle(left, top, width, height);
        param.setSourceRegion(rect);
        // Both input streams are closed when this block ends, and the output file is closed by its
        // own try; failures are only logged.
        try (source; iis) {
            BufferedImage bi = reader.read(0, param);
            try (FileOutputStream fos = new FileOutputStream(new File(dirFileName))) {
                ImageIO.write(bi, fileType, fos);
            }
        } catch (IOException ex) {
            logger.error(ex);
        } catch (Exception ex) {
            logger.error(ex);
        }
        return;
    }

    /**
     * 将路径（srcPath)的图片转换成灰度图片并保存在路径dirPath。
     *
     * @param srcPath 源文件路径
     * @param dirPath 输出文件路径
     */
    public static void mapToGray(String srcPath, String dirPath) {
        try {
            // The output is always BMP whatever dirPath's extension, and ColorConvertOp with a
            // null destination allocates a new grey image.
            BufferedImage bi = ImageIO.read(new File(srcPath));
            ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            bi = new ColorConvertOp(cs, null).filter(bi, null);
            ImageIO.write(bi, "bmp", new File(dirPath));
        } catch (IOException ex) {
            logger.error(ex);
        }
    }

    /**
     * 将srcData 通道转为图片并转为CS_GRAY类型返回。
     *
     * @param srcData 图片流
     * @return 返回参数
     */
    public static byte[] mapToGray(byte[] srcData) {
        byte[] bs = null;
        try {
            ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(srcData));
            BufferedImage bi = ImageIO.read(iis);
            ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            bi = new ColorConvertOp(cs, null).filter(bi, null);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
            // Returns BMP bytes whatever the input format; an IOException leaves the result null.
            ImageIO.write(bi, "bmp", ios);
            bs = bos.toByteArray();
        } catch (IOException ex) {
            logger.error(ex);
        }
        return bs;
    }

    /**
     * 将图片bi转换成灰度图片并保存在路径dirPath。
     *
     * @param bi 源图片
     * @param dirPath 输出文件路径
     */
    public static void mapToGray(BufferedImage bi, String dirPath) {
        try {
            ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            // Every exception, a null bi included, is caught and logged, so callers get no sign of
            // failure.
            ImageIO.write(new ColorConvertOp(cs, null).filter(bi, null), "bmp", new File(dirPath));
        } catch (FileNotFoundException fnfe) {
            logger.error(fnfe);
        } catch (IOException ex) {
            logger.error(ex);
        } catch (NullPointerException npe) {
            logger.error(npe);
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

    /**
     * 将图像数组photo转为java可识别格式， 返回photo的image,
     *
     * @param photo 图片数组
     * @return 返回java可识别图片的image数据格式
     */
    public static Image byteToImage(byte[] photo) {
        Image image = Toolkit.getDefaultToolkit().createImage(photo);
        // ImageIcon waits for the Toolkit image to load, so its width and height are known before
        // scaling, and the scaled copy keeps the original size.
        ImageIcon imagico = new ImageIcon(image);
        imagico.setImage(imagico.getImage().getScaledInstance(imagico.getIconWidth(), imagico.getIconHeight(), Image.SCALE_DEFAULT));
        return imagico.getImage();
    }

    /**
     * 将图像数组格式转为指定格式， 返回 指定格式数组，输入 图片数组和指定格式
     *
     * @param src 图片数组
     * @param dirImageType 文件类型 bmp,jpg,png...
     * @return 转换后的图片数组
     */
    public static byte[] ImageFormate(byte[] src, String dirImageType) {
        byte[] bs;
        try {
            ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(src));
            // ImageIO.read picks a reader from the data itself, so any readable source format can
            // be converted; e.g. BMP bytes with "png" give PNG bytes.
            BufferedImage bi = ImageIO.read(iis);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
            ImageIO.write(bi, dirImageType, ios);
            bs = bos.toByteArray();
        } catch (IOException ex) {
            logger.error(ex);
            bs = null;
        }
        return bs;
    }

    /**
     * 将图像数组格式转为指定格式
     *
     * @param src 图片数组
     * @param dirImageType 文件类型 bmp,jpg,png...
     * @param dirFileName 输出地址
     */
    public static void ImageFormate(byte[] src, String dirImageType, String dirFileName) {
        try {
            ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(src));
            BufferedImage bi = ImageIO.read(iis);
            // The output file is created before encoding starts, so it exists even if the write
            // then fails.
            FileOutputStream fos = new FileOutputStream(new File(dirFileName));
            ImageOutputStream ios = ImageIO.createImageOutputStream(fos);
            ImageIO.write(bi, dirImageType, ios);
            fos.flush();
            fos.close();
        } catch (IOException ex) {
            logger.error(ex);
        }
    }

    /**
     * 将图像文件转为指定格式并写入输出文件
     *
     * @param srcFileName 原文件地址
     * @param dirImageType 文件类型 bmp,jpg,png...
     * @param dirFileName 输出文件地址
     */
    public static void ImageFormate(String srcFileName, String dirImageType, String dirFileName) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(new File(srcFileName));
            ImageInputStream iis = ImageIO.createImageInputStream(fis);
            // Any IOException from opening, reading, writing or closing is logged, and the method
            // returns normally.
            BufferedImage bi = ImageIO.read(iis);
            FileOutputStream fos = new FileOutputStream(new File(dirFileName));
            ImageOutputStream ios = ImageIO.createImageOutputStream(fos);
            ImageIO.write(bi, dirImageType, ios);
            fos.flush();
            fos.close();
            fis.close();
        } catch (IOException ex) {
            logger.error("关闭流失败" + ex);
        }
    }

    /**
     * 将图像文件转为指定格式的数组
     *
     * @param srcFileName 原文件地址
     * @param dirImageType 文件类型 bmp,jpg,png...
     * @return 转换后的图片数组
     */
    public static byte[] ImageFormate(String srcFileName, String dirImageType) {
        byte[] bs;
        FileInputStream fis;
        try {
            fis = new FileInputStream(new File(srcFileName));
            ImageInputStream iis = ImageIO.createImageInputStream(fis);
            BufferedImage bi = ImageIO.read(iis);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
            ImageIO.write(bi, dirImageType, ios);
            // Errors while closing the input are ignored, so the encoded bytes are still returned.
            try {
                fis.close();
                iis.close();
            } catch (IOException ex) {
            }

            bs = bos.toByteArray();
        } catch (IOException ex) {
            logger.error(ex);
            bs = null;
        }
        return bs;
    }
}
