/*
 * Builds and shows a fixed-size, non-resizable about dialog. The center panel stacks a version
 * line, a bold name line, two small contact lines and a read-only disclaimer box at fixed pixel
 * positions, inside a BorderLayout. The constructor builds everything through initComponents, and
 * the caller then shows the dialog. The OK button only hides the dialog, so the same instance can
 * be shown again, while the window's close box hides it and also disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.netbeans.lib.awtextra.AbsoluteLayout;

public class About extends JDialog {
    private JPanel panSouth;
    private JPanel panEast;
    private JPanel panWest;
    private JPanel panNorth;
    private JPanel panCenter;
    private JButton jButton1;
    private JLabel lblInfo1;
    private JLabel lblInfo2;
    private JLabel lblInfo3;
    private JLabel lblInfo4;
    private JPanel jPanel1;
    private JTextArea jTextArea1;
    
    /**
     * The parent and modal flag go straight to JDialog; with modal true, showing the dialog blocks
     * the caller until it is hidden again.
     */
    public About(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }
    
    /**
     * Creates every component first, then places them; the north, east and west panels stay empty
     * and only add margin around the center panel.
     */
    private void initComponents() {
        panNorth = new JPanel();
        panCenter = new JPanel();
        lblInfo4 = new JLabel();
        lblInfo1 = new JLabel();
        lblInfo2 = new JLabel();
        lblInfo3 = new JLabel();
        jPanel1 = new JPanel();
        jTextArea1 = new JTextArea();
        panSouth = new JPanel();
        jButton1 = new JButton();
        panEast = new JPanel();
        panWest = new JPanel();
        
        setTitle("LivingNet About");
        setName("dlgInfo");
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        
        getContentPane().add(panNorth, BorderLayout.NORTH);
        
        // AbsoluteLayout places each child at the x, y, width and height in its
        // AbsoluteConstraints, so nothing reflows: the labels sit at y 0, 50, 100 and 130, and the
        // disclaimer box at y 160 with height 35, ending at 195.
        panCenter.setLayout(new AbsoluteLayout());
        
        panCenter.setName("panCenter");
        lblInfo4.setForeground(new Color(51, 51, 255));
        lblInfo4.setHorizontalAlignment(SwingConstants.CENTER);
        lblInfo4.setText("LivingNet Version 1.0.0");
        lblInfo4.setBorder(new EtchedBorder());
        lblInfo4.setHorizontalTextPosition(SwingConstants.CENTER);
        panCenter.add(lblInfo4, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 373, 40));
        
        // Style 1 is Font.BOLD and the 0 used below is Font.PLAIN, both on the Dialog logical
        // font.
        lblInfo1.setFont(new Font("Dialog", 1, 18));
        lblInfo1.setHorizontalAlignment(SwingConstants.CENTER);
        lblInfo1.setText("Acme Devices Ltd");
        panCenter.add(lblInfo1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 50, 373, 40));
        
        lblInfo2.setFont(new Font("Dialog", 0, 10));
        lblInfo2.setHorizontalAlignment(SwingConstants.CENTER);
        lblInfo2.setText("Musterstrasse 1  , (D)  12345 Musterstadt");
        lblInfo2.setHorizontalTextPosition(SwingConstants.CENTER);
        panCenter.add(lblInfo2, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 100, 373, 20));
        
        lblInfo3.setFont(new Font("Dialog", 0, 10));
        lblInfo3.setHorizontalAlignment(SwingConstants.CENTER);
        lblInfo3.setText("Web : www.acme.example    ,  E-Mail : info@acme.example");
        lblInfo3.setHorizontalTextPosition(SwingConstants.CENTER);
        panCenter.add(lblInfo3, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 130, 373, 20));
        
        jPanel1.setLayout(new AbsoluteLayout());
        
        jPanel1.setBorder(new EtchedBorder());
        jTextArea1.setBackground(new Color(255, 255, 204));
        // Read-only with word wrap, so the disclaimer breaks between words across its two rows
        // inside the 346-pixel-wide area.
        jTextArea1.setEditable(false);
        jTextArea1.setForeground(new Color(255, 102, 102));
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(2);
        jTextArea1.setText("There is no warranty, expressed or implied, associated with this product. Use at your own risk.");
        jTextArea1.setWrapStyleWord(true);
        jPanel1.add(jTextArea1, new org.netbeans.lib.awtextra.AbsoluteConstraints(2, 2, 346, 31));
        
        panCenter.add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 160, 350, 35));
        
        getContentPane().add(panCenter, BorderLayout.CENTER);
        
        jButton1.setText("OK");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Click(evt);
            }
        });
        
        panSouth.add(jButton1);
        
        getContentPane().add(panSouth, BorderLayout.SOUTH);
        
        panEast.setName("panEast");
        getContentPane().add(panEast, BorderLayout.EAST);
        
        getContentPane().add(panWest, BorderLayout.WEST);
        
        // Centers the fixed 402 by 268 dialog; on a 1920 by 1080 screen this gives x =
        // (1920-402)/2 = 759 and y = (1080-268)/2 = 406.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-402)/2, (screenSize.height-268)/2, 402, 268);
    }
    
    /**
     * Only hides the dialog without disposing it, which also ends a modal show() so the waiting
     * caller continues.
     */
    private void Click(ActionEvent evt) {
        hide();
    }
    
    /** Closes the dialog */
    final void closeDialog(WindowEvent evt) {
        // Unlike the OK button, this also releases the native window after hiding it.
        setVisible(false);
        dispose();
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // show() on the modal dialog blocks here until OK or the close box hides it, and only then
        // is the owner frame disposed.
        javax.swing.JFrame frmOwner = new javax.swing.JFrame();
        new About(frmOwner, true).show();
        // disposing the owner disposes the dialog too, so the program can end
        frmOwner.dispose();
    }
}
