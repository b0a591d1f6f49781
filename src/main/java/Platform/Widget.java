/*
 * Base UI element wrapping a JLayeredPane: geometry getters read the pane's bounds relative to its
 * parent, and painting forwards to OnPaint through a Frame. Size changes are noticed at paint
 * time, where OnSize runs first and then each subscribed Handler gets SizeChanged.
 */
package Platform;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLayeredPane;

public class Widget implements Rectangular {

	@Override public int W() { return jpane.getWidth(); }
	@Override public int H() { return jpane.getHeight(); }
	
	@Override public int L() { return jpane.getLocation().x; }
	@Override public int T() { return jpane.getLocation().y; }
	
	@Override public int R() { return L() + W(); }
	@Override public int B() { return T() + H(); }
	
	protected void OnAdd() { }
	protected void OnRemove() { }
	protected void OnSize(int width, int height) { }
	protected void OnPaint(Frame frame) { }

	public void Invalidate() { jpane.repaint(); }
	
	/**
	 * Repaints only the given area; the leading 0 asks for it without delay.
	 */
	public void Invalidate(Rectangular area) {
	
		jpane.repaint(0, area.L(), area.T(), area.W(), area.H());
	}

	/**
	 * index becomes the child's JLayeredPane layer, and higher layers draw over lower ones.
	 */
	public void Add(Widget widget, int index) {
	
		jpane.add(widget.jpane, new Integer(index));
	}
	
	public void SetTip(String tip) {
	
		jpane.setToolTipText(tip);
	}
	
	public void Place(Rectangular area) {
	
		jpane.setBounds(area.L(), area.T(), area.W(), area.H());
	}
	
	public void SetVisible(boolean state) {
	
		jpane.setVisible(state);
	}
	
	public boolean IsVisible() { return jpane.isVisible(); }

	JLayeredPane jpane = new JLayeredPane() {
		
		// Starting at -1 makes the first paint always report a size, even zero by zero.
		private int oldWidth = -1;
		private int oldHeight = -1;
		
		@Override protected void paintComponent(Graphics graphics) {

			// size changes are detected lazily on paint
			if (oldWidth != getWidth() || oldHeight != getHeight()) {

				OnSize(oldWidth = getWidth(), oldHeight = getHeight());

				for (Handler handler : listeners) {
					handler.SizeChanged(oldWidth, oldHeight);
				}
			}

			OnPaint(new Frame(graphics));
		}
	};
	
	private final List<Handler> listeners = new ArrayList<Handler>();
	
	public void Subscribe(Handler handler) { listeners.add(handler); }

	public static class Handler {

		protected void SizeChanged(int width, int height) { }
	};
};
