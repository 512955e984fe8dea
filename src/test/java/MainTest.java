/*
 * Exercises the main window: start-up from main with the shipped LivingNet.cfg, recovery from an
 * edited or missing config, the log written when the PC labels are pressed, and the Info and Exit
 * menu items. Each test stores its window in frmMain so that the AfterEach hook can close the
 * server socket MainOpen opened and dispose the window. Some tests call MainOpen and so bind port
 * 7575, while others only construct Main to reach its labels and menus.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MainTest {
    private Main frmMain;

    /**
     * The null check covers tests that construct Main without calling MainOpen, which may leave no
     * server socket to close.
     */
    @AfterEach
    void close() {
        if (frmMain.GconServer != null) {
            frmMain.GconServer.close();
        }
        frmMain.dispose();
    }

    @Test
    void startOpensCentredWindowAndReadsConfig() throws Exception {
        // main returns before the window shows, so the test polls Frame.getFrames for up to 5
        // seconds for a showing Main whose server socket is already set.
        Main.main(null);
        Probe.waitFor("main window", 5000, () -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof Main && f.isShowing()) {
                    frmMain = (Main) f;
                }
            }
            return frmMain != null && frmMain.GconServer != null;
        });
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        assertEquals(new java.awt.Rectangle((screenSize.width-579)/2, (screenSize.height-429)/2, 579, 429), frmMain.getBounds());
        // These expected values come from the shipped LivingNet.cfg: the three-address token
        // queue, this host's address, port 7575, the show-messages flag, the net name, the retry
        // count and the alias list.
        assertEquals("127.0.0.1,127.0.0.2,127.0.0.3", frmMain.GszTokenQueue);
        assertEquals("127.0.0.1", frmMain.GszMyAdress);
        assertEquals(7575, frmMain.GconServer.getLocalPort());
        assertEquals("Y", frmMain.GszShowMessage);
        assertEquals("Acme", frmMain.GszNetName);
        assertEquals(2, frmMain.GnRetrycount);
        assertTrue(frmMain.GlstAliasList.contains("Host3"));
        assertFalse(Probe.log(frmMain).contains("Config Error"));
    }

    @Test
    void faultyConfigNamesItsSection() throws Exception {
        Path cfg = Paths.get("LivingNet.cfg");
        // The shipped config is read first so that the finally block restores it whatever the
        // assertions do.
        String szShipped = Files.readString(cfg);
        try {
            // an empty IP line falls back to the local address, the rest is still read
            Files.writeString(cfg, szShipped.replace("\n127.0.0.1\n", "\n\n"));
            frmMain = new Main();
            frmMain.MainOpen(null);
            assertFalse(Probe.log(frmMain).contains("Config Error"), Probe.log(frmMain));
            assertEquals(java.net.InetAddress.getLocalHost().getHostAddress(), frmMain.GszMyAdress);
            assertEquals(2, frmMain.GnRetrycount);
            // Each MainOpen opens a new GconServer on port 7575, so the previous one is closed
            // before the next call.
            frmMain.GconServer.close();
            // cut before the show messages line
            Files.writeString(cfg, szShipped.substring(0, szShipped.indexOf("# Show messages")));
            frmMain.MainOpen(null);
            assertTrue(Probe.log(frmMain).contains("Config Error Section : Show Message"));
            Files.delete(cfg);
            frmMain.GconServer.close();
            frmMain.MainOpen(null);
            assertTrue(Probe.log(frmMain).split("\n")[1].contains("-Config Error Section : "));
        } finally {
            Files.writeString(cfg, szShipped);
        }
    }

    @Test
    void pressOnEachPcLogsMasterAndNext() {
        frmMain = new Main();
        // Master is set by hand, while Next has not been set by any token, so pressing jLabel1 and
        // then jLabel2 should log Host1 and then ???.
        Probe.<JLabel>field(frmMain, "lblMaster").setText("Host1");
        press(frmMain, "jLabel1");
        press(frmMain, "jLabel2");
        String[] szLines = Probe.log(frmMain).split("\n");
        assertTrue(szLines[0].endsWith("-Master : Host1"), szLines[0]);
        assertTrue(szLines[1].endsWith("-Next : ???"), szLines[1]);
    }

    @Test
    void logKeepsItsLastLinesWithTimeStamps() {
        frmMain = new Main();
        press(frmMain, "jLabel1");
        for (int i = 0; i < 30; i++) {
            press(frmMain, "jLabel2");
        }
        String[] szLines = Probe.log(frmMain).split("\n");
        // 31 presses leave only 24 lines, so the log is expected to keep its latest 24 entries,
        // each beginning with today's date in MessageFormat's default date style.
        assertEquals(24, szLines.length);
        String szDate = MessageFormat.format("{0,date} ", new Date());
        for (String szLine : szLines) {
            assertTrue(szLine.startsWith(szDate) && szLine.endsWith(" -Next : ???"), szLine);
        }
    }

    @Test
    void infoOpensAboutOverMainWindowAndOkHidesIt() throws Exception {
        frmMain = new Main();
        SwingUtilities.invokeAndWait(() -> Probe.<JMenuItem>field(frmMain, "mnuInfo").doClick());
        About ab = (About) Probe.showingWindow(About.class);
        // About is expected centred over the 579 by 429 main window; with the 402-wide dialog this
        // gives the frame's x plus (579 - 402) / 2 = 88.
        assertEquals(frmMain.getX() + (579 - ab.getWidth()) / 2, ab.getX());
        assertEquals(frmMain.getY() + (429 - ab.getHeight()) / 2, ab.getY());
        SwingUtilities.invokeAndWait(() -> Probe.button(ab, "OK").doClick());
        assertFalse(ab.isVisible());
        ab.dispose();
    }

    @Test
    void exitAnsweredNoKeepsRunning() throws Exception {
        frmMain = new Main();
        frmMain.setVisible(true);
        // invokeLater again, because the confirmation is a modal dialog that blocks until
        // answered; it is then found as the showing JDialog, with its JOptionPane as the first
        // content component.
        SwingUtilities.invokeLater(() -> Probe.<JMenuItem>field(frmMain, "mnuExit").doClick());
        JDialog dlgAsk = (JDialog) Probe.showingWindow(JDialog.class);
        JOptionPane pane = (JOptionPane) dlgAsk.getContentPane().getComponent(0);
        assertEquals("Do you want to exit LivingNet ?", pane.getMessage());
        SwingUtilities.invokeAndWait(() -> Probe.button(dlgAsk, "No").doClick());
        Probe.waitFor("question closed", 5000, () -> !dlgAsk.isShowing());
        // Answering No must leave the main window undisposed, and isDisplayable checks exactly
        // that.
        assertTrue(frmMain.isDisplayable());
    }

    /**
     * dispatchEvent delivers the press synchronously, so the label's listeners have run and logged
     * by the time this returns.
     */
    private static void press(Main frmMain, String szLabel) {
        JLabel lbl = Probe.field(frmMain, szLabel);
        lbl.dispatchEvent(new MouseEvent(lbl, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
    }
}
