/*
 * Modal Swing dialogs for reporting an exception and for choosing a file to save.
 */
package Platform;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public final class Dialogs {

	public static void ShowError(Exception e) {
	
		JOptionPane.showMessageDialog(
		
			null, e.getStackTrace(), e.toString(), JOptionPane.ERROR_MESSAGE
		);
	}

	/**
	 * Returns the chosen path, or null when the user cancels or closes the chooser.
	 */
	public static String ShowSave(Window owner) {

		JFileChooser save = new JFileChooser();

		if (save.showSaveDialog(owner.jframe) == JFileChooser.APPROVE_OPTION)
		{
			return save.getSelectedFile().getPath();
		}

		return null;
	}
};
