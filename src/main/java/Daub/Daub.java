/*
 * Starts the program by setting its name and system style, opening a window on the first
 * argument's file or on a blank document, and showing any startup error in a dialog.
 */
package Daub;

import Platform.Dialogs;
import Platform.Own;

class Daub
{
    public static void main (String[] args)
    {
        Own.TrySetName("Daub");
        Own.TrySetSystemStyle();

        try {
            //Create the document, show the face.
            final Face face = new Face(args.length > 0? args[0] : null);
            face.Show();
        }

        catch (Exception fatalError) {
            Dialogs.ShowError(fatalError);
        }
    }
}
