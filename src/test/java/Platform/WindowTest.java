/*
 * Tests Platform.Window's key naming, full screen set before showing, and the program's end when
 * its last window closes. Key tests push KeyEvents through the focus manager to the window's
 * JFrame and record the names passed to an overridden OnKey. The exit test runs this class's main
 * in a child JVM, which shows two windows and closes both. It expects that JVM to end by itself
 * with code 0.
 */
package Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class WindowTest {

    private static void Press(Window window, int modifiers, int code) {
        // redispatchEvent hands the event straight to the JFrame, so no window needs to be shown
        // or focused.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(window.jframe,
                new KeyEvent(window.jframe, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
    }

    @Test public void KeyNamesCarryTheirModifiers() {
        final List<String> keys = new ArrayList<String>();
        final Window window = new Window() {
            @Override protected void OnKey(String key) { keys.add(key); }
        };
        Press(window, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_UP);
        Press(window, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_S);
        Press(window, KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_DOWN);
        Press(window, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_ENTER);
        Press(window, 0, KeyEvent.VK_DELETE);
        Press(window, 0, KeyEvent.VK_BACK_QUOTE);
        Press(window, 0, KeyEvent.VK_7);
        Press(window, 0, KeyEvent.VK_COMMA);
        // Modifiers come first in the order Ctrl, Shift, Alt. Letters, digits and the back quote
        // keep their label, and the comma comes out as "Unknown".
        assertEquals(Arrays.asList("Ctrl Up", "Shift S", "Alt Down", "Ctrl Shift Enter", "Del", "`", "7", "Unknown"), keys);
    }

    @Test public void FullScreenBeforeShowFillsTheScreen() throws Exception {
        final Window window = new Window();
        window.SetFullScreen(true);
        SwingUtilities.invokeAndWait(window::Show);
        final Robot robot = new Robot();
        final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Polls up to 40 times 50 ms while the window reaches screen size.
        for (int i = 0; i < 40 && !screen.equals(new Dimension(window.W(), window.H())); i++) robot.delay(50);
        assertEquals(screen, new Dimension(window.W(), window.H()));
        SwingUtilities.invokeAndWait(window::Close);
    }

    // Two windows: one closed through Close(), then the last one closed as the user does
    public static void main(String[] args) throws Exception {
        final Window first = new Window(), last = new Window();
        SwingUtilities.invokeAndWait(() -> {
            first.Show();
            last.Show();
            // The first window closes through Close and the last through WINDOW_CLOSING, as the
            // title bar's close button sends.
            first.Close();
            last.jframe.dispatchEvent(new WindowEvent(last.jframe, WindowEvent.WINDOW_CLOSING));
        });
    }

    @Test public void ClosingTheLastWindowEndsTheProgram() throws Exception {
        // Uses the running JVM's own java binary and class path, so the child finds these classes.
        final Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), WindowTest.class.getName()).inheritIO().start();
        final boolean ended = program.waitFor(10, TimeUnit.SECONDS);
        // Keeps a hung child from outliving the test. Because of &&, exitValue is read only once
        // the child has ended.
        program.destroyForcibly();
        assertTrue(ended && program.exitValue() == 0);
    }
}
