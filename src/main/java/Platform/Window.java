/*
 * Wraps a Swing JFrame as an application window that switches between a decorated windowed mode
 * and full-screen mode on the default screen, and keeps the windowed size and position across
 * switches. Key presses, resizes, closing and mode changes reach subclasses through the
 * overridable OnKey, OnSize, OnClose and OnFullScreenChanged hooks. Child controls sit in the
 * frame's layered pane, each with a mouse listener that tracks which control is under the pointer
 * and which holds a pressed button, so hover events are held back during a drag and replayed on
 * release. A static count of shown windows ends the process when the user closes the last one.
 */
package Platform;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class Window {
	
	/**
	 * Shared by all instances: Show raises it, Close and the window-closing event lower it, and
	 * reaching zero on closing exits the JVM.
	 */
	private static int windowsOpened = 0;
	private List<Control> children = new ArrayList<Control>();
	
	JFrame jframe = new JFrame();
	private Container content = jframe.getContentPane();
	private Container layered = jframe.getLayeredPane();
	private boolean shown = false;
	
	private boolean fullScreen = false;
	/**
	 * Applied to the content pane rather than the frame, so borders and title bar come on top of
	 * it; 256x256 until SetSize or a windowed move or resize replaces it.
	 */
	private Dimension normalSize = new Dimension(256, 256);
	private int normalState = JFrame.NORMAL;
	private Point normalLocation;
	
	private static final GraphicsDevice device = GraphicsEnvironment
			.getLocalGraphicsEnvironment() .getDefaultScreenDevice();
	
	private void ShowNormal() {
		content.setPreferredSize(normalSize);
		jframe.pack();
		jframe.setLocationRelativeTo(null);		
		jframe.setVisible(true);
		jframe.requestFocus();
	}
	
	/**
	 * Swing only allows changing decorations while the frame is not displayable, which is why
	 * GoFullScreen disposes the frame before calling this.
	 */
	private void ShowFullScreen() {
		jframe.setUndecorated(true);
		device.setFullScreenWindow(jframe); //TODO is it ok here?
		jframe.setVisible(true);
		jframe.requestFocus();
	}
	
	/**
	 * Disposing first makes the frame non-displayable so decorations can be turned back on; the
	 * window is centered when no windowed location has been recorded yet.
	 */
	private void GoNormal() {
		jframe.dispose();
		content.setPreferredSize(normalSize);
		jframe.setUndecorated(false);
		jframe.setExtendedState(normalState);
		jframe.pack();
		if (normalLocation != null) {
			jframe.setLocation(normalLocation);
		}
		else {
			jframe.setLocationRelativeTo(null);		
		}
		jframe.setVisible(true);
		jframe.requestFocus();
	}
	
	private void GoFullScreen() {
		normalState = jframe.getExtendedState();
		jframe.dispose();
		ShowFullScreen();
	}	
	
	/**
	 * Calling it again while shown does nothing; if SetFullScreen(true) came first, the window
	 * opens straight into full screen.
	 */
	public void Show() {
		if (shown) {
			return;
		}
		if (fullScreen) {
			ShowFullScreen();
		}
		else {
			ShowNormal();
		}
		shown = true;
		windowsOpened++;
	}
	
	public void Close() {
		jframe.setVisible(false);
		jframe.dispose();
		// Keeps the shared count from dropping when Close is called on a window that was never
		// shown.
		if (shown) {
			shown = false;
			windowsOpened--;
		}
	}
	
	public boolean IsFullScreen() {
		return fullScreen;
	}
	
	/**
	 * While the window is hidden, only the flag and saved state change, so the next Show picks the
	 * mode; the hook fires in both cases.
	 */
	public void SetFullScreen(boolean fs) {
		if (fullScreen == fs) {
			return;
		}
		fullScreen = fs;
		if (fs) {
			normalState = jframe.getExtendedState();
		}
		if (shown) {
			if (fs) {
				GoFullScreen();
			}
			else {
				GoNormal();
			}
		}
		OnFullScreenChanged(fs);
	}

	public String GetTitle() {
		return jframe.getTitle();
	}
	
	public void SetTitle(String title) {
		jframe.setTitle(title);
	}
	
	public void SetIcon(Picture icon) {
		jframe.setIconImage(icon.bimage);
	}
	
	public int W() {
		return content.getWidth();
	}
	
	public int H() {
		return content.getHeight();
	}
	
	/**
	 * Only used by the next ShowNormal or GoNormal; a visible window keeps its current size.
	 */
	public void SetSize(int width, int height) {
		normalSize = new Dimension(width, height);
	}
	
	// Remembers the windowed position and size, unless full screen or maximized
	private void SaveNormalState() {
		// Skipping maximized state means un-maximizing returns to the size before maximizing;
		// getLocationOnScreen requires a visible frame.
		if (!fullScreen && jframe.isVisible() && jframe.getExtendedState() != JFrame.MAXIMIZED_BOTH) {
			normalLocation = jframe.getLocationOnScreen();
			normalSize = content.getSize();
		}
	}
	
	private ComponentListener jframeComponentListener = new ComponentListener() {
		public void componentMoved(ComponentEvent e) {
			SaveNormalState();
		}
		public void componentResized(ComponentEvent e) {
			SaveNormalState();
			OnSize(content.getWidth(), content.getHeight());
			if (entered != null) {
				entered.OnMouseOut();
			}
		}
		public void componentShown(ComponentEvent e) {
		}
		public void componentHidden(ComponentEvent e) {
		}
	};
	
	private WindowAdapter jframeWindowListener = new WindowAdapter() {
		public void windowClosing(WindowEvent e) {			
			Window.this.OnClose();
			// Only a user close counts down here; when it reaches zero the whole process exits.
			if (--windowsOpened == 0) {
				System.exit(0);
			}
		}
	};
	
	private KeyListener jframeKeyListener = new KeyListener() {
		public void keyPressed(KeyEvent ke) {
			String key = "";
			if (ke.isControlDown()) key += "Ctrl ";
			if (ke.isShiftDown()) key += "Shift ";
			if (ke.isAltDown()) key += "Alt ";
			int code = ke.getKeyCode();

			// Key codes for digits and letters equal their uppercase ASCII characters, so VK_A
			// (65) gives 'A' and Ctrl+Shift+A yields "Ctrl Shift A".
			char ch = (char)code;
			if (ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'Z') {
				key += Character.toUpperCase(ch);
			} else {
				switch(code) {
				case KeyEvent.VK_ENTER:   key += "Enter"; break;
				case KeyEvent.VK_ESCAPE:  key += "Esc"; break;
				case KeyEvent.VK_DELETE:  key += "Del"; break;
				case KeyEvent.VK_SPACE:   key += "Space"; break;
				case KeyEvent.VK_PAGE_DOWN: key += "PgDn"; break;
				case KeyEvent.VK_PAGE_UP: key += "PgUp"; break;
				case KeyEvent.VK_F1:      key += "F1";  break;
				case KeyEvent.VK_F2:      key += "F2";  break;
				case KeyEvent.VK_F3:      key += "F3";  break;
				case KeyEvent.VK_F4:      key += "F4";  break;
				case KeyEvent.VK_F5:      key += "F5";  break;
				case KeyEvent.VK_F6:      key += "F6";  break;
				case KeyEvent.VK_F7:      key += "F7";  break;
				case KeyEvent.VK_F8:      key += "F8";  break;
				case KeyEvent.VK_F9:      key += "F9";  break;
				case KeyEvent.VK_F10:     key += "F10";  break;
				case KeyEvent.VK_F11:     key += "F11";  break;
				case KeyEvent.VK_F12:     key += "F12";  break;
				case KeyEvent.VK_LEFT:    key += "Left"; break;
				case KeyEvent.VK_UP:      key += "Up"; break;
				case KeyEvent.VK_RIGHT:   key += "Right"; break;
				case KeyEvent.VK_DOWN:    key += "Down"; break;
				case KeyEvent.VK_BACK_QUOTE: key += "`"; break;
				default:
					key += "Unknown";
				}
			}
			OnKey(key);
		}
		public void keyTyped(KeyEvent ke) {
		}
		public void keyReleased(KeyEvent ke) {
		}
	};	
	
	public Window() {
		jframe.addComponentListener(jframeComponentListener);
		jframe.addWindowListener(jframeWindowListener);
		jframe.addKeyListener(jframeKeyListener);
	}	
	
	/**
	 * entered is the control under the pointer; focused is the control that took a press, held
	 * until release.
	 */
	private Control entered = null, focused = null;
	
	private class ChildListener implements MouseListener {
		public final Control Source;
		
		public ChildListener(Control src) {
			Source = src;
		}		
		
		public void mouseEntered(MouseEvent e) {
			entered = Source;
			// While another control holds a press, the new control is recorded as entered but its
			// enter event is withheld.
			if (focused == null || focused == Source) {
				Source.OnMouseEnter(e.getX(), e.getY(), Control.GetMB(e), Control.GetMK(e));
			}
		}
		
		public void mouseClicked(MouseEvent e) {
		}
		
		public void mousePressed(MouseEvent e) {
			Source.OnMouseDown(e.getX(), e.getY(), Control.GetMB(e), Control.GetMK(e));
			focused = Source;
		}
		
		/**
		 * Swing sends the release to the pressed control even after the pointer left it; if the
		 * pointer is now elsewhere, the pressed control gets its delayed mouse-out and the control
		 * under the pointer gets the withheld enter at its current mouse position.
		 */
		public void mouseReleased(MouseEvent e) {
			Source.OnMouseUp(e.getX(), e.getY(), Control.GetMB(e), Control.GetMK(e));
			if (entered != Source) {
				focused.OnMouseOut();
				if (entered != null) {
					Point p = entered.GetMousePosition();
					entered.OnMouseEnter(p.x, p.y, Control.GetMB(e), Control.GetMK(e));
				}
			}
			focused = null;
		}
		
		public void mouseExited(MouseEvent e) {
			entered = null;
			// A pressed control keeps its hover state while dragged out of; its mouse-out is sent
			// on release instead.
			if (focused != Source) {
				Source.OnMouseOut();
			}
		}		
	}
	
	public void Add(Control child, int layer) {
		children.add(child);
		child.jpane.addMouseListener(new ChildListener(child));
		// The layer number becomes the JLayeredPane constraint, so controls in higher layers draw
		// above lower ones.
		layered.add(child.jpane, new Integer(layer));
		child.OnAdd();
	}
	
	public void Remove(Control child) {
		layered.remove(child.jpane);
		child.OnRemove();
	}
	
	/**
	 * Subclass hooks; the defaults do nothing.
	 */
	protected void OnKey(String key) {
	}
	
	protected void OnSize(int w, int h) {
	}
	
	protected void OnClose() {
		
	}
	
	protected void OnFullScreenChanged(boolean fs) {
		
	}	
}
