/*
 * Drives the running service end to end over one WebSocket client, as a web page would, and
 * answers the signer's Swing dialogs through Gui. start sets up the token and the server once.
 * Every test then sends text frames on the shared client and reads the answers from the replies
 * queue, which onMessage fills. Tests run in name order, so the "a" test can see the status frame
 * the server sends on connect before any other test clears the queue.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import emascertviewer.CertViewer;
import norvonix.sign.Gui;
import norvonix.sign.TestToken;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;

/**
 * The service's jobs, as a web page sees them: the service is started by ChatServer.main while
 * its first port is taken, the dialogs on the SoftHSM2 token are answered as a user would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatServerTest {

    /**
     * Filled on the client's own thread. Each request test clears it first, so a leftover frame
     * from an earlier test is not read as its answer.
     */
    static final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

    static WebSocketClient client;

    @BeforeClass
    public static void start() throws Exception {
        TestToken.create();
        // A run just before leaves the next port in TIME_WAIT, and the server binds without SO_REUSEADDR.
        for (int i = 0; i < 90 && !free(ChatServer.ports[1]); i++) {
            Thread.sleep(1000);
        }
        // The first port is held only while main runs and for two seconds after, so the server
        // must settle on another port. Closing the socket afterwards frees the first port again.
        try (ServerSocket taken = new ServerSocket(ChatServer.ports[0])) {
            ChatServer.main(new String[0]);
            Thread.sleep(2000);
        }
        // The client connects to port 8080 directly, and the first test expects the server to
        // report that same port.
        client = new WebSocketClient(new URI("ws://localhost:8080")) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
                replies.add(message);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception ex) {
                ex.printStackTrace();
            }
        };
        // A web page sends no pings of its own.
        client.setConnectionLostTimeout(0);
        // connectBlocking waits for the handshake and returns false when it fails, which stops the
        // whole class here.
        assertTrue(client.connectBlocking());
    }

    static boolean free(int port) {
        // Probes with address reuse turned off, so a port still in TIME_WAIT counts as taken, just
        // as it would for the server.
        try (ServerSocket socket = new ServerSocket()) {
            socket.setReuseAddress(false);
            socket.bind(new InetSocketAddress(port));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static String reply() throws InterruptedException {
        // Returns null after 30 seconds without a frame, so a missing answer fails the assertion
        // that follows instead of hanging.
        return replies.poll(30, TimeUnit.SECONDS);
    }

    static void request(String tobesigned, String signtype, boolean expirycheck) {
        // Sends one key=value pair per line. The certificate filters are sent empty, and panNo is
        // the token's PAN.
        client.send("action=sign\ntobesigned=" + tobesigned + "\npanNo=" + TestToken.PAN + "\nsigntype=" + signtype
                + "\ncerttype=\ncertclass=\nexpirycheck=" + expirycheck + "\ncertdetails=\n");
    }

    static void assertSigned(String signature, String data) throws Exception {
        // Checks the signature against the UTF-8 bytes of data and requires exactly one signer
        // with a signed SigningTime attribute.
        SignerInfo[] signers = new PKCS7(Base64.getDecoder().decode(signature)).verify(data.getBytes("UTF-8"));
        assertEquals(1, signers.length);
        assertTrue(signers[0].getAuthenticatedAttributes().getAttribute("SigningTime") != null);
    }

    @Test
    public void aConnectOnTakenFirstPortGetsStatusFromTheNextPort() throws Exception {
        assertEquals("status = success\nport = 8080\nversion = 1.2", reply());
    }

    @Test
    public void emptyMessageIsRejected() throws Exception {
        replies.clear();
        client.send("");
        assertEquals("error - request is null", reply());
    }

    @Test
    public void signType1AfterAnEmptyPasswordAndTwoMinutesAtThePrompt() throws Exception {
        replies.clear();
        request("hello", "1", true);
        // The password prompt stays open for 130 seconds before it is answered, so the reply must
        // still arrive over the same connection after more than two minutes.
        Thread.sleep(130000);
        Gui.password("");
        Gui.click(Gui.dialog("Password cannot be empty."), "OK");
        Gui.password(TestToken.PIN);
        Gui.sign("Test Signer");
        // The reply is split into lines. The asserted indexes 0, 2, 6 and 7 fix where the
        // signature, CommonName, CertClass and SigningTime lines stand.
        String[] lines = reply().split("\n");
        assertTrue(lines[0].startsWith("signature= "));
        assertSigned(lines[0].substring("signature= ".length()), "hello");
        assertEquals("CommonName= Test Signer", lines[2]);
        assertEquals("CertClass= 3", lines[6]);
        assertTrue(lines[7].startsWith("SigningTime= SigningTime: "));
    }

    @Test
    public void signType3SignsEachPartAfterAWrongPassword() throws Exception {
        replies.clear();
        request("a##b", "3", true);
        Gui.password("bad");
        Gui.click(Gui.dialog("Wrong password"), "Yes");
        Gui.password(TestToken.PIN);
        Gui.sign("Test Signer");
        // For sign type 3, the first line holds one signature per "##" part of the data, in the
        // same order. So "a##b" gives two signatures, checked against "a" and "b".
        String[] signatures = reply().split("\n")[0].substring("signature= ".length()).split("##");
        assertEquals(2, signatures.length);
        assertSigned(signatures[0], "a");
        assertSigned(signatures[1], "b");
    }

    @Test
    public void panMismatchKeepsTheDialogToViewTheCertificateOrCancel() throws Exception {
        replies.clear();
        request("hello", "1", false);
        Gui.password(TestToken.PIN);
        // The signer dialog is kept so the test can check that the PAN error leaves it open.
        JDialog signer = Gui.sign("Old Signer");
        Gui.click(Gui.dialog("PAN No verification failed"), "OK");
        Thread.sleep(500);
        assertTrue(signer.isShowing());
        Gui.click(signer, "View Certificate");
        Window viewer = null;
        // Polls every 100 ms, up to 300 times (30 seconds in all), for a showing CertViewer opened
        // by the button.
        for (int i = 0; i < 300 && viewer == null; i++) {
            Thread.sleep(100);
            viewer = Arrays.stream(Window.getWindows()).filter(w -> w instanceof CertViewer && w.isShowing()).findFirst().orElse(null);
        }
        assertNotNull(viewer);
        // Disposes the viewer on the event thread before the signer dialog is used again.
        SwingUtilities.invokeAndWait(viewer::dispose);
        Gui.click(signer, "Cancel");
        Gui.click(Gui.dialog("Do you want to exit"), "Yes");
        assertEquals("signing canceled", reply());
    }

    @Test
    public void unknownSignTypeFails() throws Exception {
        replies.clear();
        // Sign type 2 still goes through the password and the certificate choice. The failure
        // shows only after a certificate is picked.
        request("hello", "2", true);
        Gui.password(TestToken.PIN);
        Gui.sign("Test Signer");
        Gui.click(Gui.dialog("Signature Cancelled/Failed"), "OK");
        assertEquals("signing failed", reply());
    }

    @Test
    public void cancelledPasswordPromptOrDeclinedRetrySaysCanceled() throws Exception {
        replies.clear();
        request("hello", "1", true);
        Gui.click(Gui.dialog("Token Password"), "Cancel");
        Gui.click(Gui.dialog("Password prompt canceled."), "OK");
        assertEquals("signing canceled", reply());
        // The second request runs on the same connection right after the first was canceled.
        request("hello", "1", true);
        Gui.password("bad");
        Gui.click(Gui.dialog("Wrong password"), "No");
        assertEquals("signing canceled", reply());
    }
}
