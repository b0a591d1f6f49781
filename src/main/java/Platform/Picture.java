/*
 * Wraps an ARGB BufferedImage that can be created blank, loaded from a stream or file, edited per
 * pixel, saved as PNG, or drawn into through a Frame.
 */
package Platform;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class Picture {
	
	BufferedImage bimage;
	
	public int W() { return bimage.getWidth(); }
	public int H() { return bimage.getHeight(); }
	
	/**
	 * The blank image starts fully transparent, with every pixel 0.
	 */
	public Picture(int w, int h) {
	
		bimage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	}
	
	public Picture(InputStream stream) throws IOException {
	
		bimage = ImageIO.read(stream);
	}
	
	public Picture(String file) throws IOException {
	
		bimage = ImageIO.read(new File(file));
	}
	
	/**
	 * Returns the pixel as packed ARGB in the default RGB color model.
	 */
	public int GetPixel(int x, int y) { return bimage.getRGB(x, y); }
	
	public void SetPixel(int x, int y, int ARGB) {
	
		bimage.setRGB(x, y, ARGB);
	}
	
	public void Save(String file) throws IOException {
	
		ImageIO.write(bimage, "PNG", new File(file));
	}
	
	public Frame GetFrame() {
	
		// A fresh graphics has no clip, and the frame takes its bounds from the clip
		Graphics graphics = bimage.getGraphics();
		graphics.setClip(0, 0, W(), H());
		return new Frame(graphics);
	}
};
