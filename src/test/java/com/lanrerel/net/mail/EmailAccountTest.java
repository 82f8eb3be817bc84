/*
 * Tests EmailAccount against the server from MailServerTestBase, with alice() as the sending
 * account. One message with an HTML body, a CC, and an attachment is sent, then read back through
 * bob's inbox. It is unpacked with extractEmail and shown in a message table. Other tests check
 * that each account keeps its own authentication setting and that bulk sending individualizes
 * every copy and stops on a disabled Monitor. The rest check that the accounts file round-trips
 * and that the account and address parsers reject malformed lines.
 */
package com.lanrerel.net.mail;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrerel.util.Monitor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmailAccountTest extends MailServerTestBase {
  @TempDir
  Path dir;

  @Test
  void mimeMessageRoundTripsThroughTheServer() throws Exception {
    File file = dir.resolve("notes.txt").toFile();
    Files.write(file.toPath(), "attached text".getBytes());
    Email email = new Email();
    email.setSubject("html mail");
    email.setMessage("<p>hello</p>");
    email.setType("text/html");
    email.setCC("alice@localhost");
    // The attachment makes the message multipart; its name and bytes are checked after reading.
    email.addAttachment(file);
    EmailAccount account = alice();
    account.sendEmails(email, new InternetAddress[]{new InternetAddress("bob@localhost")});

    // Arguments run POP3 server, SMTP server, user, password, address and authentication; the
    // reading account uses the loopback host for both servers.
    EmailAccount bob = new EmailAccount("127.0.0.1", "127.0.0.1", "bob", "secret",
                                        "bob@localhost", false);
    Folder inbox = bob.getInbox();
    inbox.open(Folder.READ_WRITE);
    Message[] msg = inbox.getMessages();
    assertEquals(1, msg.length);
    Email read = EmailAccount.extractEmail(msg[0]);
    assertEquals("alice@localhost", read.getFrom());
    assertEquals("bob@localhost", read.getTo());
    assertEquals("alice@localhost", read.getCC());
    assertEquals("html mail", read.getSubject());
    assertEquals("<p>hello</p>", read.getMessage());
    Email.Attachment[] at = read.getAttachments();
    assertEquals(1, at.length);
    assertEquals("notes.txt", at[0].getName());
    assertArrayEquals("attached text".getBytes(), at[0].getData());
    // asText names each attachment alongside the text.
    assertTrue(read.asText().contains("attachment: notes.txt"));

    // the inbox table shows the same message
    MessageTableModel model = new JMessageTable().getMessageTableModel();
    model.addMessage(msg[0]);
    // Column 0 shows the sender and column 1 the subject.
    assertEquals("alice@localhost", model.getValueAt(0, 0));
    assertEquals("html mail", model.getValueAt(0, 1));
    inbox.close(false);
  }

  @Test
  void anAccountKeepsItsAuthenticationWhenAnotherAccountIsMade() throws Exception {
    EmailAccount noAuth = new EmailAccount("127.0.0.1", "127.0.0.1", "alice", null,
                                           "alice@localhost", false);
    // Creating a second account with authentication on leaves the first account, which has no
    // password, still sending without a login.
    new EmailAccount("127.0.0.1", "127.0.0.1", "bob", "secret", "bob@localhost", true);
    Email email = new Email();
    email.setSubject("plain");
    email.setMessage("hi");
    noAuth.sendEmails(email, new InternetAddress[]{new InternetAddress("bob@localhost")});
    assertEquals(1, server.getReceivedMessages().length);
  }

  @Test
  void bulkSendIndividualizesEachMailAndStopsOnTheMonitor() throws Exception {
    Email email = new Email();
    email.setSubject("news");
    email.setMessage("for ${email}");
    EmailCustomizer customizer = new EmailCustomizer() {
      public void individualizeEmail(Email e, InternetAddress address) {
        // The customizer replaces the placeholder with each recipient's address.
        e.setMessage(e.getMessage().replace("${email}", address.getAddress()));
      }
    };
    InternetAddress[] to = InternetAddress.parse("bob@localhost, alice@localhost");
    alice().sendEmails(email, to, customizer, new Monitor());
    Set<String> bodies = new HashSet<String>();
    for (Message m : server.getReceivedMessages()) {
      // Each body is the first part of a multipart message; the bodies go into a set so the order
      // in which the server received them does not matter.
      bodies.add((String) ((Multipart) m.getContent()).getBodyPart(0).getContent());
    }
    assertEquals(new HashSet<String>(Arrays.asList("for bob@localhost", "for alice@localhost")),
                 bodies);
    // The caller's Email keeps its placeholder, so each copy was individualized separately.
    assertEquals("for ${email}", email.getMessage());

    Monitor stopped = new Monitor();
    stopped.disable();
    // With the monitor disabled beforehand, no mail goes out and the count stays at two.
    alice().sendEmails(email, to, customizer, stopped);
    assertEquals(2, server.getReceivedMessages().length);
  }

  @Test
  void accountsFileRoundTripsAndRejectsBadLines() throws Exception {
    File file = dir.resolve("accounts.txt").toFile();
    // Empty POP3 server, user, password and address values must survive the file round trip.
    EmailAccount blank = new EmailAccount("", "smtp.host", "", "", "", true);
    EmailAccount.saveAccountsToFile(new EmailAccount[]{alice(), blank}, file);
    EmailAccount[] read = EmailAccount.retrieveAccountsFromFile(file);
    assertEquals(2, read.length);
    assertEquals(alice().toString(), read[0].toString());
    // The password is written to the file, since it reads back.
    assertEquals("secret", read[0].getPassword());
    assertEquals(false, read[0].getAuthentication());
    assertEquals("", read[1].getPop3Server());
    assertEquals("smtp.host", read[1].getSmtpServer());
    assertEquals(true, read[1].getAuthentication());

    // Three fields are too few for an account line.
    Files.write(file.toPath(), "\"a\", \"b\", \"c\"\n".getBytes());
    assertThrows(ParseException.class, () -> EmailAccount.retrieveAccountsFromFile(file));
    // The line has six fields, but an authentication value of yes is refused.
    Files.write(file.toPath(), "\"a\", \"b\", \"c\", \"d\", \"e@f\", \"yes\"\n".getBytes());
    assertThrows(ParseException.class, () -> EmailAccount.retrieveAccountsFromFile(file));
    // A line that is otherwise well formed but has an unparsable address fails with
    // AddressException instead.
    Files.write(file.toPath(), "\"a\", \"b\", \"c\", \"d\", \"not an address\", \"true\"\n"
        .getBytes());
    assertThrows(AddressException.class, () -> EmailAccount.retrieveAccountsFromFile(file));
  }

  @Test
  void addressListSkipsCommentsAndRefusesMalformedLines() throws Exception {
    // Lines starting with # and blank lines are skipped, and a display name before an address in
    // angle brackets becomes the personal name.
    InternetAddress[] adr = EmailAccount.loadAddressesFromText(
        "# readers\nBob Example <bob@localhost>\n\ncarol@localhost\n");
    assertEquals(2, adr.length);
    assertEquals("bob@localhost", adr[0].getAddress());
    assertEquals("Bob Example", adr[0].getPersonal());
    assertEquals("carol@localhost", adr[1].getAddress());
    // One malformed address fails the whole list rather than being skipped.
    assertThrows(AddressException.class,
                 () -> EmailAccount.loadAddressesFromText("bob@localhost\nbob@@x\n"));
  }
}
