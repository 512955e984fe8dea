/*
 * Launches the About dialog through its main method, waits until it shows, and checks that it is
 * modal, centred for its 402 by 268 size and shows the version label, then that a window-closing
 * event disposes it.
 */
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AboutTest {
    @Test
    void mainShowsModalDialogCentredOnScreenAndCloseDisposesIt() throws Exception {
        // main goes through invokeLater so this thread stays free to poll, since showing a modal
        // dialog blocks the caller until the dialog closes.
        SwingUtilities.invokeLater(() -> About.main(null));
        About ab = (About) Probe.showingWindow(About.class);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        assertTrue(ab.isModal());
        assertEquals(new java.awt.Rectangle((screenSize.width-402)/2, (screenSize.height-268)/2, 402, 268), ab.getBounds());
        assertEquals("LivingNet Version 1.0.0", Probe.<JLabel>field(ab, "lblInfo4").getText());
        SwingUtilities.invokeAndWait(() -> ab.dispatchEvent(new WindowEvent(ab, WindowEvent.WINDOW_CLOSING)));
        assertFalse(ab.isDisplayable());
    }
}
