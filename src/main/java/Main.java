/*
 * Runs a desktop monitor for a ring of hosts that pass a text token over UDP on one shared port,
 * showing who holds it, who comes next and which hosts have dropped out. The token is a
 * comma-separated address list read from LivingNet.cfg. The host named first receives it, replies
 * "OK", broadcasts it with a "B" prefix, and after the send interval forwards it to the entry
 * after its own. If no reply comes, it retries with "A" broadcasts and finally reports the silent
 * host with an "XX - " broadcast, so every member rotates past that host. A 50 ms timer polls the
 * socket and dispatches on the first character of each datagram, while one-shot timers drive
 * sending, reply timeouts and the heartbeat light, and a longer watch timer restarts the ring
 * after a silence. These handlers share the token queue, retry count and master flag kept in the
 * frame's fields, and none of them works until the window-open handler has read the configuration
 * and opened the socket.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.List;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.netbeans.examples.lib.timerbean.Timer;
import org.netbeans.examples.lib.timerbean.TimerListener;

/**
 * Keeps all ring state in package-private fields prefixed G, which the timer handlers and the
 * socket handler below read and change on each event.
 */
public class Main extends JFrame {
    /**
     * This host's address, from the config file or the local host; ShiftToken and
     * HeartBeatWatchdog compare queue entries against it as plain strings.
     */
    String GszMyAdress;
    /**
     * Comma-separated ring such as "a,b,c"; the first entry is the host the next send goes to, and
     * GetNextMaster needs at least three entries.
     */
    String GszTokenQueue;
    /**
     * Only the exact text "Y" enables the status popup on connect and break events.
     */
    String GszShowMessage;
    String GszNetName;
    /**
     * Holds aliases, not raw addresses, of hosts reported broken; RefreshOfflineList copies it
     * into lstOffline.
     */
    LinkedList GlstOfflineList = new LinkedList();
    /**
     * Flat list of alternating address and alias, so an alias sits at the index after its address.
     */
    LinkedList GlstAliasList = new LinkedList();
    /**
     * Used both as the listening port and as the destination port of every datagram, so all ring
     * members must share it.
     */
    int GnPort;
    /**
     * Milliseconds to wait for the "OK" reply; five times this value is the silence that triggers
     * HeartBeatWatchdog.
     */
    int GnReceiveTimeout;
    /**
     * Milliseconds a holder keeps the token before tmrSend forwards it.
     */
    int GnSendIntervall;
    int GnMessageTime;
    /**
     * Number of "A" resends allowed before the silent host is reported broken.
     */
    int GnRetrycount;
    
    /**
     * Resends made so far for the current hop; reset on "OK", on token receipt and after a break
     * report.
     */
    int GnRetry;
    /**
     * True from receiving the token until an "O" reply arrives; while set, ShiftToken also rotates
     * past this host's own entries.
     */
    boolean GblnIsMaster;
    /**
     * Single socket bound to GnPort for both sending and receiving, so a reply sent to a packet's
     * source port lands on the sender's listening socket.
     */
    MulticastSocket GconServer;
    Status GFormStatus = new Status(this, false);
    
