package com.lanrerel.net.mail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanrerel.util.gui.Gui;

import java.awt.Window;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts GreenMail (SMTP and POP3 on free loopback ports) for each test and points the JavaMail
 * system properties, on which every EmailAccount session builds, at it. Also finds the dialogs a
 * window opens, to read and answer them.
 */
abstract class MailServerTestBase {
  GreenMail server;

  @BeforeEach
  void startServer() throws Exception {
    int smtp = freePort(), pop3 = freePort();
    server = new GreenMail(new ServerSetup[]{
        new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
        new ServerSetup(pop3, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
    server.start();
    server.setUser("alice@localhost", "alice", "secret");
    server.setUser("bob@localhost", "bob", "secret");
    System.setProperty("mail.smtp.port", "" + smtp);
    System.setProperty("mail.pop3.port", "" + pop3);
  }

  @AfterEach
  void stopServer() {
    server.stop();
    for (Window w : Window.getWindows()) {
      w.dispose();
    }
  }

  static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  static EmailAccount alice() throws Exception {
    return new EmailAccount("127.0.0.1", "127.0.0.1", "alice", "secret",
                            "alice@localhost", false);
  }

  /**
   * Clicks the button on the event thread without waiting, since it may open a modal dialog.
   */
  static void clickLater(final JButton button) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        button.doClick();
      }
    });
  }

  /**
   * Runs the code on the event thread and returns its result; windows are built and changed
   * there, so a log entry appended on the event thread cannot meet a layout on another thread.
   */
  static <T> T onEdt(final Callable<T> code) throws Exception {
    final AtomicReference<T> result = new AtomicReference<T>();
    final AtomicReference<Exception> error = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          result.set(code.call());
        } catch (Exception ex) {
          error.set(ex);
        }
      }
    });
    if (error.get() != null) {
      throw error.get();
    }
    return result.get();
  }

  /**
   * Waits for a confirm dialog and answers it with Yes.
   */
  static void answerYes() throws Exception {
    final JOptionPane pane = Gui.find(Gui.waitForDialog(), JOptionPane.class);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        pane.setValue(JOptionPane.YES_OPTION);
      }
    });
  }
}
