/*
 * Adds mouse input to Widget: a motion listener on the pane forwards both plain moves and drags to
 * OnMouseMove, with the held button decoded to 0 through 3 and the modifier keys packed into Keys
 * bits. The other mouse hooks are empty defaults for subclasses.
 */
package Platform;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class Control extends Widget {

	protected void OnMouseEnter(int x, int y, int bt, int kb) { }
	protected void OnMouseDown(int x, int y, int bt, int kb) { }
	protected void OnMouseMove(int x, int y, int bt, int kb) { }
	protected void OnMouseUp(int x, int y, int bt, int kb) { }
	protected void OnMouseOut() { }

	/**
	 * Bit flags combined with OR, so Ctrl plus Shift reports 3.
	 */
	public static class Keys {
	
		public static final int Ctrl  = 1;
		public static final int Shift = 2;
		public static final int Alt   = 4;
	}
	
	/**
	 * Returns the highest-numbered held button, for example 3 when buttons 1 and 3 are both down,
	 * or 0 for none.
	 */
	public static int GetMB(MouseEvent event) {
	
		int bt = 0;
		int mode = event.getModifiersEx();
		
		// later checks take precedence over earlier ones
		if ((mode & InputEvent.BUTTON1_MASK) != 0) { bt = 1; }
		if ((mode & InputEvent.BUTTON2_MASK) != 0) { bt = 2; }
		if ((mode & InputEvent.BUTTON3_MASK) != 0) { bt = 3; }
		
		if ((mode & InputEvent.BUTTON1_DOWN_MASK) != 0) { bt = 1; }
		if ((mode & InputEvent.BUTTON2_DOWN_MASK) != 0) { bt = 2; }
		if ((mode & InputEvent.BUTTON3_DOWN_MASK) != 0) { bt = 3; }
		
		return bt;
	}
	
	public static int GetMK(MouseEvent event) {
	
		int mk = 0;
		
		if (event.isControlDown()) { mk |= Keys.Ctrl; }
		if (event.isShiftDown()) { mk |= Keys.Shift; }
		if (event.isAltDown()) { mk |= Keys.Alt; }
		
		return mk;
	}
	
	/**
	 * Converts the pointer's screen position into pane coordinates; getLocationOnScreen throws if
	 * the pane is not showing.
	 */
	public Point GetMousePosition() 
	{
		Point m = MouseInfo.getPointerInfo().getLocation();
		Point p = jpane.getLocationOnScreen();
		
		return new Point(m.x - p.x, m.y - p.y);
	}
	
	private MouseMotionListener mouseMotionListener = new MouseMotionListener() {
	
		public void mouseMoved(MouseEvent event) {
		
			OnMouseMove(
			
				event.getX(), event.getY(),
				GetMB(event), GetMK(event)
			);
		}
		
		// Drags go to the same hook; bt is nonzero while a button is held.
		public void mouseDragged(MouseEvent event) {
		
			OnMouseMove(
			
				event.getX(), event.getY(),
				GetMB(event), GetMK(event)
			);
		}
	};
	
	public Control() {
	
		jpane.addMouseMotionListener(mouseMotionListener);
	}
};