    private JMenuBar MainMenu;
    private JMenu mnuMain;
    private JMenuItem mnuExit;
    /**
     * Polling timer whose ticks run Watchdog.
     */
    private Timer tmrWatchdog;
    private JSeparator jSeparator1;
    private Timer tmrHBLight;
    private JPanel panHeartbeat;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel lblMaster;
    private JLabel lblNext;
    private JLabel lblRetry;
    private JLabel lblBypass;
    private JLabel lblBypassIP;
    private JTextArea txtSystemInfo;
    private JPanel panHeartbeatBorder;
    private JPanel panHeartbeatLight;
    /**
     * One-shot timer that forwards the token; its delay is set before each start.
     */
    private Timer tmrSend;
    private JMenuItem mnuInfo;
    private JLabel lblHeartbeat;
    private JLabel lblLocation;
    private JLabel lblSysMessages;
    private JPanel panIcons;
    /**
     * One-shot reply timer; an "O" datagram stops it, otherwise Sendtimeout runs.
     */
    private Timer tmrTimeout;
    private JPanel panInfo;
    private JPanel panOffline;
    private JLabel lblOffline;
    private List lstOffline;
    private JPanel panLocation;
    private JPanel panLog;
    private JDesktopPane jDesktopPane1;
    private JLabel Master;
    private JLabel Next;
    /**
     * Ring-silence timer that Watchdog restarts on every datagram.
     */
    private Timer tmrHBWatch;
    
    
    /** Creates new form MainForm */
    public Main() {
          // Only builds the widgets; configuration and socket setup wait for MainOpen, which runs
          // from windowOpened.
          initComponents();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        tmrWatchdog = new Timer();
        tmrHBLight = new Timer();
        tmrSend = new Timer();
        tmrTimeout = new Timer();
        tmrHBWatch = new Timer();
        panInfo = new JPanel();
        panHeartbeat = new JPanel();
        lblHeartbeat = new JLabel();
        panHeartbeatBorder = new JPanel();
        panHeartbeatLight = new JPanel();
        panOffline = new JPanel();
        lblOffline = new JLabel();
        lstOffline = new List();
        panLocation = new JPanel();
        lblLocation = new JLabel();
        panIcons = new JPanel();
        Master = new JLabel();
        Next = new JLabel();
        lblMaster = new JLabel();
        lblNext = new JLabel();
        lblRetry = new JLabel();
        lblBypass = new JLabel();
        lblBypassIP = new JLabel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        panLog = new JPanel();
        txtSystemInfo = new JTextArea();
        lblSysMessages = new JLabel();
        jDesktopPane1 = new JDesktopPane();
        MainMenu = new JMenuBar();
        mnuMain = new JMenu();
        mnuInfo = new JMenuItem();
        jSeparator1 = new JSeparator();
        mnuExit = new JMenuItem();

        // Each 50 ms tick runs Watchdog, which waits in receive until a datagram arrives.
        tmrWatchdog.setDelay(50);
        tmrWatchdog.addTimerListener(new TimerListener() {
            public void onTime(ActionEvent evt) {
                Watchdog(evt);
            }
        });

        // Turns the heartbeat light off 400 ms after the last datagram, giving a short flash per
        // packet.
        tmrHBLight.setDelay(400);
        tmrHBLight.setOnceOnly(true);
        tmrHBLight.addTimerListener(new TimerListener() {
            public void onTime(ActionEvent evt) {
                HBLightTimer(evt);
            }
        });

        // Delay is GnSendIntervall for normal forwarding and 5 ms for resends and reanimation.
        tmrSend.setOnceOnly(true);
        tmrSend.addTimerListener(new TimerListener() {
            public void onTime(ActionEvent evt) {
                tmrSend(evt);
            }
        });

        tmrTimeout.setOnceOnly(true);
        tmrTimeout.addTimerListener(new TimerListener() {
            public void onTime(ActionEvent evt) {
                Sendtimeout(evt);
            }
        });

        // Not set once-only; Watchdog stops and restarts it on every datagram, so it fires only
        // after GnReceiveTimeout * 5 ms with no traffic.
        tmrHBWatch.addTimerListener(new TimerListener() {
            public void onTime(ActionEvent evt) {
                HeartBeatWatchdog(evt);
            }
        });

        // Children are placed with AbsoluteConstraints as x, y, width, height in pixels, where -1
        // means preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Closing the window does nothing by itself; windowClosing routes to exitForm and then
        // AskExit, so leaving always needs confirmation.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("LivingNet");
        setIconImage(this.getIconImage());
        this.setName("MainForm");
        this.setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
            // The ring logic starts only once the frame is shown, because MainOpen reads the
            // config and opens the socket.
            public void windowOpened(WindowEvent evt) {
                MainOpen(evt);
            }
        });

        panInfo.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panInfo.setBorder(new EtchedBorder());
        panHeartbeat.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panHeartbeat.setBorder(new EtchedBorder());
        lblHeartbeat.setFont(new java.awt.Font("Dialog", 0, 10));
        lblHeartbeat.setForeground(new java.awt.Color(51, 0, 204));
        lblHeartbeat.setHorizontalAlignment(SwingConstants.CENTER);
        lblHeartbeat.setText("Heartbeat");
        panHeartbeat.add(lblHeartbeat, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 16, 110, -1));

        panHeartbeatBorder.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panHeartbeatBorder.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        panHeartbeatBorder.setRequestFocusEnabled(false);
        panHeartbeatLight.setRequestFocusEnabled(false);
        panHeartbeatBorder.add(panHeartbeatLight, new org.netbeans.lib.awtextra.AbsoluteConstraints(2, 2, 116, 36));

        panHeartbeat.add(panHeartbeatBorder, new org.netbeans.lib.awtextra.AbsoluteConstraints(64, 30, 120, 40));

        panInfo.add(panHeartbeat, new org.netbeans.lib.awtextra.AbsoluteConstraints(2, 2, 247, 80));

        panOffline.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panOffline.setBorder(new EtchedBorder());
        lblOffline.setFont(new java.awt.Font("Dialog", 0, 10));
        lblOffline.setForeground(new java.awt.Color(51, 0, 204));
        lblOffline.setHorizontalAlignment(SwingConstants.CENTER);
        lblOffline.setText("Offline");
        panOffline.add(lblOffline, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 8, 110, 10));

        lstOffline.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                lstOfflineActionPerformed(evt);
            }
        });

        panOffline.add(lstOffline, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 20, 190, 110));

        panInfo.add(panOffline, new org.netbeans.lib.awtextra.AbsoluteConstraints(2, 84, 247, 140));

        panLocation.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panLocation.setBorder(new EtchedBorder());
        lblLocation.setFont(new java.awt.Font("Dialog", 0, 10));
        lblLocation.setForeground(new java.awt.Color(51, 0, 204));
        lblLocation.setHorizontalAlignment(SwingConstants.CENTER);
        lblLocation.setText("Heartbeat Location");
        panLocation.add(lblLocation, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 8, 110, 10));

        panIcons.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panIcons.setBackground(new java.awt.Color(255, 255, 204));
        panIcons.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        Master.setFont(new java.awt.Font("Dialog", 0, 10));
        Master.setForeground(new java.awt.Color(51, 0, 204));
        Master.setHorizontalAlignment(SwingConstants.LEFT);
        Master.setText("Master");
        Master.setFocusable(false);
        panIcons.add(Master, new org.netbeans.lib.awtextra.AbsoluteConstraints(6, 5, 40, 10));

        Next.setFont(new java.awt.Font("Dialog", 0, 10));
        Next.setForeground(new java.awt.Color(51, 0, 204));
        Next.setHorizontalAlignment(SwingConstants.RIGHT);
        Next.setText("Next");
        Next.setFocusable(false);
        panIcons.add(Next, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 5, 80, 10));

        lblMaster.setFont(new java.awt.Font("Dialog", 0, 10));
        lblMaster.setForeground(new java.awt.Color(0, 51, 51));
        lblMaster.setHorizontalAlignment(SwingConstants.LEFT);
        // Stays "???" until the first "B" broadcast or token fills in the holder.
        lblMaster.setText("???");
        panIcons.add(lblMaster, new org.netbeans.lib.awtextra.AbsoluteConstraints(6, 53, 80, 10));

        lblNext.setFont(new java.awt.Font("Dialog", 0, 10));
        lblNext.setForeground(new java.awt.Color(0, 51, 51));
        lblNext.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNext.setText("???");
        panIcons.add(lblNext, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 53, 80, 10));

        lblRetry.setFont(new java.awt.Font("Dialog", 1, 10));
        lblRetry.setForeground(new java.awt.Color(204, 0, 51));
        lblRetry.setHorizontalAlignment(SwingConstants.CENTER);
        lblRetry.setText("Retry");
        lblRetry.setFocusable(false);
        panIcons.add(lblRetry, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 10, 50, 10));

        lblBypass.setFont(new java.awt.Font("Dialog", 1, 10));
        lblBypass.setForeground(new java.awt.Color(204, 0, 51));
        lblBypass.setHorizontalAlignment(SwingConstants.CENTER);
        lblBypass.setText("Bypass");
        lblBypass.setFocusable(false);
        panIcons.add(lblBypass, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 70, 50, 10));

        lblBypassIP.setFont(new java.awt.Font("Dialog", 1, 10));
        lblBypassIP.setForeground(new java.awt.Color(0, 51, 51));
        lblBypassIP.setHorizontalAlignment(SwingConstants.CENTER);
        lblBypassIP.setText("???");
        panIcons.add(lblBypassIP, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 90, 150, 10));

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/PC1.gif")));
        // Pressing this icon logs the current master label; the PC2 icon below logs the next
        // label.
        jLabel1.addMouseListener(new MasterIconListener(this));
        panIcons.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, -1, -1));

        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/PC2.gif")));
        jLabel2.addMouseListener(new NextIconListener(this));
        panIcons.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(160, 20, -1, -1));

        jLabel3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/WireNothing.gif")));
        panIcons.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(40, 20, -1, -1));

        jLabel4.setIcon(new javax.swing.ImageIcon(getClass().getResource("/WireNothing.gif")));
        panIcons.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 20, -1, -1));

        jLabel5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/WireNothing.gif")));
        panIcons.add(jLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 20, -1, -1));

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/WireNothing.gif")));
        panIcons.add(jLabel6, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 20, 30, -1));

        panLocation.add(panIcons, new org.netbeans.lib.awtextra.AbsoluteConstraints(25, 20, 200, 110));

        panInfo.add(panLocation, new org.netbeans.lib.awtextra.AbsoluteConstraints(2, 225, 247, 140));

        getContentPane().add(panInfo, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 7, 251, 370));

        panLog.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panLog.setBorder(new EtchedBorder());
        txtSystemInfo.setEditable(false);
        txtSystemInfo.setFont(new java.awt.Font("Dialog", 0, 10));
        txtSystemInfo.setLineWrap(true);
        txtSystemInfo.setRows(23);
        txtSystemInfo.setWrapStyleWord(true);
        txtSystemInfo.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        panLog.add(txtSystemInfo, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 20, 300, 340));

        lblSysMessages.setFont(new java.awt.Font("Dialog", 0, 10));
        lblSysMessages.setForeground(new java.awt.Color(51, 0, 204));
        lblSysMessages.setHorizontalAlignment(SwingConstants.CENTER);
        lblSysMessages.setText("System Log");
        panLog.add(lblSysMessages, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 5, 300, 14));

        getContentPane().add(panLog, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 7, 320, 370));

        getContentPane().add(jDesktopPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(330, 390, -1, -1));

        mnuMain.setText("File");
        mnuInfo.setText("Info");
        mnuInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mnuInfoAction(evt);
            }
        });

        mnuMain.add(mnuInfo);
        mnuMain.add(jSeparator1);

        mnuExit.setText("Exit");
        mnuExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mnuExitAction(evt);
            }
        });

        mnuMain.add(mnuExit);
        MainMenu.add(mnuMain);
        setJMenuBar(MainMenu);
                // Centers the fixed 579 x 429 frame, e.g. on a 1920 x 1080 screen x = (1920-579)/2
                // = 670 and y = (1080-429)/2 = 325.
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        this.setBounds((screenSize.width-579)/2, (screenSize.height-429)/2, 579, 429);
    }

    private void mnuExitAction(ActionEvent evt) {
        // Shares the confirmation path with the window close button.
        AskExit();
        
    }

    private void mnuInfoAction(ActionEvent evt) {
        About ab = new About(this, false);
        // Centers the About box over the frame: frame x plus half the width difference, and
        // likewise for y.
        ab.setLocation(this.getX()+(this.getWidth()-ab.getWidth())/2, this.getY()+(this.getHeight()-ab.getHeight())/2);
        ab.show();
        
        
    }

    /**
     * Runs after a silence of GnReceiveTimeout * 5 ms. Every host rotates once, and only the host
     * that then finds itself first resumes sending, rotating again so its token goes to the
     * following entry. Example on host c with queue "b,c,a": the first shift gives "c,a,b", which
     * matches, the second gives "a,b,c", and the token goes to a after 5 ms.
     */
    private void HeartBeatWatchdog(ActionEvent evt) {
        ShiftToken();
        String szTemp = GetMaster(this.GszTokenQueue);
        if (szTemp.compareTo(this.GszMyAdress) == 0) {
            ShiftToken();
            ShowMessage("Reanimate Heartbeat.");
            tmrSend.setDelay(5);
            tmrSend.start();
        }
    }

    private void SendBroadcast(String szMessage) {
        try {
            byte[] bpbuf = szMessage.getBytes();
            String bc = System.getProperty("broadcast.address", "255.255.255.255");
            java.net.InetAddress tm = InetAddress.getByName(bc);
            // Initialize a datagram packet with data and address
            DatagramPacket bp = new DatagramPacket(bpbuf, bpbuf.length, tm, GnPort);
            
            // Send the broadcast package!
            GconServer.send(bp);
        } catch (Exception e) {
            ShowMessage(e.getLocalizedMessage());
        }
        
    }

    /**
     * szIP may be a host name or an address literal, resolved by InetAddress.getByName.
     */
    private void SendDirect(String szMessage, String szIP) {
        try {
            byte[] bpbuf = szMessage.getBytes();
            java.net.InetAddress tm = InetAddress.getByName(szIP);
            // Initialize a datagram packet with data and address
            DatagramPacket bp = new DatagramPacket(bpbuf, bpbuf.length, tm, GnPort);
            
            // Send the package to the given host
            GconServer.send(bp);
        } catch (Exception e) {
            ShowMessage(e.getLocalizedMessage());
        }
        
    }
    /**
     * Runs when no "O" arrived within GnReceiveTimeout. Example with GnRetrycount 3: the first
     * three timeouts each send an "A" broadcast and a resend, raising GnRetry to 1, 2 and 3, and
     * the fourth timeout reports the host as broken.
     */
    private void Sendtimeout(ActionEvent evt) {
        try {
            if (GnRetry < GnRetrycount) {
                //send retry
                SendBroadcast("A");
                // Other members show their Retry label when the "A" broadcast reaches them; this
                // sets it locally.
                lblRetry.setVisible(true);
                // Each resend goes through tmrSend, which arms tmrTimeout again.
                tmrSend.setDelay(5);
                tmrSend.start();
                GnRetry = GnRetry + 1;
            }else {
                // retries exhausted: report the current master as broken
                SendBroadcast("XX - " +GetMaster(GszTokenQueue));
                GnRetry = 0;
                tmrSend.setDelay(GnSendIntervall);
                tmrSend.start();
            }
        } catch (Exception e) {
          ShowMessage(e.getLocalizedMessage());
        }
        
    }

    /**
     * Sends the whole queue to its own first entry, so the receiver finds itself first; it then
     * arms the reply timeout that Sendtimeout handles.
     */
    private void tmrSend(ActionEvent evt) {
        try {
            String szNextHost = GetMaster(GszTokenQueue);
            
            SendDirect(GszTokenQueue, szNextHost);
            tmrTimeout.setDelay(GnReceiveTimeout);
            tmrTimeout.start();
        } catch (Exception e) {
           ShowMessage(e.getLocalizedMessage());
        }
        
    }

    private void lstOfflineActionPerformed(ActionEvent evt) {
    }

    /**
     * Shared by MasterIconListener and reads the label text, so it shows whatever the last "B" or
     * token update wrote.
     */
    static void handleFirstMousePress(Main frmMain, MouseEvent evt) {
        frmMain.ShowMessage("Master : " + frmMain.lblMaster.getText());
    }

    static void handleSecondMousePress(Main frmMain, MouseEvent evt) {
        frmMain.ShowMessage("Next : " + frmMain.lblNext.getText());
    }

    /**
     * Static nested listener holding an explicit frame reference to reach the handler above.
     */
    private static class MasterIconListener extends MouseAdapter {
        private final Main frmMain;

        MasterIconListener(Main frmMain) {
            this.frmMain = frmMain;
        }

        public void mousePressed(MouseEvent evt) {
            handleFirstMousePress(frmMain, evt);
        }
    }

    private static class NextIconListener extends MouseAdapter {
        private final Main frmMain;

        NextIconListener(Main frmMain) {
            this.frmMain = frmMain;
        }

        public void mousePressed(MouseEvent evt) {
            handleSecondMousePress(frmMain, evt);
        }
    }

    /**
     * Ends the flash by matching the light to its panel background; Watchdog colours it green or
     * red and restarts this timer.
     */
    private void HBLightTimer(ActionEvent evt) {
        panHeartbeatLight.setBackground(panHeartbeat.getBackground());
    }

    /** Sets up the configuration, the socket and the timers when the window opens */
    final void MainOpen(WindowEvent evt) {
        try {

            URL url  = getClass().getResource("/Pulse.gif");
            this.setIconImage(Toolkit.getDefaultToolkit().getImage(url));

            // Cleared before reading so an empty IP line in the config triggers the local-address
            // fallback below.
            GszMyAdress = "";
            GetInitialParams();
            // fall back to the local address if none is configured
            if (GszMyAdress.length() == 0) {
                GszMyAdress = InetAddress.getLocalHost().getHostAddress();
            }
            
            // If the config gives no port, GnPort stays 0 and the socket binds to any free port.
            GconServer = new MulticastSocket(GnPort);
            // Needed so SendBroadcast can send to a broadcast address on this socket.
            GconServer.setBroadcast( true);
            
          
           
            // tmrSend is not started here, so nothing is sent until a token arrives or tmrHBWatch
            // fires.
            GblnIsMaster = false;
            tmrWatchdog.start();
            tmrSend.setDelay(GnSendIntervall);
            // Example: a timeout of 1000 ms gives a ring-silence limit of 5000 ms.
            tmrHBWatch.setDelay(GnReceiveTimeout * 5);
            
            lblRetry.setVisible(false);
            lblBypass.setVisible(false);
            lblBypassIP.setVisible(false);
            
            tmrHBWatch.start();
            
        } catch (Exception e) {
            ShowMessage(e.getLocalizedMessage());
        }
        
    }

    /**
     * Rebuilds the AWT list from scratch so it always mirrors GlstOfflineList in order.
     */
    private void RefreshOfflineList() {
        int i = 0;
        lstOffline.clear();
        for (i=0; i<GlstOfflineList.size();i++) {
            lstOffline.add((String)GlstOfflineList.get(i));
        }
    }
    /**
     * Moves the first entry to the end: "a,b,c" becomes "b,c,a". While this host holds the token
     * it keeps rotating until the first entry is another host. The queue needs at least one comma,
     * or substring throws to the caller's catch.
     */
    private void ShiftToken() {
        String szTemp = "";
        do {
            szTemp = GszTokenQueue.substring(0, GszTokenQueue.indexOf(','));
            // move the first entry to the end of the queue
            szTemp = GszTokenQueue.substring(GszTokenQueue.indexOf(',') + 1,  GszTokenQueue.length())
                + "," + szTemp;
            GszTokenQueue = szTemp;
            szTemp = GetMaster(GszTokenQueue);
            
        }while ((GszMyAdress.compareTo(szTemp) ==0) && GblnIsMaster);
    }
    
    /**
     * Returns the text before the first comma, e.g. "a,b,c" gives "a".
     */
    private String GetMaster (String szToken) {
        // ersten eintrag herausfinden
        return szToken.substring(0, szToken.indexOf(','));
        
    }
    /**
     * Returns the text between the first and second commas, e.g. "a,b,c" gives "b"; with fewer
     * than two commas substring throws and the caller's catch logs it.
     */
    private String GetNextMaster (String szToken) {
        // find the second entry
        return szToken.substring(szToken.indexOf(',') + 1, szToken.indexOf(',', szToken.indexOf(',')+1));
        
    }
    /**
     * Looks up szIP in the flat pair list and returns the element after it. Unknown addresses come
     * back unchanged, and if the match is the last element, get throws and the catch also returns
     * szIP.
     */
    private String GetAlias(String szIP) {
        try {
            int nIndex = GlstAliasList.indexOf(szIP);
            if (nIndex == -1) {
                return szIP;
            }
            // return the alias if there is one
            return (String)GlstAliasList.get(nIndex+1);
            
        } catch (Exception e) {
            return szIP;
        }
        
    }
    /**
     * Handles one received datagram per call and dispatches on its first character: 'X' is a break
     * report, 'O' the "OK" reply, 'A' a retry notice, 'B' the holder's broadcast, and anything
     * else is taken as the token itself.
     */
    private void Watchdog(ActionEvent evt) {
        try {
            byte[] buf = new byte[1000];
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            // receive
            GconServer.receive(p);
                      
            // Decodes only the received length with the default charset; a datagram longer than
            // the 1000-byte buffer is cut off.
            String szData = new String(p.getData(), 0, p.getLength());
            if (szData.length() > 0) {
                // incoming - now i will make sure that my HB is working
                tmrHBWatch.stop();
                tmrHBWatch.setDelay(GnReceiveTimeout * 5);
                tmrHBWatch.start();                
                switch (szData.charAt(0)) {
                    case 'X': {
                        panHeartbeatLight.setBackground(Color.red);
                        // substring(5) strips the "XX - " prefix, leaving the reported address,
                        // which is stored by alias.
                        if (!GlstOfflineList.contains(GetAlias(szData.substring(5, szData.length())))) {
                            GlstOfflineList.add(GetAlias(szData.substring(5, szData.length())));
                            ShowMessage("Broken : " +  this.lblMaster.getText() + " to " + GetAlias(szData.substring(5, szData.length())));
                            if (this.GszShowMessage.compareTo("Y") == 0) {    
                                GFormStatus.SetStatus(false,
                                    GetAlias(szData.substring(5, szData.length())),
                                    this.GnMessageTime, this.GszNetName);
                                GFormStatus.show();
                            }
                        // The list view is redrawn only when a new entry was added.
                        RefreshOfflineList();
                        }
                        
                        // Moves the reported host, which is first in the queue, to the end so the
                        // next send skips it; the holder also rotates past its own entry.
                        ShiftToken();
                        lblBypass.setVisible(true);
                        lblBypassIP.setVisible(true);
                        // The bypass label takes the old next label, which names the host being
                        // skipped.
                        lblBypassIP.setText(lblNext.getText());
                        lblRetry.setVisible(false);

                        lblNext.setText(GetAlias(GetMaster(GszTokenQueue)));
                    }
                    break;
                    case 'O': {
                        // OK reply: token has been sent
                        GblnIsMaster = false;
                        tmrTimeout.stop();
                        GnRetry = 0;
                    }
                    break;
                    case 'A': {
                        // retry
                        lblRetry.setVisible(true);
                    }
                    break;
                    case 'B': {
                        //broadcast
                        GszTokenQueue = szData.substring(1, szData.length());
                        // A holder that was listed offline is reachable again, so it is removed
                        // and logged as connected.
                        if (GlstOfflineList.contains(GetAlias(GetMaster(GszTokenQueue)))) {
                            GlstOfflineList.remove(GetAlias(GetMaster(GszTokenQueue)));
                            ShowMessage("Connected : " +  this.lblMaster.getText() + " to " + GetAlias(GetMaster(GszTokenQueue)));
                            if (this.GszShowMessage.compareTo("Y") == 0) {
                                GFormStatus.SetStatus(true,
                                    GetAlias(GetMaster(GszTokenQueue)),
                                    this.GnMessageTime, this.GszNetName);
                            GFormStatus.show();
                            }
                            RefreshOfflineList();
                        }
                        panHeartbeatLight.setBackground(Color.green);
                        lblMaster.setText(GetAlias(GetMaster(GszTokenQueue)));
                        lblNext.setText(GetAlias(GetNextMaster(GszTokenQueue)));
                        
                        lblRetry.setVisible(false);
                        lblBypass.setVisible(false);
                        lblBypassIP.setVisible(false);
                        
                        // Rotates so the holder's successor comes first; on the holder itself the
                        // master flag also skips its own entry, which sets the target of its next
                        // tmrSend.
                        ShiftToken();
                    }
                    break;
                    default : {
                        // token has been received
                        GszTokenQueue = szData;
                        
                        // send ok
                        // Send response packet back to the client on the same socket
                        try {
                            
                            // Set before the "B" broadcast so that, when that broadcast is handled
                            // here, ShiftToken skips this host's own entry.
                            GblnIsMaster = true;
                            szData = "OK";
                            byte[] sendbuf = szData.getBytes();
                            DatagramPacket sp = new DatagramPacket(sendbuf, sendbuf.length, p.getAddress(), p.getPort());
                            
                            // A connected socket only accepts datagrams from that peer, so it is
                            // disconnected right after the reply; p.getPort() is the sender's
                            // bound GnPort.
                            GconServer.connect( p.getAddress(), p.getPort());
                            GconServer.send( sp);
                            GconServer.disconnect();
                           
                                                        
                            // broadcast packet
                            String szBroadcast = "B" + GszTokenQueue;
                            SendBroadcast(szBroadcast);
                        
                            if (GlstOfflineList.contains(GetAlias(GetMaster(GszTokenQueue)))) {
                                GlstOfflineList.remove(GetAlias(GetMaster(GszTokenQueue)));
                                if (this.GszShowMessage.compareTo("Y") == 0) {
                                    GFormStatus.SetStatus(true,
                                        GetAlias(GetMaster(GszTokenQueue)),
                                        this.GnMessageTime, this.GszNetName);
                                    GFormStatus.show();
                                }
                                RefreshOfflineList();
                            }
                            
                            panHeartbeatLight.setBackground(Color.green);
                            lblMaster.setText(GetAlias(GetMaster(GszTokenQueue)));
                            lblNext.setText(GetAlias(GetNextMaster(GszTokenQueue)));
                            
                            lblRetry.setVisible(false);
                            lblBypass.setVisible(false);
                            lblBypassIP.setVisible(false);
                            
                            // The token is kept for GnSendIntervall ms, then tmrSend forwards it
                            // and arms the reply timeout.
                            GnRetry = 0;
                            tmrSend.setDelay(GnSendIntervall);
                            tmrSend.start();
                        } catch (Exception e) {
                            ShowMessage(e.getLocalizedMessage());
                        }
                        
                    }
                    
                }
                
                
                // Restarted after every datagram so the light goes off 400 ms after the last one.
                tmrHBLight.stop();
                this.tmrHBLight.setDelay(400);
                tmrHBLight.start();
                
            }
        } catch (Exception e) {
           ShowMessage(e.getLocalizedMessage());
        }
        
    }

    /**
     * Prefixes the message with a local date and time stamp. Since each entry ends in "\n", n
     * entries give n+1 lines, so it appends while fewer than 24 entries exist and after that drops
     * the oldest before each append, keeping 24.
     */
    private void ShowMessage(String szMsg) {
        Object[] arguments = {new Date(System.currentTimeMillis())} ;
        
        String szTimeStamp = MessageFormat.format("{0,date} {0,time} -",arguments);
        String szInternal = szTimeStamp + szMsg;
        
        if (txtSystemInfo.getLineCount() < 25 ) {
            txtSystemInfo.append(szInternal + "\n");
        } else {
            
            String szTemp = txtSystemInfo.getText();
            szTemp = CutFirstLine(szTemp);
            txtSystemInfo.setText(szTemp);
            txtSystemInfo.append(szInternal + "\n");
            
        }
    }
    private String CutFirstLine(String szMsg) {
        // Returns everything after the first newline; text without a newline comes back whole
        // because indexOf gives -1 and the start becomes 0.
        return szMsg.substring(szMsg.indexOf('\n') + 1, szMsg.length());
        
    }
    /**
     * Reads fixed sections in order: token queue, IP, port, interval, timeout, show-message flag,
     * message time, net name, retry count, then alias lines. Lines starting with "#" before each
     * section are skipped, and szError names the section in progress for the log.
     */
    private void GetInitialParams() {
        String szError = "";
        BufferedReader buff = null;
        try {
            
            FileReader ConfFile = new FileReader("LivingNet.cfg");
            buff = new BufferedReader(ConfFile);
            
            boolean eof = false;
            String line;
            szError = "Token Queue";
            line = buff.readLine();
            // At end of file readLine returns null, so startsWith throws and the catch logs the
            // current section name.
            while( line.startsWith("#"))
            {
                line = buff.readLine();
            }
            GszTokenQueue = line ;
            szError = "IP";
            line = buff.readLine();
            while( line.startsWith("#"))
            {
                line = buff.readLine();
            }
            // An empty line keeps the value already set, e.g. the cleared address that MainOpen
            // replaces with the local host.
            if (line.length() > 0) {
                GszMyAdress = line;
            }
            szError = "Port";
            line = buff.readLine();
            while( line.startsWith("#"))
            {
                line = buff.readLine();
            }
            if (line.length() > 0) {
                // A non-numeric value makes parseInt throw, which is logged under the "Port"
                // section.
                GnPort = java.lang.Integer.parseInt(line);
            }
            szError = "Intervall";
            line = buff.readLine();
            while( line.startsWith("#"))
            {
                line = buff.readLine();
            }
            if (line.length() > 0) {
                GnSendIntervall = java.lang.Integer.parseInt(line);
            }
            szError = "Timeout";
            line = buff.readLine();
            while( line.startsWith("#"))
            {
                line = buff.readLine();
            }
            if (line.length() > 0) {
                GnReceiveTimeout = java.lang.Integer.parseInt(line);  
            }
            szError = "Show Message";
            line = buff.readLine();
            while( line.startsWith("#"))
            {
                line = buff.readLine();
            }
            if (line.length() > 0) {
                GszShowMessage = line;  
            }
            szError = "Message Time";
            line = buff.readLine();
            while( line.startsWith("#"))
            {
                line = buff.readLine();
            }
            if (line.length() > 0) {
                GnMessageTime = java.lang.Integer.parseInt(line); 
            }
            szError = "Netname";
            line = buff.readLine();
            while( line.startsWith("#"))
            {
                line = buff.readLine();
            }
            if (line.length() > 0) {
                GszNetName = line; 
            }
            szError = "retry";
            line = buff.readLine();
            while( line.startsWith("#"))
            {
                line = buff.readLine();
            }
            if (line.length() > 0) {
                GnRetrycount = java.lang.Integer.parseInt(line);  
            }
            szError = "Alias List";
            line = buff.readLine();
            while( line.startsWith("#"))
            {
                line = buff.readLine();
            }
            
            // Reads alias lines until readLine returns null.
            while (!eof) {
                
                // Splits at the first "=": "host1=Office" adds "host1" and then "Office"; lines
                // without "=" are ignored.
                if (line.indexOf('=') != -1) {
                    //Entry found
                    GlstAliasList.add(line.substring(0, line.indexOf('=')));
                    GlstAliasList.add(line.substring(line.indexOf('=') +1, line.length()));
                    
                }
                
                line = buff.readLine();
                if (line == null){
                    eof = true;
                }
            }
        } catch (Exception ex) {
            ShowMessage("Config Error Section : " +szError);
        } finally {
            // The reader is closed whether or not parsing failed, and close errors are ignored.
            try {
                if (buff != null) {
                    buff.close();
                }
            } catch (Exception ex) {
            }
        }
        
        
    }
    
    /** Exit the Application */
    final void exitForm(WindowEvent evt) {
        AskExit();
    }
    
    /**
     * Only a Yes answer exits; No, Cancel or closing the dialog leaves the ring running. The
     * status form is disposed before the JVM stops.
     */
    private void AskExit () {
        int nResponse = JOptionPane.showConfirmDialog(this, "Do you want to exit LivingNet ?");
        if (nResponse == JOptionPane.YES_OPTION) {
            GFormStatus.dispose();
            System.exit(0);
        }
        
        
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds and shows the frame; showing it fires windowOpened, which starts the ring through
        // MainOpen.
        new Main().show();
    }
    
}
