/*
 * Static helpers that load images and streams from the class path and apply optional desktop
 * settings, ignoring any failure.
 */
package Platform;

import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class Own {

	public static InputStream Stream(String name) {
	
		ClassLoader	cl = Own.class.getClassLoader();

		return cl.getResourceAsStream(name);
	}

	/**
	 * Returns null when reading the image throws an IOException.
	 */
	public static Picture Picture(String name) {

		try   { return new Picture(Stream(name)); }
		catch (IOException e) { return null;   }
	}

	static ImageIcon ImageIcon(String name) {

		try   { return new ImageIcon(ImageIO.read(Stream(name))); }
		catch (IOException e) { return null; }
	}
	
	/**
	 * Sets the toolkit's private app-class-name field by reflection; if the toolkit has no such
	 * field or refuses access, nothing changes.
	 */
	public static void TrySetName(String name) {
	
		try {
		
			Toolkit tkt = Toolkit.getDefaultToolkit();

			Field aacn = tkt.getClass().getDeclaredField("awtAppClassName");
			
			aacn.setAccessible(true);
			aacn.set(tkt, name);
		} catch (Exception e) { }
	}

	public static void TrySetSystemStyle() {

		try {
			UIManager.setLookAndFeel(
				
				UIManager.getSystemLookAndFeelClassName()
			);
		} catch (Exception e) { }
	}
};
