/*
 * Drives the mail windows against the GreenMail server that the base class starts, building and
 * changing most windows on the event thread through onEdt and answering the dialogs they open from
 * the test thread. The tests cover the client and compose form, the account form and account
 * table, the watcher window and the newsletter manager with its address replacements and table
 * import. Sending, refreshing the inbox, the watcher's run and the newsletter send are each
 * expected to end in a SecurityException or a logged "no valid license". A received count of zero
 * on the server then shows that no message went out.
 */
package com.lanrerel.net.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrerel.io.FileTableModel;
import com.lanrerel.util.gui.Gui;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailWindowsTest extends MailServerTestBase {
  /**
   * JUnit gives each test a new folder for its attachment, accounts, log and recipient files, and
   * deletes it afterwards.
   */
  @TempDir
  Path dir;

  @Test
  void clientComposeAndRefreshEndAtTheLicenceRefusal() throws Exception {
    JEmailClient client = onEdt(() -> new JEmailClient(alice()));
    JEmailForm form = onEdt(() -> new JEmailForm());
    // Two comma-separated recipients, so extractEmail has to split the field into more than one
    // address.
    form.toField.setText("bob@localhost, alice@localhost");
    form.subjectField.setText("hello");
    // The next assertion expects this tagged text to make extractEmail pick the text/html type.
    form.messageField.setText("<b>hi</b>");
    Email email = form.extractEmail();
    assertEquals("text/html", email.getType());
    // Both the send and the inbox refresh throw before any mail reaches the server, which the zero
    // count below confirms.
    assertThrows(SecurityException.class, () -> client.getEmailAccount().send(email));
    assertThrows(SecurityException.class, client::refreshInbox);
    assertEquals(0, server.getReceivedMessages().length);
  }

  @Test
  void clientRefreshChangesTableAndButtonOnTheEventThread() throws Exception {
    JEmailClient client = onEdt(() -> new JEmailClient(alice()));
    // A Vector, because the listeners add to it on the event thread while the test thread reads it
    // afterwards.
    List<Boolean> onEventThread = new Vector<Boolean>();
    client.inbox.getMessageTableModel().addTableModelListener(
        e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
    client.refreshButton.addPropertyChangeListener("enabled",
        e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
    // refreshInbox is called from the test thread, so any change it makes to the table or the
    // button has to be passed on to the event thread.
    assertThrows(SecurityException.class, client::refreshInbox);
    // Runs an empty task on the event thread and waits for it, so every update queued earlier by
    // refreshInbox has run before the list is checked.
    onEdt(() -> null);
    // Exactly two notifications, both on the event thread; a change made directly on the test
    // thread would add false, and a dropped one would shorten the list.
    assertEquals(Arrays.asList(true, true), onEventThread);
  }

  @Test
  void composeWindowStaysOpenWhenTheSendFails() throws Exception {
    JEmailClient client = onEdt(() -> new JEmailClient(alice()));
    JToolBar tools = Gui.find(client.getContentPane(), JToolBar.class);
    // The first toolbar button is expected to open the compose window.
    onEdt(() -> { ((JButton) tools.getComponent(0)).doClick(); return null; });
    JFrame compose = null;
    for (Window w : Window.getWindows()) {
      // Window.getWindows also lists hidden and disposed windows, so only a showing one that holds
      // a JEmailForm counts as the compose frame.
      if (w.isShowing() && Gui.find(w, JEmailForm.class) != null) compose = (JFrame) w;
    }
    // Copied into a final local so the lambdas below can use it.
    JFrame frame = compose;
    JEmailForm form = Gui.find(frame, JEmailForm.class);
    onEdt(() -> {
      form.toField.setText("bob@localhost");
      form.messageField.setText("typed text");
      // The attachment file does not exist, which makes the send fail.
      form.attachField.setFile(dir.resolve("missing.txt").toFile());
      return null;
    });
    // Clicked later because the failing send opens a modal error dialog, and waiting inside the
    // click would block the test thread.
    clickLater(Gui.find(Gui.find(frame, JToolBar.class), JButton.class));
    JDialog error = Gui.waitForDialog();
    onEdt(() -> { error.dispose(); return null; });
    // The frame is still displayable, so the failed send did not dispose it, and the typed text is
    // kept.
    assertTrue(onEdt(frame::isDisplayable));
    assertEquals("typed text", form.messageField.getText());
  }

  @Test
  void accountFormUpdatesTheAccountOnlyWithAValidFrom() throws Exception {
    EmailAccount account = alice();
    JEmailAccountForm form = new JEmailAccountForm(account);
    form.smtpField.setText("smtp.example");
    form.passwordField.setText("new");
    form.authenticationField.setSelected(true);
    // With a valid From address, every edited field is copied into the account.
    form.updateEmailAccount();
    assertEquals("smtp.example", account.getSmtpServer());
    assertEquals("new", account.getPassword());
    assertTrue(account.getAuthentication());

    form.fromField.setText("no address@");
    form.pop3Field.setText("pop.example");
    // An address that cannot be parsed makes the update throw AddressException.
    assertThrows(AddressException.class, form::updateEmailAccount);
    // The POP3 change made before the failing update is not applied either, so the test expects
    // the From address to be checked before any field is copied.
    assertEquals("127.0.0.1", account.getPop3Server());
    assertEquals("alice@localhost", account.getFrom());
  }

  @Test
  void watcherRunLogsTheLicenceRefusal() throws Exception {
    File accounts = dir.resolve("accounts.txt").toFile();
    // The watcher reads its accounts from this file, named below by emailAccountsFileName.
    EmailAccount.saveAccountsToFile(new EmailAccount[]{alice()}, accounts);
    Properties props = new Properties();
    props.setProperty("emailAccountsFileName", accounts.getPath());
    props.setProperty("logFileName", dir.resolve("watcher.log").toString());
    props.setProperty("adminEmail", "bob@localhost");
    props.setProperty("subject", "report");
    JEmailWatcher watcher = onEdt(() -> new JEmailWatcher(props));
    assertEquals(1, watcher.getEmailAccountTableModel().getEmailAccounts().length);

    // The first click starts the watcher and sets running; the second click below stops it.
    onEdt(() -> { watcher.enableButton.doClick(); return null; });
    assertTrue(watcher.running);
    // Polls for at most 100 × 50 ms = 5 s until the run has logged that it aborted.
    for (int i = 0; i < 100 && !watcher.logArea.getText().contains("aborted"); i++) {
      Thread.sleep(50);
    }
    onEdt(() -> { watcher.enableButton.doClick(); return null; });
    String log = watcher.logArea.getText();
    assertTrue(log.contains("no valid license"), log);
    assertTrue(log.contains("test aborted"), log);
    // The same refusal also goes to the log file named by logFileName.
    assertTrue(new String(Files.readAllBytes(dir.resolve("watcher.log"))).contains("no valid license"));
    assertEquals(0, server.getReceivedMessages().length);
  }

  @Test
  void watcherAppliesEditedNetworkProperties() throws Exception {
    JEmailWatcher watcher = onEdt(() -> new JEmailWatcher(new Properties()));
    // The area lists mail.smtp.port, which the base class set, but not java.home, so it does not
    // show every system property.
    assertTrue(watcher.netPropsArea.getText().contains("mail.smtp.port="));
    assertFalse(watcher.netPropsArea.getText().contains("java.home"));
    onEdt(() -> {
      watcher.netPropsArea.setText("mail.smtp.connectiontimeout=4321\n");
      // The refresh button writes the edited lines back as system properties.
      watcher.propsRefreshButton.doClick();
      return null;
    });
    assertEquals("4321", System.getProperty("mail.smtp.connectiontimeout"));
    // Cleared so that later tests keep the default connection timeout.
    System.clearProperty("mail.smtp.connectiontimeout");
  }

  @Test
  void accountTableDeletesAndMovesSelectedRowsUnlessReadOnly() throws Exception {
    EmailAccountTableModel model = new EmailAccountTableModel();
    JEmailAccountTable table = new JEmailAccountTable(model);
    // Three separate account objects, so the order assertions can follow each one through the
    // moves.
    EmailAccount a = alice(), b = alice(), c = alice();
    model.addEmailAccount(a);
    model.addEmailAccount(b);
    model.addEmailAccount(c);
    // Selects c; the moves keep the selection on the moved row, so later calls act on c again.
    table.setRowSelectionInterval(2, 2);
    // Moving row 2 up gives [a, c, b].
    table.moveUp();
    assertEquals(c, model.getEmailAccounts()[1]);
    // The first call gives [c, a, b]; the second, at the top, leaves the order unchanged.
    table.moveUp();
    table.moveUp();
    assertEquals(c, model.getEmailAccounts()[0]);
    // Moving c down again gives [a, c, b].
    table.moveDown();
    assertEquals(a, model.getEmailAccounts()[0]);
    table.setReadOnly(true);
    // In read-only mode, deleting leaves all three rows in place.
    table.deleteSelectedRows();
    assertEquals(3, model.getRowCount());
    table.setReadOnly(false);
    table.setRowSelectionInterval(1, 2);
    // Deleting rows 1 and 2 removes c and b, which leaves only a.
    table.deleteSelectedRows();
    assertEquals(1, model.getRowCount());
    assertEquals(a, model.getEmailAccounts()[0]);
  }

  /**
   * Builds a newsletter manager that uses replacements, with a body holding ${name}, ${email} and
   * ${city}, and reader as the default personal name.
   */
  JNewsletterManager newsletter(String addresses) throws Exception {
    Properties props = new Properties();
    props.setProperty("smtpServer", "127.0.0.1");
    props.setProperty("user", "alice");
    props.setProperty("from", "alice@localhost");
    props.setProperty("subject", "news");
    props.setProperty("useReplacer", "true");
    props.setProperty("personalNameDefault", "reader");
    return onEdt(() -> {
      JNewsletterManager mgr = new JNewsletterManager(props);
      mgr.mailBodyEditor.setText("Dear ${name} (${email}), ${city} calls.");
      mgr.addressEditor.setText(addresses);
      return mgr;
    });
  }

  String preview(JNewsletterManager mgr) throws Exception {
    // Clicked later because the preview opens a modal dialog, whose text area holds the
    // personalised mail.
    clickLater(mgr.previewButton);
    JDialog dialog = Gui.waitForDialog();
    String text = Gui.find(dialog, JTextArea.class).getText();
    dialog.dispose();
    return text;
  }

  @Test
  void newsletterPreviewReplacesForTheFirstRecipient() throws Exception {
    // The first line starts with #, and the preview shows Bob, so that line is not taken as a
    // recipient.
    JNewsletterManager mgr = newsletter("# list\nBob Example <bob@localhost>\ncarol@localhost\n");
    String text = preview(mgr);
    assertTrue(text.startsWith("To: Bob Example <bob@localhost>"), text);
    // ${city} stays as it is, because no imported table supplies it.
    assertTrue(text.contains("Dear Bob Example (bob@localhost), ${city} calls."), text);

    onEdt(() -> { mgr.addressEditor.setText("carol@localhost\n"); return null; });
    // An address with no personal name gets the default, reader.
    assertTrue(preview(mgr).contains("Dear reader (carol@localhost)"));
  }

  @Test
  void tableCustomizerFillsTheRowOfTheRecipient() throws Exception {
    File tsv = dir.resolve("recipients.tsv").toFile();
    Files.write(tsv.toPath(),
                "email\tname\tcity\nbob@localhost\tBob\tBern\ncarol@localhost\tCarol\tChur\n"
                    .getBytes());
    TableModelCustomizer customizer =
        new TableModelCustomizer(new FileTableModel(tsv, true, "\t;,", true), 0);
    Email email = new Email();
    email.setMessage("Dear ${name} (${email}), ${city} calls.");
    // Carol@Localhost finds the carol@localhost row, so the match ignores case, and the row fills
    // name and city.
    customizer.individualizeEmail(email, new InternetAddress("Carol@Localhost"));
    assertEquals("Dear Carol (carol@localhost), Chur calls.", email.getMessage());
    // An address missing from the table throws MessagingException.
    assertThrows(MessagingException.class,
                 () -> customizer.individualizeEmail(email, new InternetAddress("x@localhost")));
  }

  @Test
  void closingTheColumnChoiceDropsTheTableFromTheReplacements() throws Exception {
    File tsv = dir.resolve("recipients.tsv").toFile();
    Files.write(tsv.toPath(), "email\tname\tcity\nbob@localhost\tBob\tBern\n".getBytes());
    JNewsletterManager mgr = newsletter("Bob Example <bob@localhost>\n");
    // The first round imports the table with email as the key column; the second round closes the
    // column choice, and the preview should then use no table.
    for (Object column : new Object[]{"email", null}) {
      clickLater(mgr.importButton);
      // Answers the import question with file, so a file chooser opens next.
      answer("file");
      JFileChooser chooser = Gui.find(Gui.waitForDialog(), JFileChooser.class);
      onEdt(() -> { chooser.setSelectedFile(tsv); chooser.approveSelection(); return null; });
      answer(column);
      // Only a completed column choice leads to one more question, which is answered No.
      if (column != null) answer(JOptionPane.NO_OPTION);
    }
    String text = preview(mgr);
    // Bob Example comes from the address and not from the table's Bob, and ${city} is left, so the
    // closed choice dropped the table.
    assertTrue(text.contains("Dear Bob Example (bob@localhost), ${city} calls."), text);
  }

  /**
   * Waits for an option pane and answers it with the value, or closes it for null.
   */
  static void answer(Object value) throws Exception {
    JDialog dialog = Gui.waitForDialog();
    JOptionPane pane = Gui.find(dialog, JOptionPane.class);
    onEdt(() -> {
      // Disposing the dialog closes the pane without a choice; otherwise setValue gives the pane's
      // answer.
      if (value == null) dialog.dispose(); else pane.setValue(value);
      return null;
    });
  }

  @Test
  void newsletterRefusesAMalformedAddressWithItsMessage() throws Exception {
    // The second address has two @ signs.
    JNewsletterManager mgr = newsletter("bob@localhost\nbob@@localhost\n");
    clickLater(mgr.previewButton);
    JDialog dialog = Gui.waitForDialog();
    String message = (String) Gui.find(dialog, JOptionPane.class).getMessage();
    dialog.dispose();
    // The dialog's message starts with incorrect address: and names the bad address.
    assertTrue(message.startsWith("incorrect address:"), message);
    assertTrue(message.contains("bob@@localhost"), message);
  }

  @Test
  void newsletterSendLogsTheLicenceRefusal() throws Exception {
    JNewsletterManager mgr = newsletter("bob@localhost\n");
    // Clicked later because a confirm dialog opens, which answerYes confirms.
    clickLater(mgr.sendMailButton);
    answerYes();
    // Waits for up to 5 s until the button is enabled again after the send, then for up to 5 s
    // until the log mentions the licence.
    for (int i = 0; i < 100 && !mgr.sendMailButton.isEnabled(); i++) {
      Thread.sleep(50);
    }
    for (int i = 0; i < 100 && !mgr.logField.getText().contains("license"); i++) {
      Thread.sleep(50);
    }
    assertTrue(mgr.logField.getText().contains("no valid license"), mgr.logField.getText());
    assertEquals(0, server.getReceivedMessages().length);
  }
}
