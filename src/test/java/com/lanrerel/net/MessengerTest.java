/*
 * Checks JMessenger, where each instance listens on its own server socket and sends a message by
 * connecting to another instance's port. One test exchanges a message and its answer between two
 * messengers; the other sends to a port where nothing listens.
 */
package com.lanrerel.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.ServerSocket;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MessengerTest {

    static String textOf(JMessenger m) throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> text[0] = m.messages.getText());
        return text[0];
    }

    @Test
    void twoMessengersExchangeAMessageAndItsAnswer() throws Exception {
        JMessenger anna = new JMessenger();
        JMessenger bob = new JMessenger();
        int annaPort = anna.serverSocket.getLocalPort(), bobPort = bob.serverSocket.getLocalPort();
        try {
            anna.send("localhost", bobPort, "hello\nbob");
            // The receiver shows the sender's listening port, not the port its outgoing connection
            // used, followed by the multi-line text.
            String from = "from 127.0.0.1:" + annaPort + "> hello\nbob";
            ChatTest.waitFor(() -> textOf(bob).contains(from));
            // the message names anna's own port, so bob can answer there
            bob.send("localhost", annaPort, "hi");
            ChatTest.waitFor(() -> textOf(anna).contains("from 127.0.0.1:" + bobPort + "> hi"));
            assertEquals("to localhost:" + bobPort + "> hello\nbob\n"
                + "from 127.0.0.1:" + bobPort + "> hi\n", textOf(anna));
        } finally {
            anna.dispose();
            bob.dispose();
        }
    }

    @Test
    void sendingToAPortWithoutMessengerFailsAndShowsNothing() throws Exception {
        JMessenger anna = new JMessenger();
        int closed;
        // The port is closed again before sending, so nothing listens there and the send throws;
        // nothing is shown, because the message never went out.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        try {
            assertThrows(IOException.class, () -> anna.send("localhost", closed, "lost"));
            assertEquals("", textOf(anna));
        } finally {
            anna.dispose();
        }
    }
}
