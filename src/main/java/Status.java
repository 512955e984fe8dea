/*
 * Shows a small borderless notification that slides down from above the top-right corner of the
 * screen. It reports an online or offline state through a colored panel, an icon and a message,
 * then slides back up and hides itself. SetStatus fills in the text and colors and starts two
 * timers: a slide timer that moves the window one pixel per tick, and a hide timer whose handler
 * restarts the slide timer. The GblnIn flag, set by SetStatus and cleared by the hide handler,
 * tells each slide tick which way to move.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.netbeans.examples.lib.timerbean.Timer;
import org.netbeans.examples.lib.timerbean.TimerListener;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class Status extends JDialog {
    private JPanel panInfoBorder;
    private JPanel panStatus;
    private JLabel lblPCOff;
    private JLabel lblPCOn;
    private JLabel lblInfotext;
    private JLabel lblCaption;
    private Timer tmrHide;
    private Timer tmrSlide;
    
    /**
     * These hold the last SetStatus arguments. GblnIn is true while the window should slide in and
     * false once the hide timer has fired.
     */
    String GszMessage;
    String GszNetName;
    boolean GblnOn;
    boolean GblnIn;
    int GnShowTime;
    
    public Status(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Starts the window right-aligned and fully above the screen; initComponents set its size
        // to 280 by 78, so on a 1920-wide screen the location is x = 1640, y = -78.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(screenSize.width-getSize().width, -getSize().height);
    }
    
    /**
     * The texts, colors and both timers are all set up before setVisible, because with a modal
     * dialog setVisible(true) does not return until the dialog is hidden. nShowTime becomes the
     * hide timer's delay.
     */
    public void SetStatus(boolean blnOn, String szMsg, int nShowTime, String szNet) {
        GszMessage = szMsg;
        GszNetName = szNet;
        GblnOn = blnOn;
        GnShowTime = nShowTime;
        
        // A null name shows as "null".
        lblCaption.setText("LivingNet [" + GszNetName + "]");
        
        // The on and off icons sit at the same spot, so only one of them is made visible for each
        // state.
        if (GblnOn) {
            panStatus.setBackground(Color.GREEN);
            lblPCOn.setVisible(true);
            lblPCOff.setVisible(false);
            lblInfotext.setText("Online " + GszMessage);
        }
        else {
            panStatus.setBackground(Color.RED);
            lblPCOn.setVisible(false);
            lblPCOff.setVisible(true);
            lblInfotext.setText("Offline " + GszMessage);
        }
        
        // Overrides the 100 set in initComponents; at one pixel per tick, the 78-pixel-high window
        // needs 78 ticks to slide fully in or out.
        tmrSlide.setDelay(5);
        
        tmrSlide.start();
        
        tmrHide.setDelay(GnShowTime);
        
        tmrHide.start();
        
        // Set before showing, so the first slide ticks move the window down even if an earlier
        // popup was sliding out.
        GblnIn = true;
        
        setVisible(true);
    }
    
    private void initComponents() {
        tmrHide = new Timer();
        tmrSlide = new Timer();
        panInfoBorder = new JPanel();
        panStatus = new JPanel();
        lblPCOff = new JLabel();
        lblPCOn = new JLabel();
        lblInfotext = new JLabel();
        lblCaption = new JLabel();
        
        // Its handler does not move the window itself; it only flips the direction and restarts
        // the slide timer.
        tmrHide.setOnceOnly(true);
        tmrHide.addTimerListener(new TimerListener() {
            public void onTime(ActionEvent evt) {
                OnHideTimer(evt);
            }
        });
        
        tmrSlide.setDelay(100);
        tmrSlide.addTimerListener(new TimerListener() {
            public void onTime(ActionEvent evt) {
                tmrSlideEvent(evt);
            }
        });
        
        getContentPane().setLayout(new AbsoluteLayout());
        
        setTitle("LivingNet");
        setResizable(false);
        // Undecorated and disabled, so the popup has no title bar and ignores mouse and keyboard
        // input; setUndecorated only works before the dialog becomes displayable, which is why it
        // is called during construction.
        setUndecorated(true);
        setEnabled(false);
        addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent evt) {
                WindowActivateEvent(evt);
            }
            
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
            
            public void windowOpened(WindowEvent evt) {
                WindowOpen(evt);
            }
        });
        
        panInfoBorder.setLayout(new AbsoluteLayout());
        
        panInfoBorder.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        panInfoBorder.setMinimumSize(new Dimension(277, 78));
        panInfoBorder.setPreferredSize(new Dimension(277, 78));
        panInfoBorder.setRequestFocusEnabled(false);
        
        panStatus.setLayout(new AbsoluteLayout());
        
        panStatus.setPreferredSize(new Dimension(273, 74));
        lblPCOff.setFont(new Font("Dialog", 1, 10));
        lblPCOff.setIcon(new ImageIcon(getClass().getResource("/PCOff.gif")));
        panStatus.add(lblPCOff, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 30, 40, 40));
        
        lblPCOn.setFont(new Font("Dialog", 1, 10));
        lblPCOn.setIcon(new ImageIcon(getClass().getResource("/PCOn.gif")));
        panStatus.add(lblPCOn, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 30, 40, 40));
        
        panStatus.add(lblInfotext, new org.netbeans.lib.awtextra.AbsoluteConstraints(60, 20, 230, 50));
        
        lblCaption.setHorizontalAlignment(SwingConstants.CENTER);
        panStatus.add(lblCaption, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 290, 20));
        
        panInfoBorder.add(panStatus, new org.netbeans.lib.awtextra.AbsoluteConstraints(2, 2, 273, 74));
        
        getContentPane().add(panInfoBorder, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, -1, -1));
        
        // Fixes the size at 280 by 78, which the constructor reads back to place the window off
        // screen.
        setBounds(0, 0, 280, 78);
    }
    
    /** Slides the window down into view, or up out of view and hides it once fully off screen. */
    private void tmrSlideEvent(ActionEvent evt) {
        // While sliding in, movement stops at y = 0, but each tick still repaints.
        if (GblnIn) {
            // contents set while hidden are not in the window's back buffer yet
            repaint();
            if (getY() < 0)
                setLocation(getLocation().x, getY()+1);
        }
        else {
            // Sliding out continues until the bottom edge reaches the screen top; from y = 0 with
            // height 78 that takes 78 ticks to y = -78, and the next tick hides the window.
            if (getY()+getHeight() > 0)
                setLocation(getLocation().x, getY()-1);
            else
                hide();
        }
    }
    
    final void WindowActivateEvent(WindowEvent evt) {
    }
    
    final void WindowOpen(WindowEvent evt) {
    }
    
    
    /**
     * Switches the direction so the following slide ticks move the window up and out of view.
     */
    private void OnHideTimer(ActionEvent evt) {
        GblnIn = false;
        tmrSlide.start();
    }
    
    /** Closes the dialog */
    final void closeDialog(WindowEvent evt) {
        dispose();
    }
    
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Each SetStatus call blocks in setVisible while the modal popup is up, so the offline
        // popup appears only after the online one has slid out and hidden.
        Status st = new Status(new javax.swing.JFrame(), true);
        st.SetStatus(true, "test", 5000,"Acme");
        st.SetStatus(false, "test1", 5000,"Acme");
    }
    
}
