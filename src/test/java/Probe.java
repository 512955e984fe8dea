/*
 * Gives the tests reflective access to the forms' private fields, a polling wait with a deadline,
 * a lookup of the showing window of a type, and a recursive search for a button by its text.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Reads the forms' private components, finds their windows and waits for what their timers do. */
class Probe {
    /**
     * Only fields declared by the object's own class are found, not inherited ones; a missing name
     * becomes an AssertionError, and the unchecked cast to T surfaces a wrong type as a
     * ClassCastException at the caller.
     */
    static <T> T field(Object objForm, String szName) {
        try {
            Field f = objForm.getClass().getDeclaredField(szName);
            f.setAccessible(true);
            return (T) f.get(objForm);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String log(Main frmMain) {
        return Probe.<javax.swing.JTextArea>field(frmMain, "txtSystemInfo").getText();
    }

    /**
     * Polls every 20 ms and fails the test once the deadline passes while the condition is still
     * false.
     */
    static void waitFor(String szWhat, long nMillis, BooleanSupplier condition) throws InterruptedException {
        long nEnd = System.currentTimeMillis() + nMillis;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < nEnd, "timed out waiting for " + szWhat);
            Thread.sleep(20);
        }
    }

    /**
     * When several windows of the type are showing, the last one in Window.getWindows order is
     * returned.
     */
    static Window showingWindow(Class<? extends Window> type) throws InterruptedException {
        Window[] found = new Window[1];
        waitFor(type.getName(), 5000, () -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    found[0] = w;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Searches depth-first through nested containers and returns null when no button has exactly
     * this text.
     */
    static AbstractButton button(Container con, String szText) {
        for (Component c : con.getComponents()) {
            if (c instanceof AbstractButton && szText.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            AbstractButton btnFound = c instanceof Container ? button((Container) c, szText) : null;
            if (btnFound != null) {
                return btnFound;
            }
        }
        return null;
    }
}
