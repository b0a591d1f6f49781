/*
 * Wraps one Graphics2D for drawing and takes its edges from the clip bounds, so L, T, W and H
 * describe the area being painted. The graphics must carry a clip, since getClipBounds gives null
 * without one. Antialiasing is switched on at construction, and smoothing, color and alpha
 * settings persist for later draws.
 */
package Platform;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;

public class Frame implements Rectangular {
	
	private Rectangle clip;
	private Graphics2D g2d;
	
	@Override public int L() { return (int)clip.getX(); }
	@Override public int T() { return (int)clip.getY(); }
	
	@Override public int W() { return (int)clip.getWidth(); }
	@Override public int H() { return (int)clip.getHeight(); }
	
	@Override public int R() { return (int)(clip.getX() + clip.getWidth()); }
	@Override public int B() { return (int)(clip.getY() + clip.getHeight()); }

	Frame(Graphics context) {

		g2d = (Graphics2D)context;
		
		clip = g2d.getClipBounds();
		
		g2d.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON
		);
	}
	
	/**
	 * 0 selects nearest-neighbour, 1 bilinear, and any other value bicubic.
	 */
	public void SetSmoothingLevel(int level) {
	
		Object value = null;
		
		switch (level) {
		
			case 0: value = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR; break;
			case 1: value = RenderingHints.VALUE_INTERPOLATION_BILINEAR; break;
			
			default: value = RenderingHints.VALUE_INTERPOLATION_BICUBIC; break;
		}

		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, value);
	}
	
	/**
	 * Repeats the picture from the origin up to the clip's right and bottom edges.
	 */
	public void Tile(Picture pi) {

		TexturePaint tp = new TexturePaint(
		
			pi.bimage, new Rectangle(0, 0, pi.W(), pi.H())
		);
		
		g2d.setPaint(tp);
		g2d.fill(new Rectangle(0, 0, R(), B()));
	}

	/**
	 * drawImage takes corner coordinates, so R and B are passed directly and the src area is
	 * scaled to fill dst.
	 */
	public void Stretch(Picture pi, Rectangular src, Rectangular dst) {
	
		g2d.drawImage(pi.bimage,

			dst.L(), dst.T(), dst.R(), dst.B(),
			src.L(), src.T(), src.R(), src.B(), null
		);
	}
	
	public void Stretch(Picture pi) {
	
		g2d.drawImage(
		
			pi.bimage, 0, 0, pi.W(), pi.H(), 0, 0, pi.W(), pi.H(), null
		);
	}
	
	public void Stretch(Picture pi, Rectangular dst) {
	
		g2d.drawImage(pi.bimage,

			dst.L(), dst.T(), dst.R(), dst.B(),
			0, 0, pi.W(), pi.H(), null
		);
	}
	
	public void SetColor(Color color) {
	
		g2d.setColor(color);
	}
	
	/**
	 * The true flag keeps the top byte as alpha, so 0x80FF0000 draws half-transparent red.
	 */
	public void SetColor(int ARGB) {
	
		g2d.setColor(new Color(ARGB, true));
	}

	/**
	 * The last argument is the arc's extent in degrees, counter-clockwise from begin, not an end
	 * angle.
	 */
	public void DrawArc(int x, int y, int w, int h, int begin, int end) {
	
		g2d.drawArc(x, y, w, h, begin, end);
	}
	
	/**
	 * alpha must lie in 0..1, or getInstance throws.
	 */
	public void SetAlpha(float alpha) {

		g2d.setComposite(AlphaComposite.getInstance(
			
			AlphaComposite.SRC_OVER, alpha
		));
	}
	
	public void FillRect(Rectangular dst) {
	
		g2d.fillRect(dst.L(), dst.T(), dst.W(), dst.H());
	}
};
