/*
 * Tests ImageDeal and ImageUtil on synthetic images: a red/blue split with a green 4x4 square,
 * encoded as PNG through ImageUtil.getByteArrays. Results are decoded again with ImageIO and
 * single pixels compared, so each case checks coordinates as well as sizes. Byte-array and
 * file-path overloads are tested side by side. A /proc/self/fd count checks that repeated file
 * crops do not leave streams open, which needs Linux.
 */
package com.alratia.occutil.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Image handling: ImageDeal and ImageUtil on small images made here. */
public class ImageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Red left half, blue right half, a green square at (10,5); 3-byte BGR as ImageIO reads a JPEG. */
	private static BufferedImage picture(int w, int h) {
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, w / 2, h);
		g.setColor(Color.BLUE);
		// Width w - w / 2 covers the leftover column when w is odd.
		g.fillRect(w / 2, 0, w - w / 2, h);
		g.setColor(Color.GREEN);
		g.fillRect(10, 5, 4, 4);
		g.dispose();
		return bi;
	}

	private static byte[] png(BufferedImage bi) {
		return ImageUtil.getByteArrays(bi, "png");
	}

	private static BufferedImage decode(byte[] data) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(data));
	}

	/**
	 * Samples only the middle row, which is enough because the colours lie in vertical bands.
	 */
	private static boolean isGray(BufferedImage bi) {
		for (int x = 0; x < bi.getWidth(); x++) {
			Color c = new Color(bi.getRGB(x, bi.getHeight() / 2));
			if (c.getRed() != c.getGreen() || c.getGreen() != c.getBlue()) {
				return false;
			}
		}
		return true;
	}

	private String path(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	@Test
	public void cropGreyAndFormatChange() throws Exception {
		byte[] src = png(picture(40, 30));
		// Cropping at (10,5) with size 20x10 puts the green square's corner at the crop origin;
		// crop x 15 is source x 25, right of the midline at 20, hence blue.
		BufferedImage part = decode(ImageDeal.getPartPictData(src, "png", 10, 5, 20, 10));
		assertEquals(20, part.getWidth());
		assertEquals(10, part.getHeight());
		assertEquals(Color.GREEN.getRGB(), part.getRGB(0, 0));
		assertEquals(Color.BLUE.getRGB(), part.getRGB(15, 5));
		Files.write(new File(path("src.png")).toPath(), src);
		// The path overload writes the crop to a second file; the 5x5 top-left corner lies
		// entirely in the red half.
		ImageDeal.getPartPictData(path("src.png"), path("part.png"), "png", 0, 0, 5, 5);
		assertEquals(Color.RED.getRGB(), ImageIO.read(new File(path("part.png"))).getRGB(2, 2));
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			ImageDeal.getPartPictData(path("src.png"), path("part.png"), "png", 0, 0, 5, 5);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 5);

		BufferedImage gray = decode(ImageDeal.mapToGray(src));
		assertTrue(isGray(gray));
		// Red and blue must map to different greys, so pixels 5 and 35 on the middle row differ.
		assertNotEquals(gray.getRGB(5, 15), gray.getRGB(35, 15));
		ImageDeal.mapToGray(path("src.png"), path("gray.bmp"));
		assertTrue(isGray(ImageIO.read(new File(path("gray.bmp")))));
		ImageDeal.mapToGray(picture(8, 8), path("gray2.bmp"));
		assertTrue(isGray(ImageIO.read(new File(path("gray2.bmp")))));

		// A JPEG must begin with bytes FF D8 and a BMP with the letter B.
		byte[] jpeg = ImageDeal.ImageFormate(src, "jpeg");
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals('B', ImageDeal.ImageFormate(path("src.png"), "bmp")[0]);
		ImageDeal.ImageFormate(src, "bmp", path("a.bmp"));
		// BMP and PNG are both lossless, so the green pixel at (11,6) survives both conversions.
		ImageDeal.ImageFormate(path("a.bmp"), "png", path("b.png"));
		assertEquals(Color.GREEN.getRGB(), ImageIO.read(new File(path("b.png"))).getRGB(11, 6));
		Image image = ImageDeal.byteToImage(src);
		assertEquals(40, image.getWidth(null));
	}

	@Test
	public void zoomEdgeAndByteRoundTrips() throws Exception {
		// Zooming keeps the aspect ratio inside the bounds: 800x600 into 400x400 scales by 0.5 to
		// 400x300, while 40x30 into 400x200 grows by the smaller factor, 200/30, to height 200.
		BufferedImage zoomed = ImageUtil.ImageZoom(picture(800, 600), 400, 400);
		assertEquals(400, zoomed.getWidth());
		assertEquals(300, zoomed.getHeight());
		assertEquals(200, ImageUtil.ImageZoom(picture(40, 30), 400, 200).getHeight());
		assertNull(ImageUtil.ImageZoom((BufferedImage) null, 1, 1));

		assertTrue(ImageUtil.saveImage(picture(80, 60), path("p.jpg")));
		// 80x60 into 40x40 gives 40x30, and into 20x20 below gives 20x15, so width 20.
		assertTrue(ImageUtil.ImageZoom(path("p.jpg"), path("z.jpg"), 40, 40));
		assertEquals(30, ImageUtil.readImage(path("z.jpg")).getHeight());
		assertTrue(ImageUtil.ImageZoom(ImageUtil.Image2Byte(picture(80, 60)), path("z2.jpg"), 20, 20));
		assertEquals(20, ImageUtil.readImage(path("z2.jpg")).getWidth());
		assertNull(ImageUtil.readImage(path("none.jpg")));
		// A missing source gives false and creates no output file.
		assertFalse(ImageUtil.ImageZoom(path("none.jpg"), path("z3.jpg"), 20, 20));
		assertFalse(new File(path("z3.jpg")).exists());

		BufferedImage edge = ImageUtil.getPicEdge(picture(40, 30));
		// Inside the red half the edge image is black; at x 20, on the red/blue border, it is not.
		assertEquals(0, edge.getRGB(5, 15) & 0xFFFFFF);
		assertNotEquals(0, edge.getRGB(20, 15) & 0xFFFFFF);

		byte[] bytes = png(picture(40, 30));
		assertEquals(Color.GREEN.getRGB(), ImageUtil.getBufferImage(bytes).getRGB(11, 6));
		assertNull(ImageUtil.getBufferImage(new byte[] { 1, 2, 3 }));
		assertEquals(40, ImageUtil.Image2Byte(bytes).getWidth());
		assertEquals(40, ImageUtil.Byte2Image(bytes).getWidth());
		assertTrue(ImageUtil.saveImage(bytes, path("c.png")));
		// Saving a byte array writes it to the file unchanged.
		assertArrayEquals(bytes, Files.readAllBytes(new File(path("c.png")).toPath()));
		assertFalse(ImageUtil.saveImage((BufferedImage) null, path("n.jpg")));
	}
}
