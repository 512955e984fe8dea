/*
 * Checks the Status popup. It starts above the screen at y -78, 280 pixels from the right edge,
 * shows Online or Offline with green or red and the matching PC icon, and slides down to y 0. It
 * then slides back up and hides after its time, and it can be shown again.
 */
import java.awt.Color;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StatusTest {
    @Test
    void slidesDownOnlineThenOfflineAndHidesAfterItsTime() throws Exception {
        Status st = new Status(new JFrame(), false);
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize().width - 280, st.getX());
        assertEquals(-78, st.getY());
        // The 1000 is the display time; the 5-second waits leave room for the slide down, the
        // display time and the slide up.
        st.SetStatus(true, "Host2", 1000, "Acme");
        assertEquals("LivingNet [Acme]", Probe.<JLabel>field(st, "lblCaption").getText());
        assertEquals("Online Host2", Probe.<JLabel>field(st, "lblInfotext").getText());
        assertEquals(Color.GREEN, Probe.<JPanel>field(st, "panStatus").getBackground());
        assertTrue(Probe.<JLabel>field(st, "lblPCOn").isVisible());
        Probe.waitFor("slid down", 5000, () -> st.getY() == 0);
        Probe.waitFor("slid up and hidden", 5000, () -> !st.isVisible());
        assertEquals(-78, st.getY());

        st.SetStatus(false, "Host3", 1000, "Acme");
        assertEquals("Offline Host3", Probe.<JLabel>field(st, "lblInfotext").getText());
        assertEquals(Color.RED, Probe.<JPanel>field(st, "panStatus").getBackground());
        assertTrue(Probe.<JLabel>field(st, "lblPCOff").isVisible());
        // On the second call the online icon must be hidden again, so a status switches both icons
        // rather than only showing the new one.
        assertFalse(Probe.<JLabel>field(st, "lblPCOn").isVisible());
        Probe.waitFor("slid down", 5000, () -> st.getY() == 0);
        Probe.waitFor("slid up and hidden", 5000, () -> !st.isVisible());
    }
}
