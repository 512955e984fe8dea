import java.awt.Color;
import java.awt.List;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Main with the shipped config as host 127.0.0.1; the test plays 127.0.0.2, 127.0.0.3 and watches the broadcasts. */
class RingTest {
    private static final int PORT = 7575;
    private static final String BROADCAST = "127.255.255.255";
    private DatagramSocket sckHost2;
    private DatagramSocket sckHost3;
    private DatagramSocket sckBroadcast;
    private Main frmMain;

    /**
     * The sockets are bound before MainOpen so that nothing Main sends at once is lost.
     */
    @BeforeEach
    void open() throws Exception {
        sckHost2 = bind("127.0.0.2");
        sckHost3 = bind("127.0.0.3");
        sckBroadcast = bind(BROADCAST);
        frmMain = new Main();
        frmMain.MainOpen(null);
    }

    @AfterEach
    void close() {
        frmMain.GconServer.close();
        frmMain.dispose();
        sckHost2.close();
        sckHost3.close();
        sckBroadcast.close();
    }

    @Test
    void tokenIsAnsweredBroadcastShownAndSentOn() throws Exception {
        long nSent = System.currentTimeMillis();
        // Host3 hands Main a queue with Main first; Main should answer OK to the sender, broadcast
        // the queue, and rotate it by one before sending it to Host2.
        send(sckHost3, "127.0.0.1,127.0.0.2,127.0.0.3", "127.0.0.1");
        assertEquals("OK", receive(sckHost3, 2000));
        assertEquals("B127.0.0.1,127.0.0.2,127.0.0.3", receive(sckBroadcast, 2000));
        Probe.waitFor("Master and Next", 2000, () -> label("lblMaster").equals("Host1") && label("lblNext").equals("Host2"));
        assertEquals("127.0.0.2,127.0.0.3,127.0.0.1", receive(sckHost2, 3000));
        // The token is expected to be held about a second before it is passed on, hence the 950 ms
        // lower bound.
        assertTrue(System.currentTimeMillis() - nSent >= 950);
    }

    @Test
    void silentRingIsReanimated() throws Exception {
        // No token is sent here, so Main itself is expected to restart the ring within 10 seconds.
        assertEquals("127.0.0.2,127.0.0.3,127.0.0.1", receive(sckHost2, 10000));
        assertTrue(Probe.log(frmMain).contains("-Reanimate Heartbeat."));
    }

    @Test
    void hostThatDoesNotAnswerIsBypassed() throws Exception {
        send(sckHost3, "127.0.0.1,127.0.0.2,127.0.0.3", "127.0.0.1");
        assertEquals("B127.0.0.1,127.0.0.2,127.0.0.3", receive(sckBroadcast, 2000));
        assertEquals("127.0.0.2,127.0.0.3,127.0.0.1", receive(sckHost2, 3000));
        assertEquals("A", receive(sckBroadcast, 2000));
        assertEquals("A", receive(sckBroadcast, 2000));
        assertEquals("XX - 127.0.0.2", receive(sckBroadcast, 2000));
        Probe.waitFor("red light", 1000, () -> Color.RED.equals(Probe.<JPanel>field(frmMain, "panHeartbeatLight").getBackground()));
        // This OK is the reply to the token sent at the start, still waiting on sckHost3 because
        // it was not read earlier.
        assertEquals("OK", receive(sckHost3, 1000));
        // Host2 is skipped, so the queue now rotates past it and goes to Host3.
        assertEquals("127.0.0.3,127.0.0.1,127.0.0.2", receive(sckHost3, 3000));
        assertTrue(Probe.log(frmMain).contains("-Broken : Host1 to Host2"));
        assertEquals(Arrays.asList("Host2"), Arrays.asList(Probe.<List>field(frmMain, "lstOffline").getItems()));
        assertTrue(Probe.<JLabel>field(frmMain, "lblBypass").isVisible());
        assertEquals("Host2", label("lblBypassIP"));
        assertEquals("Offline Host2", Probe.<JLabel>field(frmMain.GFormStatus, "lblInfotext").getText());
    }

    @Test
    void offlineHostHoldingTheTokenIsConnectedAgain() throws Exception {
        // Host3 announces Host2 as offline, and then a B broadcast from Host2 shows that it holds
        // the token, which should bring it back online.
        send(sckHost3, "XX - 127.0.0.2", BROADCAST);
        Probe.waitFor("Host2 offline", 2000, () -> Probe.<List>field(frmMain, "lstOffline").getItemCount() == 1);
        send(sckHost2, "B127.0.0.2,127.0.0.3,127.0.0.1", BROADCAST);
        Probe.waitFor("Host2 online", 2000, () -> Probe.<List>field(frmMain, "lstOffline").getItemCount() == 0);
        // No token has reached Main, so the master is still ??? in the logged connection.
        assertTrue(Probe.log(frmMain).contains("-Connected : ??? to Host2"));
        assertEquals("Online Host2", Probe.<JLabel>field(frmMain.GFormStatus, "lblInfotext").getText());
    }

    @Test
    void broadcastFromAnotherHostIsFollowed() throws Exception {
        send(sckHost2, "B127.0.0.2,127.0.0.3,127.0.0.1", BROADCAST);
        Probe.waitFor("Master, Next and green light", 2000, () -> label("lblMaster").equals("Host2") && label("lblNext").equals("Host3")
            && Color.GREEN.equals(Probe.<JPanel>field(frmMain, "panHeartbeatLight").getBackground()));
    }

    private String label(String szName) {
        return Probe.<JLabel>field(frmMain, szName).getText();
    }

    /**
     * Reuse-address lets port 7575 be bound on several loopback addresses and on the broadcast
     * address alongside Main's own socket.
     */
    private static DatagramSocket bind(String szIP) throws Exception {
        DatagramSocket sck = new DatagramSocket(null);
        sck.setReuseAddress(true);
        sck.bind(new InetSocketAddress(szIP, PORT));
        return sck;
    }

    private static void send(DatagramSocket sck, String szData, String szIP) throws Exception {
        sck.setBroadcast(true);
        byte[] buf = szData.getBytes();
        sck.send(new DatagramPacket(buf, buf.length, new InetSocketAddress(szIP, PORT)));
    }

    /**
     * Fails the test on timeout; datagrams over 1000 bytes would be cut to the buffer.
     */
    private static String receive(DatagramSocket sck, int nMillis) throws Exception {
        byte[] buf = new byte[1000];
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        sck.setSoTimeout(nMillis);
        try {
            sck.receive(p);
        } catch (SocketTimeoutException e) {
            fail("nothing received on " + sck.getLocalAddress());
        }
        return new String(p.getData(), 0, p.getLength());
    }
}
