/*
 * Shows a modal Swing dialog that lists signing certificates from the key store of the running
 * platform, lets the user pick one, and signs the request's data into Base64 PKCS#7 that is
 * written back into the response object. The constructor reads the request and picks a store by
 * the os.name prefix. The Windows store is loaded directly, while Mac and Linux first ask for a
 * token password. It then fills the shared table and shows the dialog, which blocks until the
 * dialog is hidden. The Sign handler maps the selected row to an alias and then to a key store
 * entry. It reads the certificate's details, checks a SHA-256 hash of the PAN against the subject
 * serial number, signs, and reads the signing time back out of the result. The response's final
 * action records whether the run started, failed or was canceled.
 */
package norvonix.sign;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;
import com.sun.org.apache.xerces.internal.impl.dv.util.HexBin;

import emascertviewer.CertViewer;

import norvonix.PKCS7Loader;
import norvonix.WebsignerRequest;
import norvonix.WebsignerResponse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cms.CMSException;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;
import sun.security.util.DerValue;
import sun.security.x509.X500Name;

/**
 * Main signer class.
 */

public class Websigner extends JDialog {

    /**
     * toBeSignedData is the request text shown in the read-only field and signed.
     * pkcs7Base64Encoded receives the Base64 signature, or two signatures joined by "##" in the
     * split case of sign type "3".
     */
    private String toBeSignedData, pkcs7Base64Encoded;

    private WebsignerRequest websignerRequest;

    private WebsignerResponse websignerResponse;

    private WindowsStore windowsStore;

    private LinuxStore linuxStore;

    private MACStore macStore;


    /**
     * Kept in a field so the anonymous close listener in the view handler can reach the same
     * viewer instance it must hide.
     */
    CertViewer certViewer=null;

    /**
     * Read from the request once; the Sign handler declares its own local certificateClass, so
     * what it reports comes from the chosen certificate, not from this field.
     */
    private final String certificateType;

    private final String certificateClass;

    /**
     * Only "1" and "3" lead to a signature in the Sign handler; any other value leaves the output
     * empty, which ends in the "failed" path.
     */
    private String signType;

    PKCS7Loader loader;

    /**
     * Read once in the constructor. The prefix "Windows", then "Mac", otherwise Linux, decides
     * which store field the constructor fills and which one the Sign handler reads, so the two
     * must agree.
     */
    String osName=null;

    /**
     * Reset by mac() and linux(); the Sign handler works with its own local entry of the same name
     * instead.
     */
    KeystoreEntry keystoreEntry=null;

    /**
     * Set true when a password prompt ends without a usable store (cancel, declined retry, empty
     * password); the constructor then skips showing the dialog.
     */
    boolean statuscheck=false;

    /**
     * When this is null the whole PAN check and signing block is skipped, so no signature is
     * produced and the Sign handler reports failure.
     */
    private String panNumberDSC=null;





    /**
     * Creates a new Websigner object.
     */

    public Websigner(WebsignerRequest request, WebsignerResponse response, PKCS7Loader tloader) {

        // The loader is a separate progress window that the Windows branch shows while the store
        // loads and the other branches hide.
        loader = tloader;

        ImageIcon bg2;

        URL url = Util.class.getClassLoader().getResource("images/e_icon.png");

        setIconImage(Toolkit.getDefaultToolkit().getImage(url));

        websignerRequest = request;

        websignerResponse = response;

        osName = System.getProperty("os.name");

        certificateType = request.getCertificateType();

        certificateClass = request.getCertificateClass();

        toBeSignedData = request.getTbs();

        signType = request.getSignType();

        System.out.println("signType-->"+signType);

        panNumberDSC = request.getPanNo();

        // Starting state of the outcome; the failure path sets "failed" and cancel or close sets
        // "canceled", while a successful signing leaves it as "start".
        websignerResponse.setFinalaction("start");

        // The look and feel is set before initComponents builds the widgets so they take the
        // Windows style; if that fails it is only logged and the default look is kept.
        if (osName.startsWith("Windows")){
             try {  
                 javax.swing.UIManager.setLookAndFeel(new WindowsLookAndFeel());  
            } catch (Exception ex) {  
                
                  Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);  
            }   
        }

        bg2 = new ImageIcon(getClass().getResource("/images/new_logo.png"));

