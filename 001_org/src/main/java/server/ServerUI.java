package server;

import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Console window of the signing service: shows what the service does. Creating it starts the
 * service on the first port of ChatServer's list.
 */
public class ServerUI extends JFrame {

    private final JTextArea log = new JTextArea(15, 60);

    public ServerUI() {
        super("emSigner");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        log.setEditable(false);
        add(new JScrollPane(log));
        pack();
        restartServer(ChatServer.ports[0]);
    }

    /**
     * Shows a line in the console.
     */
    public void println(String line) {
        log.append(line + "\n");
    }

    /**
     * Starts a new service on the given port.
     */
    public void restartServer(int port) {
        try {
            ChatServer server = new ChatServer(port, this);
            // A request's worker waits on the signer dialog and answers no ping meanwhile, so the
            // lost-connection check would drop the page before its reply.
            server.setConnectionLostTimeout(0);
            server.start();
        } catch (UnknownHostException ex) {
            println(ex.toString());
        }
    }
}
