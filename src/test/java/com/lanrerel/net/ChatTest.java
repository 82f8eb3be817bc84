/*
 * Runs a ChatServer on a free port and checks that lines pass between clients. Two tests use JChat
 * windows, one uses raw sockets to see the exact lines sent, and one uses a JChat that has no
 * nickname or no server. The chat port setting is pointed at the test server before each test and
 * restored afterwards. waitFor polls because the server and the clients work on their own threads.
 */
package com.lanrerel.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lanrerel.util.Settings;
import com.lanrerel.util.logging.Logger;
import com.lanrerel.util.logging.StringBufferLog;

class ChatTest {

    ChatServer server;
    StringBuffer log = new StringBuffer();
    String port;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which getPort reports; the server's log goes
        // into the shared buffer.
        server = new ChatServer(0, new Logger(new StringBufferLog(log)));
        server.start();
        // The old setting is kept so stopServer can put it back for other tests.
        port = Settings.getProperty("com.lanrerel.net.chat.port");
        Settings.getProperties().setProperty("com.lanrerel.net.chat.port", "" + server.getPort());
    }

    @AfterEach
    void stopServer() throws Exception {
        server.serverSocket.close();
        Settings.getProperties().setProperty("com.lanrerel.net.chat.port", port);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 milliseconds for up to about ten seconds, then asserts the condition once
        // more so that a timeout fails the test.
        for (int i = 0; i < 1000 && !condition.call(); i++) Thread.sleep(10);
        assertTrue(condition.call());
    }

    static String textOf(JChat chat) throws Exception {
        String[] text = new String[1];
        // The conversation area is a Swing component, so its text is read on the event thread and
        // handed out through a one-element array.
        SwingUtilities.invokeAndWait(() -> text[0] = chat.conversation.getText());
        return text[0];
    }

    @Test
    void twoClientsExchangeLinesThroughTheServer() throws Exception {
        JChat anna = new JChat();
        JChat bob = new JChat();
        try {
            anna.connect("anna");
            // Waiting until the first client is listed makes sure it is there to receive the
            // second client's joining.
            waitFor(() -> server.clients.size() == 1);
            bob.connect("bob");
            waitFor(() -> textOf(anna).contains("bob joined"));
            anna.send("hello bob");
            waitFor(() -> textOf(bob).contains("anna: hello bob"));
            bob.send("hi anna");
            waitFor(() -> textOf(anna).contains("bob: hi anna"));
            // The first client's own line appears exactly once, even though the server does not
            // echo a line back to its sender, as the socket test shows.
            assertEquals("bob joined\nanna: hello bob\nbob: hi anna\n", textOf(anna));
            assertTrue(log.toString().contains("anna: hello bob"));
        } finally {
            anna.dispose();
            bob.dispose();
        }
    }

    @Test
    void linesGoToEveryOtherClientAndLeavingIsAnnounced() throws Exception {
        try (Socket a = new Socket("localhost", server.getPort());
             Socket b = new Socket("localhost", server.getPort());
             Socket c = new Socket("localhost", server.getPort())) {
            for (Socket s : new Socket[] {a, b, c}) s.setSoTimeout(10000);
            PrintWriter outA = new PrintWriter(a.getOutputStream(), true);
            BufferedReader inA = new BufferedReader(new InputStreamReader(a.getInputStream()));
            BufferedReader inB = new BufferedReader(new InputStreamReader(b.getInputStream()));
            BufferedReader inC = new BufferedReader(new InputStreamReader(c.getInputStream()));
            // A client's first line is its nickname.
            outA.println("a");
            waitFor(() -> server.clients.size() == 1);
            new PrintWriter(b.getOutputStream(), true).println("b");
            // a client is listed before its joining is sent, so c joins once a has read b's
            assertEquals("b joined", inA.readLine());
            new PrintWriter(c.getOutputStream(), true).println("c");
            assertEquals("c joined", inA.readLine());
            assertEquals("c joined", inB.readLine());
            outA.println("to all");
            assertEquals("a: to all", inB.readLine());
            assertEquals("a: to all", inC.readLine());
            // Closing one socket makes the server announce its leaving to the two remaining
            // clients.
            b.close();
            // the sender never gets its own line back: its next line is the leaving
            assertEquals("b left", inA.readLine());
            assertEquals("b left", inC.readLine());
        }
    }

    @Test
    void clientWithoutServerOrNicknameStaysUnconnected() throws Exception {
        JChat chat = new JChat();
        try {
            // An empty nickname is refused, and no socket is opened.
            chat.connect("");
            assertNull(chat.socket);
            // The port is free once this socket closes, so the client's connect finds no server
            // there and the input field stays disabled.
            try (ServerSocket s = new ServerSocket(0)) {
                Settings.getProperties().setProperty("com.lanrerel.net.chat.port", "" + s.getLocalPort());
            }
            chat.connect("anna");
            assertNull(chat.out);
            assertFalse(chat.inputField.isEnabled());
            // Sending while unconnected adds nothing to the conversation.
            chat.send("lost");
            assertEquals("", textOf(chat));
        } finally {
            chat.dispose();
        }
    }
}