        // Replacing the content pane must happen before initComponents, which attaches its
        // GroupLayout to getContentPane(); the image is drawn at a fixed negative x offset behind
        // the components.
        setContentPane(new JPanel() {
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                g.drawImage(bg2.getImage(), -240, 0, null);
            }
        });

        initComponents();

        // Modality has to be set before any setVisible(true), so that the later call blocks this
        // constructor until the dialog is hidden; callers can therefore read the response once the
        // constructor returns.
        setModal(true);



        /*
         * Initializes the UI components and Keystore.
         * Loads the certificates to the table view.
         */

        // The data to sign is only displayed here; the field is made non-editable in
        // initComponents, so the user cannot alter what gets signed.
        jTextField1.setText(toBeSignedData);

        url = Util.class.getClassLoader().getResource("images/e_icon.png");

        if (url != null) {

            setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        }




        if (osName.startsWith("Windows")) {

            loader.setVisible(true);

            loader.change("Initiating Signing request....");

            windowsStore = new WindowsStore();

            // A null status means the store could not be opened; a message row is put in the table,
            // the loader is hidden and the constructor returns without ever showing the dialog.
            String initStatus = windowsStore.init(null, null);

            if (initStatus == null) {

                jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));

                loader.setVisible(false);

                return;
            }

            // The request's filters (certificate details, expiry check, issuer name regex, type
            // and class) decide which certificates become rows; row order must match the store's
            // alias list because the Sign handler indexes that list by row.
            TableEntriesBean tableEntries = windowsStore.getTableEntries(websignerRequest.getCertificateDetails(), websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), websignerRequest.getCertificateClass());


            // With no matching aliases the dialog is disposed before it is ever shown and the user
            // is told to plug in the token.
            if (tableEntries != null && tableEntries.getAliases().size() > 0) {

                jTableWindows.setModel(tableEntries.getTableModel());

                java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

                // Centres the packed dialog: for a 1920-pixel-wide screen and a 560-pixel-wide
                // dialog, x = 960 - 280 = 680.
                setLocation(screenSize.width / 2 - this.getWidth() / 2,
                        screenSize.height / 2 - this.getHeight() / 2);

                loader.setVisible(false);

                // Because the dialog is modal this call blocks until the Sign, Cancel or close
                // handler hides it.
                setVisible(true);

            } else {

                dispose();

                loader.setVisible(false);

                JOptionPane.showMessageDialog(Websigner.this, "Sorry! Digital Signature Certificate Missing"
                        + " Please plugin the token & click on process to proceed with signing", "emSigner", JOptionPane.ERROR_MESSAGE);

                return;


            }



        } else {
            // Mac and Linux need a token password before their stores can be read, so the loader
            // is hidden and the password flow in mac() or linux() runs first.
            if (osName.startsWith("Mac")){

                loader.setVisible(false);
                System.out.println("entering to Mac");
                mac();
                // Shown only when the password flow did not end in cancel, declined retry or an
                // empty password.
                if(statuscheck==false){
                    
                    setVisible(true);
                }
            }
            else{
                loader.setVisible(false);
                System.out.println("entering to linux");
                linux();
                if(statuscheck==false){

                    setVisible(true);
                }
            }
        }


    }


    /**
     * Prompts for the token password, opens a new Mac store with it and loads the filtered
     * certificates into the table. A wrong password can be retried, which calls this method again
     * with a fresh store and prompt. Each call overwrites macStore, so the Sign handler uses the
     * store from the last attempt.
     */
    public void mac(){

        keystoreEntry = null;
        macStore = new MACStore();
        PasswordDialog pwd = new PasswordDialog(this, "Enter password if token is inserted");
        pwd.setVisible(true);
        char[] pass = pwd.getPassword();
        int result;

        // Only an OK answer with a non-empty password opens the store; statuscheck is cleared here
        // so that a successful retry undoes a flag set by an earlier attempt.
        if (pwd.getSelectedOption().equalsIgnoreCase("OK")&&pass!=null&&pass.length!=0) {
            statuscheck=false;
            String initStatus = macStore.init(pass);


            // The store reports a bad password through a status containing "load failed"; Yes
            // restarts the whole prompt, No marks the run as stopped.
            if (initStatus != null && initStatus.contains("load failed")) {

                result = JOptionPane.showConfirmDialog(Websigner.this, "Wrong password. Please enter correct password.",
                        "Password Error",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if(result == JOptionPane.YES_OPTION){

                    System.out.println("again calling mac");
                    mac();
                }

                else  if (result == JOptionPane.NO_OPTION){

                    pwd.setVisible(false);
                    pwd.dispose();
                    statuscheck=true;
                    websignerResponse.setFinalaction("canceled");

                }

                return;




            } 
              // A null status is treated as a failed open: a message row replaces the table
              // contents and no entries are loaded.
              if(initStatus == null) {
                System.out.println("Windows Store init failed");

                jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));

                return;
            }



            System.out.println("reaching tableEntries");
            // The same request filters as in the Windows branch select the rows, and row order has
            // to match macStore's alias list.
            TableEntriesBean tableEntries = macStore.getTableEntries(websignerRequest.getCertificateDetails(), websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), websignerRequest.getCertificateClass());

            if (tableEntries != null) {
                jTableWindows.setModel(tableEntries.getTableModel());
            } else {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));
            }


            // Centring is computed from the current dialog size; the dialog itself is shown later
            // by the constructor when statuscheck is still false.
            java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

            setLocation(screenSize.width / 2 - getWidth() / 2,
                    screenSize.height / 2 - getHeight() / 2);

            

        } else if (pwd.getSelectedOption().equalsIgnoreCase("CANCEL")) {

                // Canceling the prompt sets statuscheck so the constructor does not open the
                // signer dialog.
                pwd.setVisible(false);
                statuscheck=true;
                websignerResponse.setFinalaction("canceled");
                JOptionPane.showMessageDialog(Websigner.this, "Password prompt canceled.");

        } else if(pwd.getSelectedOption().equalsIgnoreCase("OK")&&pass.length==0){


                // statuscheck is set before re-prompting; if the next attempt succeeds the
                // recursive call sets it back to false, so the flag reflects the last prompt only.
                pwd.setVisible(false);
                statuscheck=true;
                JOptionPane.showMessageDialog(Websigner.this, "Password cannot be empty.");
                System.out.println("again calling mac");
                mac();

        }


    }

        
    /**
     * Same password flow as mac() but backed by a new LinuxStore; retries and empty-password
     * re-prompts recurse and replace linuxStore each time.
     */
    public void linux(){

        keystoreEntry = null;
        linuxStore = new LinuxStore();
        PasswordDialog pwd = new PasswordDialog(this, "Enter password if token is inserted");
        pwd.setVisible(true);
        char[] pass = pwd.getPassword();
        int result;

        if (pwd.getSelectedOption().equalsIgnoreCase("OK")&&pass!=null&&pass.length!=0) {
            statuscheck=false;
            // The password opens the Linux token store; the returned status text is checked for
            // "load failed" and for null below.
            String initStatus = linuxStore.init(pass);


            // "load failed" means the password was wrong; Yes repeats the prompt, No sets
            // statuscheck so the dialog is not shown.
            if (initStatus != null && initStatus.contains("load failed")) {

                result = JOptionPane.showConfirmDialog(Websigner.this, "Wrong password. Please enter correct password.",
                        "Password Error",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if(result == JOptionPane.YES_OPTION){

                    System.out.println("again calling linux");
                    linux();
                }

                else  if (result == JOptionPane.NO_OPTION){

                    pwd.setVisible(false);
                    pwd.dispose();
                    statuscheck=true;
                    websignerResponse.setFinalaction("canceled");

                }

                return;




            } 
              if(initStatus == null) {
                System.out.println("Windows Store init failed");

                jTableWindows.setModel(Util.getMessageDefaultTableModel("Windows Store init failed", ""));

                return;
            }



            System.out.println("reaching tableEntries");
            // Rows come from linuxStore's filtered aliases, in the order the Sign handler later
            // uses to look up the selected alias.
            TableEntriesBean tableEntries = linuxStore.getTableEntries(websignerRequest.getCertificateDetails(), websignerRequest.isEnableExpiryCheck(), websignerRequest.getRegexFilterIssuerName(), websignerRequest.getCertificateType(), websignerRequest.getCertificateClass());

            if (tableEntries != null) {
                jTableWindows.setModel(tableEntries.getTableModel());
            } else {
                jTableWindows.setModel(Util.getMessageDefaultTableModel("Error", "Could't get the certificate from windows store"));
            }


            java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

            setLocation(screenSize.width / 2 - getWidth() / 2,
                    screenSize.height / 2 - getHeight() / 2);

            

        } else if (pwd.getSelectedOption().equalsIgnoreCase("CANCEL")) {

                pwd.setVisible(false);
                statuscheck=true;
                websignerResponse.setFinalaction("canceled");
                JOptionPane.showMessageDialog(Websigner.this, "Password prompt canceled.");

        } else if(pwd.getSelectedOption().equalsIgnoreCase("OK")&&pass.length==0){


                // An empty password re-prompts; statuscheck stays true unless the recursive
                // attempt succeeds and clears it.
                pwd.setVisible(false);
                statuscheck=true;
                JOptionPane.showMessageDialog(Websigner.this, "Password cannot be empty.");
                System.out.println("again calling linux");
                linux();

        }


    }



    /**
     * Sets the websignerRequest object
     *
     * @param websignerRequest
     */
    public void setWebsignerRequest(WebsignerRequest websignerRequest) {
        this.websignerRequest = websignerRequest;
    }

    /**
     * Sets the websignerResponse object
     *
     * @param websignerResponse
     */

    public void setWebsignerResponse(WebsignerResponse websignerResponse) {
        this.websignerResponse = websignerResponse;
    }

    /**
     * Builds every widget, wires the button, table and window listeners, and lays them out with
     * two GroupLayouts; it must run after the custom content pane is installed.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        viewCertificate = new JButton();
        jButtonSign = new JButton();
        jButtonCancel = new JButton();
        jLabellg = new JLabel();
        jLabel3 = new JLabel();
        jScrollPane3 = new JScrollPane();
        jTableWindows = new JTable();
        jLabel4 = new JLabel();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jTextField1 = new JTextField();

        // Closing is routed entirely through the windowClosing listener, which records "canceled"
        // before disposing.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        setTitle("GST Digital Signature Signer");
        setResizable(false); 

        // closing the window cancels the signing
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });


        viewCertificate.setBackground(new Color(44, 78, 134));
        viewCertificate.setFont(new Font("Calibri", Font.BOLD, 13));// NOI18N
        viewCertificate.setForeground(Color.WHITE);
        viewCertificate.setText("View Certificate");

        viewCertificate.setToolTipText("View Certificate Details");
        viewCertificate.setBorder(null);
        viewCertificate.setContentAreaFilled(false);
        viewCertificate.setCursor(new Cursor(Cursor.HAND_CURSOR));
        viewCertificate.setFocusable(false);
        viewCertificate.setOpaque(true);
        viewCertificate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                viewCertificateActionPerformed(evt);
            }
        });


        jButtonSign.setBackground(new Color(44, 78, 134));
        jButtonSign.setFont(new Font("Calibri", Font.BOLD, 13));// NOI18N
        jButtonSign.setForeground(Color.WHITE);

        jButtonSign.setText("Sign"); 

        jButtonSign.setToolTipText("Click here to enroll");
        jButtonSign.setBorder(null);
        jButtonSign.setContentAreaFilled(false);
        jButtonSign.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButtonSign.setFocusable(false);
        jButtonSign.setOpaque(true);
        jButtonSign.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSignActionPerformed(evt);
            }
        });

        jButtonCancel.setBackground(Color.WHITE);
        jButtonCancel.setFont(new Font("Calibri", Font.BOLD, 13));// NOI18N
        jButtonCancel.setForeground(new Color(51, 51, 51));
        jButtonCancel.setText("Cancel");
        jButtonCancel.setToolTipText("Click here to exit");
        // Cancel is styled as a white button with a two-pixel border in the same blue used to fill
        // the other two buttons.
        jButtonCancel.setBorder(BorderFactory.createLineBorder(new Color(44, 78, 134),2));
        jButtonCancel.setContentAreaFilled(false);
        jButtonCancel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jButtonCancel.setFocusable(false);
        jButtonCancel.setOpaque(true);
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        /****Select certificate JLable*****/



        jLabel3.setFont(new Font("Calibri", Font.BOLD, 12));// NOI18N
        jLabel3.setText("Select Certificate ");

        /***********Select Certicate Table****/

        jTableWindows.setFont(new Font("Calibri", Font.PLAIN, 12));// NOI18N
        jTableWindows.setFocusable(false);
        // Single selection keeps getSelectedRow meaningful, since each row index is used directly
        // as an index into the store's alias list.
        jTableWindows.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTableWindows.getTableHeader().setReorderingAllowed(false);

        jTableWindows.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableWindowsMouseClicked(evt);
            }
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTableWindowsMousePressed(evt);
            }
            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTableWindowsMouseReleased(evt);
            }
        });

        jScrollPane3.setViewportView(jTableWindows);

        jTableWindows.getColumnModel().getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);

        jLabel4.setFont(new Font("Tahoma", Font.PLAIN, 10));// NOI18N
        jLabel4.setForeground(new Color(102, 102, 102));
        jLabel4.setText("Copyright \u00a9 2016. Example Signer Ltd. All Rights Reserved");




        /**************Logo Panel********************/

        jPanel1.setBackground(new Color(0, 0, 153));

        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 14));// NOI18N
        jLabel1.setForeground(Color.WHITE);
        jLabel1.setText("Goods and Services Tax");

        jLabel2.setFont(new Font("Tahoma", Font.BOLD, 14));// NOI18N
        jLabel2.setForeground(Color.WHITE);
        jLabel2.setText("Digital Signature Signer");

        jLabel5.setIcon(new ImageIcon(getClass().getResource("/images/India_Emblem.png")));// NOI18N





        // Header band: emblem and first title on the left, a stretchable gap, then the second
        // title on the right.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel5)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabel2)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jLabel5, GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                .add(jPanel1Layout.createSequentialGroup()
                .add(19, 19, 19)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel1)
                .add(jLabel2))
                .addContainerGap())
        );

        jLabel6.setText("Content To Sign");

        jTextField1.setEditable(false);

        // Main layout stacks the header, the "Content To Sign" label, the data field, the
        // certificate label, the table and a row of Cancel, View Certificate and Sign buttons.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(20, 20, 20)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jLabel6)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(jButtonCancel, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel4)
                            .add(viewCertificate, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
                    .add(layout.createSequentialGroup()
                        .add(jTextField1)
                        .add(30, 30, 30)
                        .add(jLabellg))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(layout.createSequentialGroup()
                                .add(0, 0, Short.MAX_VALUE)
                                .add(jButtonSign, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE))
                            .add(GroupLayout.LEADING, jScrollPane3, GroupLayout.DEFAULT_SIZE, 518, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                .add(jLabel3, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                                .add(0, 0, Short.MAX_VALUE)))
                        .add(0, 30, 30))))
        );
        // Cancel and Sign are forced to the same width; the vertical link below also gives all
        // three buttons one height.
        layout.linkSize(new Component[] {jButtonCancel, jButtonSign}, GroupLayout.HORIZONTAL);
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.TRAILING)
            .add(layout.createSequentialGroup()
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jLabel6)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(jLabellg)
                        .add(206, 206, 206)
                        .add(jLabel4))
                    .add(layout.createSequentialGroup()
                        .add(jTextField1, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                        .add(18, 18, 18)
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jScrollPane3, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jButtonCancel)
                            .add(viewCertificate, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                            .add(jButtonSign, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                        .add(29, 29, 29))))
        );
        layout.linkSize(new Component[] {jButtonCancel, jButtonSign, viewCertificate}, GroupLayout.VERTICAL);
        // pack() fixes the dialog size that the constructor later uses to centre it.
        pack();
    }// </editor-fold>

    /**
     * Gets the signed data according to the user selection.
     *
     * @param evt
     */
    private void jButtonSignActionPerformed(ActionEvent evt) {


        // Resolves the selected row to an alias in the current platform's store, reads the
        // certificate's details, then signs only if the PAN hash matches the certificate's subject
        // serial number. On success it fills the response and hides the dialog, which ends the
        // modal block in the constructor. On PAN mismatch the dialog stays open so another
        // certificate can be chosen.
        int selectedRow;

        String alias = null;


        // This local shadows the field of the same name; only the entry looked up below is used
        // for signing.
        KeystoreEntry keystoreEntry = null;

        if(osName.startsWith("Windows")){   // windows 
            System.out.println("Windows Tab Selected");

            selectedRow = jTableWindows.getSelectedRow();

            // getSelectedRow returns -1 when nothing is selected; both that and a row past the
            // alias list, such as a message-only row, are rejected.
            if (selectedRow >= windowsStore.getAliasesList().size() || selectedRow < 0) {
                System.out.println("Please select a valid certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }


            alias = windowsStore.getAliasesList().get(selectedRow);

            // Each store has its own lookup signature: Windows takes the alias plus a second
            // argument, Mac only the alias, Linux a first argument, the alias and this dialog.
            keystoreEntry = windowsStore.getKeyStoreEntry(alias,null);   



        }

           else if(osName.startsWith("Mac"))   {   
            System.out.println("Mac Tab Selected");

            selectedRow = jTableWindows.getSelectedRow();

            if (selectedRow >= macStore.getAliasesList().size() || selectedRow < 0) {
                System.out.println("Please select a valid certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }


            alias = macStore.getAliasesList().get(selectedRow);

            keystoreEntry = macStore.getKeyStoreEntry(alias);
        
        }

          
      else {  //linux

            System.out.println("Linux tab selected");

            selectedRow = jTableWindows.getSelectedRow();

            if (selectedRow >= linuxStore.getAliasesList().size() || selectedRow < 0) {
                System.out.println("Please select a valid certificate");
                JOptionPane.showMessageDialog(this, "Please select the certificate");
                return;
            }


            alias = linuxStore.getAliasesList().get(selectedRow);

            System.out.println("Alias:: "+alias);

            keystoreEntry = linuxStore.getKeyStoreEntry(null, alias, this);

         }




            // A missing or not-ready entry stops here with the dialog still open, so the user can
            // pick another row.
            if (keystoreEntry == null) {

                JOptionPane.showMessageDialog(this, "Unable to get the Keystore");

                return;
            }



            if (!keystoreEntry.isReady()) {

                JOptionPane.showMessageDialog(this, "Unable to get the Keystore");

                return;
            }



        String commonName = null, serialNumber = null,
                expiryDate = null, issuedDate = null, issuerCommonName = null,
                certificateClass = null,signedDate=null;


        String serialNo = null;

        // Issue and expiry dates are formatted as day, abbreviated month and four-digit year
        // separated by hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat( "dd-MMM-yyyy" );

        if (keystoreEntry != null && keystoreEntry.getCertificate() != null) {

            try {

                X509Certificate cert = keystoreEntry.getCertificate();


                // The subject DN string is parsed again so individual attributes can be read; a
                // missing CN gives a placeholder text instead of null.
                X509Name subjectName = new X509Name(cert.getSubjectDN().getName());

                commonName = subjectName.getValues(X509Name.CN).size() > 0 ? subjectName.getValues(X509Name.CN).get(0).toString()
                        : "Could not be retrieved";
                serialNumber = cert.getSerialNumber().toString();
                issuedDate = sdf.format(cert.getNotBefore()); 
                expiryDate = sdf.format(cert.getNotAfter());

                System.out.println(issuedDate+"subjectName"+expiryDate);

                X509Name issuerX509Name = new X509Name(cert.getIssuerDN().getName());

                issuerCommonName = issuerX509Name.getValues(X509Name.CN).size() > 0 ? issuerX509Name.getValues(X509Name.CN).get(0).toString() : null;

                Principal principal = cert.getSubjectX500Principal();
                X500Name name = new X500Name(principal.getName());
                // The subject's SERIALNUMBER attribute is what the PAN hash is compared with; if
                // it is absent, the exception lands in the catch below and serialNo stays null.
                DerValue derValue = name.findMostSpecificAttribute(X500Name.SERIALNUMBER_OID);

                serialNo = derValue.getAsString();

                // When the certificate has a policies extension, the class comes from the first
                // policy's OID; otherwise it is guessed from the issuer's common name.
                byte[] extvalue = cert.getExtensionValue(X509Extensions.CertificatePolicies.getId());

                if (extvalue != null) {

                    try {
                        // The extension value is DER-wrapped in an OCTET STRING, so it is
                        // unwrapped once before the policy sequence inside can be parsed.
                        DEROctetString oct = (DEROctetString) (new ASN1InputStream(
                                new ByteArrayInputStream(extvalue)).readObject());

                        ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(oct.getOctets())).readObject();

                        int pos = 0;

                        if (seq.size() < pos + 1) {
                            System.out.println("NULL AGAIN");
                        }
                        PolicyInformation pol = PolicyInformation.getInstance(seq.getObjectAt(pos));

                        String id = pol.getPolicyIdentifier().getId();
                        System.out.println("id::" + id);
                        // Only the last character of the OID is used: an OID ending in "2" gives
                        // class "2"; an ending other than 1, 2 or 3 leaves the class null.
                        String tempChar = id.substring(id.length() - 1, id.length());

                        if (tempChar.equals("1")) {
                            certificateClass = "1";
                        }
                        if (tempChar.equals("2")) {
                            certificateClass = "2";
                        }
                        if (tempChar.equals("3")) {
                            certificateClass = "3";
                        }



                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (issuerCommonName.contains("Class 1") || issuerCommonName.contains("Class I")) {
                    certificateClass = "1";
                } else if (issuerCommonName.contains("Class 2") || issuerCommonName.contains("Class II")) {
                    certificateClass = "2";
                } else if (issuerCommonName.contains("Class 3") || issuerCommonName.contains("Class III")) {
                    certificateClass = "3";
                } else {
                    certificateClass = "3";
                }




                System.out.println("certificateClass::" + certificateClass);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (panNumberDSC != null) {

            String panHash = "";

            try {

                // The trimmed PAN is hashed with SHA-256 and hex-encoded, giving 32 bytes as 64
                // hex characters to compare with the certificate's serial number attribute.
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                panHash = HexBin.encode(md.digest(panNumberDSC.trim().getBytes()));
                System.out.println("serial no:" + serialNo);
                System.out.println("pan hash:" + panHash);
                System.out.println("panNumberDSC:" + panNumberDSC);

                // Both sides are trimmed and lowercased, so the comparison ignores case and
                // surrounding spaces; the equalsIgnoreCase test repeats the same check.
                if (MessageDigest.isEqual(serialNo.trim().toLowerCase().getBytes(), panHash.trim().toLowerCase().getBytes())
                        && serialNo.trim().equalsIgnoreCase(panHash.trim())) {


                    // Sign type "1" uses PKCS7Generator_1.generator(); type "3" uses
                    // PKCS7Generator.calculateSignature(), and the signing time is then read back
                    // from the resulting Base64.
                    if (signType.equals("1")) {
                        PKCS7Generator_1 pKCS7Generator = new PKCS7Generator_1(alias, toBeSignedData, keystoreEntry);
                        pkcs7Base64Encoded = pKCS7Generator.generator();

                        signedDate = getSignatureDetail(pkcs7Base64Encoded);

                    } else if (signType.equals("3")) {

                        // Data containing "##" is split and the first two pieces are signed
                        // separately, so "a##b" yields sig(a) + "##" + sig(b); any further pieces
                        // are not signed.
                        if (toBeSignedData.contains("##")) {
                            String signedData = "";
                            String[] tbsData = toBeSignedData.split("##");
                            for (int i = 0; i < 2; i++) {
                                PKCS7Generator pKCS7Generator = new PKCS7Generator(alias, tbsData[i], keystoreEntry);
                                if (i == 0) {
                                    signedData = signedData + pKCS7Generator.calculateSignature() + "##";
                                }
                                if (i == 1) {
                                    signedData = signedData + pKCS7Generator.calculateSignature();
                                }
                            }
                            pkcs7Base64Encoded = signedData;

                            String[] dateData = pkcs7Base64Encoded.split("##");
                            // The signing time reported is taken from the first of the two
                            // signatures only.
                            signedDate = getSignatureDetail(dateData[0]);

                        } else {
                            PKCS7Generator pKCS7Generator = new PKCS7Generator(alias, toBeSignedData, keystoreEntry);
                            pkcs7Base64Encoded = pKCS7Generator.calculateSignature();

                            signedDate = getSignatureDetail(pkcs7Base64Encoded);

                        }
                    }

                } else {
                    // A mismatch returns with the dialog still visible, so the modal wait
                    // continues and the user can choose another certificate.
                    System.out.println("PAN HASH Doesn't match");
                    JOptionPane.showMessageDialog(this, "PAN No verification failed, Please select the valid certificate to sign.");
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }




        // An empty result marks the response "failed", hides the dialog to end the modal wait, and
        // resets the field to "".
        if (pkcs7Base64Encoded == null || pkcs7Base64Encoded.trim().length() == 0) {
            JOptionPane.showMessageDialog(this, "Signature Cancelled/Failed");
            websignerResponse.setFinalaction("failed");
            setVisible(false);
            pkcs7Base64Encoded = "";
            return;
        }



        if (websignerResponse == null) {
            System.out.println("WebsignerRespnose is null");
            JOptionPane.showMessageDialog(this, "WebsignerRespnose is null");
            return;
        }

        if (pkcs7Base64Encoded != null) {

            System.out.println("Signature : " + pkcs7Base64Encoded);

            // On success the signature and certificate details are copied into the response; the
            // final action is not changed here.
            websignerResponse.setSignature(pkcs7Base64Encoded);
            websignerResponse.setCommonName(commonName);
            websignerResponse.setSerialNumber(serialNumber);
            websignerResponse.setIssuerCommonName(issuerCommonName);
            websignerResponse.setIssuedDate(issuedDate);
            websignerResponse.setExpiryDate(expiryDate);
            websignerResponse.setCertificateClass(certificateClass);
            websignerResponse.setSignedDate(signedDate);
            
            

        }


        // Hiding the modal dialog returns control to the constructor's blocked setVisible(true)
        // call.
        setVisible(false);


    }


    /**
     * Decodes the Base64 PKCS#7, takes the first signer's authenticated SigningTime attribute and
     * returns its string form without the first and last characters. Any failure is caught and
     * printed, so the method returns "" instead of throwing, despite its throws clause.
     */
    public String getSignatureDetail(String signedData) throws CertificateException, IOException, CMSException, NoSuchAlgorithmException, NoSuchProviderException {

        String date = "";

        try {
            System.out.println("aaaaaaaaaaaa");
            byte[] decdata = Base64.decodeBase64(signedData);

            PKCS7 pkcs = new PKCS7(decdata);

            SignerInfo[] signerInfos = pkcs.getSignerInfos();
            // Only signerInfos[0] is read, so for a multi-signer structure the time of the first
            // signer is reported.
            date = signerInfos[0].getAuthenticatedAttributes().getAttribute("SigningTime").toString();

            date = date.substring(1, date.length() - 1);
            System.out.println("date " + date);

        } catch (Exception ex) {
            System.out.println("error " + ex.getLocalizedMessage());
        }

        return date;
    }


    /**
     * Asks for confirmation and cancels the signing when the user clicks the cancel button.
     *@param evt
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {

     

        // Cancel asks for confirmation; declining leaves the dialog open and the response
        // untouched.
        int result=JOptionPane.showConfirmDialog(this, "Do you want to exit from Web Signer?","Cancel",JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE  );

        if(result == JOptionPane.YES_OPTION){

        System.out.println("wsin resp-->"+ websignerResponse);

        if (websignerResponse == null) {
            System.out.println("WebsignerRespnose is null");
            return;
        }

        // The response is marked "canceled" and the dialog closed only when the response carries
        // an applet; otherwise the dialog stays open.
        if (websignerResponse.getApplet() != null) {

            websignerResponse.setFinalaction("canceled");

            setVisible(false);

            dispose(); //yes canceled permanently
            
        }
 
       }



    }

    /**
     * File chooser filter for PKCS#12 files: only the all-lowercase and all-uppercase .p12 and
     * .pfx endings match, and directories are accepted so the user can browse into them.
     */
    private static class P12Filter extends FileFilter {

        @Override
        public boolean accept(File f) {
            return f.getName().endsWith(".p12")
                    || f.getName().endsWith(".P12")
                    || f.getName().endsWith(".pfx")
                    || f.getName().endsWith(".PFX")
                    || f.isDirectory();
        }

        @Override
        public String getDescription() {
            return "P12/PFX Files";
        }
    }
    
    /**
     * Looks up the selected row in the alias list of this system's store and opens the certificate
     * viewer for that alias; a null certificate returns silently.
     */
    private void viewCertificateActionPerformed(ActionEvent evt) {

    String alias = null;

    int selectedRow = jTableWindows.getSelectedRow();

    CertificateStore store = osName.startsWith("Windows") ? windowsStore : osName.startsWith("Mac") ? macStore : linuxStore;

    if (selectedRow >= store.getAliasesList().size() || selectedRow < 0) {
    System.out.println("Please select a certificate");
    JOptionPane.showMessageDialog(this, "Please select the certificate");
    return;
    }

    alias = store.getAliasesList().get(selectedRow);

    Certificate certificate = null;

    try {

    certificate = store.getCertificate(alias);

    if (certificate == null) {
   
    return;
    
    }

    X509Certificate x509Certificate = (X509Certificate) certificate;

    // The viewer is created without an owner window and is hidden, not disposed, when its window
    // is closed.
    certViewer = new CertViewer(null, x509Certificate);

    certViewer.addWindowListener(new WindowAdapter() {
    @Override
    public void windowClosing(WindowEvent e) {
    certViewer.setVisible(false);
    }
    });
    certViewer.setVisible(true);
    } catch (Exception ex) {
    Logger.getLogger(Websigner.class.getName()).log(Level.SEVERE, null, ex);
    }

    }
    
    
    
    /**
     * These mouse handlers are wired to the table in initComponents but do nothing, so row
     * selection is left to JTable's own handling.
     */
    private void jTableWindowsMouseReleased(MouseEvent evt) {
        }

    private void jTableWindowsMousePressed(MouseEvent evt) {
    }

    private void jTableWindowsMouseClicked(MouseEvent evt) {

    }

    /**
     * Runs when the window's close button is used, because the default close operation does
     * nothing; it records "canceled" and disposes, which also ends the modal wait.
     */
    private void formWindowClosing(WindowEvent evt) {
        websignerResponse.setFinalaction("canceled");
        setVisible(false);
        dispose(); //yes canceled permanently
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        // Standalone start on the event thread: reads a local file as the data to sign and opens
        // the signer with a response built from a null argument.
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {

                String data = "";

                try {

                    FileInputStream fis = new FileInputStream(new File("E:/100KB.txt"));

                    // The buffer is sized from available(), and the whole file is read in one
                    // call; on any read error the data stays "".
                    byte[] content = new byte[fis.available()];

                    fis.read(content);

                    fis.close();

                    data = new String(content);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The constructor itself shows the modal dialog, so by the time this extra
                // setVisible(true) runs the signing flow has already finished.
                new Websigner(new WebsignerRequest(data), new WebsignerResponse(null), new PKCS7Loader()).setVisible(true);
            }
        });
    }

    /**
     * Created in initComponents; jTableWindows is the one certificate table used on every
     * platform.
     */
    private JButton jButtonCancel;
    private JButton jButtonSign;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;

    private JLabel jLabel5;
    private JLabel jLabel6;

    private JLabel jLabellg;
    private JPanel jPanel1;
    private JScrollPane jScrollPane3;
    private JTable jTableWindows;
    private JTextField jTextField1;
    private JButton viewCertificate;

   
}
