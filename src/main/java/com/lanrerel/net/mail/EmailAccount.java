/*
 * Ties one POP3 mailbox and one SMTP sender into a single account object using JavaMail. The
 * constructors store the settings, and setSession builds a Session, a Transport and a Store from
 * the current hosts, user, authentication and debug fields; it runs again whenever one of those
 * fields changes. The password and the from address are read only when connecting or building a
 * message. Receiving goes through getInbox and receiveMessages, which leave INBOX open read-write;
 * callers that delete mark messages with expungePop3Message and then close the folder with expunge
 * set to true. Each send connects the shared transport and closes it in a finally block. The loop
 * tests poll send and receive until a deadline or an abort request, and static helpers parse
 * address lists, turn Messages into Email objects, and read or write account files.
 */
package com.lanrerel.net.mail;

import com.lanrerel.Licensed;
import com.lanrerel.cddb.ArgumentParser;
import com.lanrerel.io.Data;
import com.lanrerel.io.MyFile;
import com.lanrerel.util.Misc;
import com.lanrerel.util.Monitor;
import com.lanrerel.util.Settings;
import com.lanrerel.util.logging.Level;
import com.lanrerel.util.logging.Logger;
import com.sun.mail.pop3.POP3Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailAccount implements Licensed {
  /**
   * Logs each connection and transport event at FINER. setSession registers the single instance in
   * the listener field on the transport for both kinds of event, and on the store for connection
   * events only.
   */
  class InternalListener implements ConnectionListener, TransportListener {
    public void closed(ConnectionEvent ev) {
      logger.log(this, Level.FINER, "closed", ev);
    }

    public void disconnected(ConnectionEvent ev) {
      logger.log(this, Level.FINER, "disconnected", ev);
    }

    public void opened(ConnectionEvent ev) {
      logger.log(this, Level.FINER, "opened", ev);
    }

    // TransportListener methods

    public void messageDelivered(TransportEvent ev) {
      logger.log(this, Level.FINER, "messageDelivered", ev);
    }

    public void messageNotDelivered(TransportEvent ev) {
      logger.log(this, Level.FINER, "messageNotDelivered", ev);
    }

    public void messagePartiallyDelivered(TransportEvent ev) {
      logger.log(this, Level.FINER, "messagePartiallyDelivered", ev);
    }
  }

  /**
   * Pattern used by send(Message) to stamp the Date header. The US locale keeps day and month
   * abbreviations in English whatever the default locale is.
   */
  static SimpleDateFormat dateFormat
      = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
  /**
   * Read only by setSession, so change it through setDebug, which rebuilds the session.
   */
  boolean debug = false;
  /**
   * setSession copies these into the session properties. A null value leaves any matching mail
   * property inherited from the system properties in effect.
   */
  String pop3Server, smtpServer, user;
  /**
   * Marked transient, so Java serialization leaves it out. It never goes into the session
   * properties and is passed directly to each connect call.
   */
  private transient String password;
  boolean authentication;
  Logger logger;
  Properties props;
  Session session;
  Transport transport;
  Store store;
  InternalListener listener = new InternalListener();
  /**
   * Default headers set on every message built by createMessage or createTextMessage. They are
   * applied before the email's own headers, so an email header with the same name replaces the
   * default.
   */
  Vector<Email.Header> headers;
  String from;
  boolean accessInboxBeforeSend = false;
  /**
   * Only the loop tests read this flag. It stays set until resetAbortStatus, so any later loop
   * test returns false at its first check.
   */
  boolean abort = false;

  /**
   * With every host and the user null, the session falls back entirely to the mail settings in the
   * system properties.
   */
  public EmailAccount() throws NoSuchProviderException, AddressException {
    this(null, null, null, null, "from@email", false);
  }

  public EmailAccount(File configFile)
      throws IOException, NoSuchProviderException, AddressException {
    this(new MyFile(configFile).loadProperties());
  }

  /**
   * Reads the keys pop3Server, smtpServer, user, password, from and authentication. A missing key
   * gives null, and authentication is on only for the exact lowercase value "true"; for example
   * "TRUE" turns it off.
   */
  public EmailAccount(Properties props) throws NoSuchProviderException,
                                               AddressException {
    this(props.getProperty("pop3Server"), props.getProperty("smtpServer"),
         props.getProperty("user"),
         props.getProperty("password"), props.getProperty("from"),
         "true".equals(props.getProperty("authentication")));
  }

  public EmailAccount(String pop3Server, String smtpServer, String user,
                      String password, String from, boolean authentication)
      throws NoSuchProviderException, AddressException {
    this(pop3Server, smtpServer, user, password, from, authentication,
         new Logger());
  }

  public EmailAccount(String pop3Server, String smtpServer, String user,
                      String password, String from, boolean authentication,
                      Logger logger)
      throws NoSuchProviderException, AddressException {
    // The logger must be assigned before setFrom, because setFrom logs through it. setSession runs
    // last because it reads every other field; if the from address is rejected, no session is
    // built.
    this.logger = logger;
    this.pop3Server = pop3Server;
    this.smtpServer = smtpServer;
    this.user = user;
    this.password = password;
    setFrom(from);
    this.authentication = authentication;
    headers = new Vector<Email.Header>();
    headers.add(new Email.Header("X-Mailer", "JavaMail (mailer.example)"));
    setSession();
  }

  /**
   * Replaces the properties, session, transport and store with new ones. Every setter except
   * setPassword, setFrom and setLogger calls this. Closing the old store disconnects any inbox a
   * caller still holds from it, so folders or messages obtained before a settings change should
   * not be reused afterwards.
   */
  public synchronized void setSession() throws NoSuchProviderException {
    // Own properties over the system properties, so that each account keeps its hosts, user,
    // authentication and debug settings
    props = new Properties(System.getProperties());
    // modify smtp server settings
    if (smtpServer != null) {
      props.put("mail.smtp.host", smtpServer);
    }
    // modify pop3 server settings
    if (pop3Server != null) {
      props.put("mail.pop3.host", pop3Server);
    }
    // modify authentication
    props.put("mail.smtp.auth", (authentication ? "true" : "false"));
    // mail.user is set only when a user is given. Otherwise a system-wide value, if there is one,
    // stays visible through the default properties.
    if (user != null) {
      props.put("mail.user", user);
    }
    // get session
    session = Session.getInstance(props, null);
    // Session.getInstance returns a new session rather than the shared default one. Because no
    // authenticator is passed, credentials reach the servers only as arguments to connect.
    session.setDebug(debug);
    props.put("mail.debug", debug ? "true" : "false");

    // The old transport is closed before being replaced so its connection is not left open. A
    // failure is ignored because that object is thrown away anyway.
    if (transport != null) {
      try {
        transport.close();
      } catch (MessagingException ignore) {
      }
    }

    // create transport
    transport = session.getTransport("smtp");
    // Listeners are attached again on every rebuild, because the transport and store objects are
    // new each time.
    transport.addConnectionListener(listener);
    transport.addTransportListener(listener);

    // create store
    if (store != null) {
      try {
        store.close();
      } catch (MessagingException ignore) {
      }
    }

    store = session.getStore("pop3");
    store.addConnectionListener(listener);
  }

  /**
   * Returns the debug option flag
   */
  public boolean getDebug() {
    // Shows the flag only; the session itself is not inspected.
    return debug;
  }

  /**
   * Sets the debug option flag. If this flag is set to true the message
   * transfer using the transport will generate debug messages during its
   * operation. This is useful for seeing diagnostic information about the mail
   * provider's protocol transactions.
   */
  public synchronized void setDebug(boolean flag)
      throws NoSuchProviderException {
    // Rebuilding the session also closes the current transport and store.
    debug = flag;
    setSession();
  }

  public String getPop3Server() {
    return pop3Server;
  }

  public synchronized void setPop3Server(String pop3Server)
      throws NoSuchProviderException {
    // The new host takes effect through setSession, which also drops any open POP3 connection.
    this.pop3Server = pop3Server;
    setSession();
    logger.log(this, Level.FINE, "pop3Server changed to: " + pop3Server);
  }

  public String getSmtpServer() {
    return smtpServer;
  }

  public synchronized void setSmtpServer(String smtpServer)
      throws NoSuchProviderException {
    this.smtpServer = smtpServer;
    setSession();
    logger.log(this, Level.FINE, "smtpServer changed to: " + smtpServer);
  }

  public String getUser() {
    return user;
  }

  public synchronized void setUser(String user) throws NoSuchProviderException {
    // The user is stored in the mail.user property and is also passed to every connect call.
    this.user = user;
    setSession();
    logger.log(this, Level.FINE, "user changed to: " + user);
  }

  public String getPassword() {
    return password;
  }

  public synchronized void setPassword(char[] pwd) {
    // Converts to a String and delegates. No session rebuild is needed because the password is
    // read only at connect time.
    setPassword(new String(pwd));
  }

  public synchronized void setPassword(String password) {
    // The log message never contains the value.
    this.password = password;
    logger.log(this, Level.FINE, "password changed to: [value hidden]");
  }

  public String getFrom() {
    return from;
  }

  public void setFrom(String from) throws AddressException {
    // Validation comes first, so if it throws, the previous address stays. There is no session
    // rebuild because the address is read only when messages are built.
    Email.validateAddressLine(from);
    this.from = from;
    logger.log(this, Level.FINE, "from changed to: " + from);
  }

  public boolean getAuthentication() {
    return authentication;
  }

  public synchronized void setAuthentication(boolean flag)
      throws NoSuchProviderException {
    // Changes mail.smtp.auth and rebuilds the session.
    authentication = flag;
    setSession();
    logger.log(this, Level.FINE, "authentication set to: " + flag);
  }

  public Logger getLogger() {
    return logger;
  }

  public void setLogger(Logger logger) {
    // Later log calls from this account go to the new logger; the listener also writes through
    // this field.
    this.logger = logger;
  }

  /**
   * If this flag is set, the inbox of this account is accessed (through pop3)
   * before an email is sent.
   */
  public void setAccessInboxBeforeSend(boolean flag) {
    // When set, send(Message) and sendTextMessages connect to and close the POP3 store once per
    // call, and sendEmails does so once per recipient, so a POP3 failure aborts the send.
    accessInboxBeforeSend = flag;
  }

  public boolean getAccessInboxBeforeSend() {
    return accessInboxBeforeSend;
  }

  /**
   * Receives all messages from the email account and returns them as converted
   * Email objects.
   */
  public synchronized Email[] receiveEmails()
      throws MessagingException, IOException {
    // Each Message is converted while its folder is still open, because reading the content may
    // need the connection. The store is closed afterwards through the first message's folder. With
    // no messages, receiveMessages has already closed the store.
    Message[] msg = receiveMessages();
    Email[] email = new Email[msg.length];
    for (int i = 0; i < msg.length; i++) {
      email[i] = extractEmail(msg[i]);
      logger.log(this, Level.FINE,
                 "downloaded email; subject: " + email[i].getSubject(),
                 email[i]);
    }
    if (msg.length > 0) {
      msg[0].getFolder().getStore().close();
    }
    logger.log(this, Level.NORMAL, (msg.length + " messages downloaded"),
               toString());
    return email;
  }

  public synchronized Folder getInbox() throws MessagingException {
    // Connects only when not already connected, so repeated calls reuse one session. The returned
    // folder is not opened here; receiveMessages opens it.
    if (!store.isConnected()) {
      // connect to pop3 server
      store.connect(pop3Server, user, password);
    }
    // get inbox and messages
    Folder folder = store.getFolder("INBOX");
    logger.log(this, Level.FINE, "inbox accessed", toString());
    return folder;
  }

  public synchronized Message[] receiveMessages() throws MessagingException {
    // The license is checked before any network access, so a failed check never touches the
    // mailbox.
    Settings.checkLicense(this);
    Folder folder = getInbox();
    if (!folder.isOpen()) {
      // open the inbox for deleting messages
      folder.open(Folder.READ_WRITE);
    }
    Message[] msg = folder.getMessages();
    // With an empty inbox, the store is closed here because no message is returned that a caller
    // could use to close it. When there are messages, the folder and store stay open for the
    // caller.
    if (msg.length == 0) {
      store.close();
    }
    logger.log(this, Level.NORMAL, msg.length + " message(s) received",
               toString());
    return msg;
  }

  public synchronized int emptyInbox() throws MessagingException {
    Settings.checkLicense(this);
    // Every message is flagged DELETED. Nothing is removed until the folder is closed with expunge
    // set to true below; with zero messages, there is no folder to close.
    Message[] msg = receiveMessages();
    for (int i = 0; i < msg.length; i++) {
      expungePop3Message(msg[i]);
    }
    if (msg.length > 0) {
      msg[0].getFolder().close(true);
    }
    logger.log(this, Level.NORMAL, msg.length + " messages deleted from inbox",
               toString());
    return msg.length;
  }

  public synchronized int deleteFromInbox(int maxMessagesToDelete)
      throws MessagingException {
    int count = 0;
    Message[] msg = receiveMessages();
    // Stops at the smaller of the limit and the inbox size. For example, a limit of 3 with 5
    // messages deletes 3, and a limit of 10 with 2 messages deletes 2. A limit of 0 or less
    // deletes nothing, but the folder is still closed.
    for (; count < maxMessagesToDelete && count < msg.length; count++) {
      expungePop3Message(msg[count]);
    }
    if (msg.length > 0) {
      msg[0].getFolder().close(true);
    }
    logger.log(this, Level.NORMAL, count + " messages deleted from inbox",
               toString());
    return count;
  }

  public synchronized void send(String to, String subject, String messageBody)
      throws MessagingException {
    // createTextMessage rejects a null subject, body or from address. The to string may hold
    // several comma-separated addresses.
    Message msg = createTextMessage(subject, messageBody);
    msg.setRecipients(Message.RecipientType.TO,
                      InternetAddress.parse(to));
    send(msg);
  }

  public synchronized void send(
      String to, String subject, String messageBody, File attachment)
      throws MessagingException {
    Email email = new Email();
    email.setFrom(from);
    email.setTo(to);
    email.setSubject(subject);
    email.setMessage(messageBody);
    try {
      // A null attachment sends the email with only its body part. A file that cannot be read
      // becomes a MessagingException.
      if (attachment != null) {
        email.addAttachment(attachment);
      }
    } catch (IOException ex) {
      throw new MessagingException("cannot attach file", ex);
    }
    send(email);
  }

  public void send(Email email) throws MessagingException {
    // Not synchronized itself; the lock is taken separately by createMessage and then by
    // send(Message).
    send(createMessage(email));
  }

  public synchronized void send(Message msg) throws MessagingException {
    // Any exception is held in mex and rethrown only after the finally block closes the transport.
    // A failure while closing is ignored, so it cannot hide the original exception.
    Settings.checkLicense(this);
    MessagingException mex = null;
    try {
      // check if we can actually read the inbox (before we send an email)
      if (accessInboxBeforeSend) {
        // Connects to the store, or reuses an existing connection, and then closes it, so a POP3
        // problem surfaces as a MessagingException before SMTP is tried.
        getInbox();
        store.close();
      }

      if (msg instanceof MimeMessage) {
        ((MimeMessage) msg).setHeader("Date", dateFormat.format(new Date()));
      }

      // send message
      transport.connect(smtpServer, user, password);
      // The transport connects on every call. Recipients are taken from all of TO, CC and BCC. The
      // Date header set just above overwrites any earlier Date, but only for MimeMessage
      // instances.
      Address[] adr = msg.getAllRecipients();
      transport.sendMessage(msg, adr);
      logger.log(this, Level.NORMAL,
                 "message sent to: " + InternetAddress.toString(adr) +
                 "; subject: " + msg
                     .getSubject(), "smtpServer=" + smtpServer + ";account=" +
                                    user);
    } catch (MessagingException ex) {
      mex = ex;
    } finally {
      try {
        transport.close();
      } catch (MessagingException ignore) {
      }
    }
    if (mex != null)
      throw mex;
  }

  private void sendTextMessages(Message msg, InternetAddress[] recipients)
      throws MessagingException {
    sendTextMessages(msg, recipients, null);
  }

  /**
   * Sends one message to many recipients over a single SMTP connection, changing only the TO
   * header each time. The content type must equal the string "text/plain" exactly, so a type
   * carrying a charset parameter is rejected, and the content must be a String.
   */
  private synchronized void sendTextMessages(
      Message msg, InternetAddress[] recipients, Monitor monitor)
      throws MessagingException {
    // check for plain text content type
    if (!msg.getContentType().equals("text/plain")) {
      throw new MessagingException(
          "the content type for this method must be 'text/plain'");
    }

    MessagingException mex = null;
    try {
      if (!(msg.getContent() instanceof String)) {
        throw new MessagingException(
            "the content of this message is not of type String");
      }

      logger.log(this, Level.INFO, "sending " + recipients.length + " emails");
      // The body is read before the loop and set again with setText once the loop ends.
      String body = (String) msg.getContent();
      if (accessInboxBeforeSend) {
        getInbox();
        store.close();
      }
      // send message
      transport.connect(smtpServer, user, password);
      for (int i = 0; i < recipients.length; i++) {
        // A disabled monitor stops the loop before the next recipient, but messages already sent
        // stay sent.
        if (monitor != null && monitor.disabled()) {
          logger.log(this, Level.INFO, "message sending aborted by monitor");
          break;
        }
        try {
          // send message
          msg.setRecipient(Message.RecipientType.TO, recipients[i]);
          // Only the current recipient is sent to. A SendFailedException for that address is
          // logged and the loop moves on; any other MessagingException ends the whole run through
          // the outer catch.
          transport.sendMessage(msg, new Address[]{recipients[i]});
          if (monitor != null) {
            monitor.increment();
            monitor.runTask();
          }
          logger.log(this, Level.NORMAL, "message sent to: " + recipients[i],
                     "smtpServer=" + smtpServer + ";account=" + user);
        } catch (SendFailedException sfe) {
          logger.log(this, Level.WARNING, "message failed to: " + recipients[i],
                     sfe, "smtpServer=" + smtpServer + ";account=" + user);
        }
      }
      logger.log(this, Level.INFO,
                 "sending of " + recipients.length + " emails completed");
      msg.setText(body);
    } catch (IOException ex) {
      logger.log(ex);
      mex = new MessagingException(ex.getMessage(), ex);
    } catch (MessagingException ex) {
      logger.log(ex);
      mex = ex;
    } finally {
      try {
        transport.close();
      } catch (MessagingException ignore) {
      }
    }
    if (mex != null)
      throw mex;
  }

  public void sendEmails(Email email, InternetAddress[] recipients)
      throws MessagingException {
    // Sends with no per-recipient customization and no monitor.
    sendEmails(email, recipients, null, null);
  }

  public synchronized void sendEmails(
      Email email, InternetAddress[] recipients,
      EmailCustomizer replacerCallback, Monitor monitor)
      throws MessagingException {
    // Sends one customized copy of the template to each recipient over one SMTP connection. If the
    // template has no sender, the account's from address is written into the caller's template
    // object itself. Each recipient gets a new Email made with the copy constructor, and only that
    // copy goes to the customizer.
    MessagingException mex = null;
    try {
      // check for sender
      if (email.getFrom() == null) {
        email.setFrom(from);
      }

      logger.log(this, Level.INFO, "sending " + recipients.length + " emails");
      transport.connect(smtpServer, user, password);
      for (int i = 0; i < recipients.length; i++) {
        if (monitor != null && monitor.disabled()) {
          logger.log(this, Level.INFO, "message sending aborted by monitor");
          break;
        }
        try {
          Email e = new Email(email);
          // setTo receives only the bare address, so createMessage parses a TO without a personal
          // name. The setRecipient call just after replaces it with the full InternetAddress,
          // personal name included.
          e.setTo(recipients[i].getAddress());

          // check if replacement is desired
          if (replacerCallback != null) {
            replacerCallback.individualizeEmail(e, recipients[i]);
          }

          // create message
          Message msg = createMessage(e);
          msg.setRecipient(Message.RecipientType.TO, recipients[i]);

          // check if we can actually read the inbox (before we send an email)
          if (accessInboxBeforeSend) {
            // Unlike send(Message), this POP3 check runs once per recipient, so 50 recipients mean
            // 50 store connections.
            getInbox();
            store.close();
          }

          // send message
          transport.sendMessage(msg, new Address[]{recipients[i]});
          // Only successful sends advance the monitor. A SendFailedException is logged below and
          // skips this step.
          if (monitor != null) {
            monitor.increment();
            monitor.runTask();
          }
          logger.log(this, Level.NORMAL, "message sent to: " + recipients[i],
                     "smtpServer=" + smtpServer + ";account=" + user +
                     "; subject: " + msg.getSubject());
        } catch (SendFailedException sfe) {
          logger.log(this, Level.WARNING, "message failed to: " + recipients[i],
                     sfe, "smtpServer=" + smtpServer + ";account=" + user);
        }
      }
      logger.log(this, Level.INFO,
                 "sending of " + recipients.length + " emails completed");
    } catch (MessagingException ex) {
      logger.log(ex);
      mex = ex;
    } finally {
      try {
        transport.close();
      } catch (MessagingException ignore) {
      }
    }
    if (mex != null)
      throw mex;
  }

  public synchronized MimeMessage createMessage(Email email)
      throws MessagingException {
    MimeMessage msg = new MimeMessage(session);
    // Account defaults go on first and the email's own headers second. Because setHeader replaces
    // existing values, an email header such as X-Mailer overrides the default.
    setHeaders(msg, headers.toArray(new Email.Header[headers.size()]));
    setHeaders(msg, email.getHeader());

    // check for receiver
    if (email.getTo() == null)
      throw new MessagingException("no 'to' address");
    InternetAddress[] adr = InternetAddress.parse(email.getTo());
    // InternetAddress.parse of an empty string returns an empty array, so a blank to field fails
    // here rather than producing a message with no recipients.
    if (adr.length < 1)
      throw new MessagingException("too few 'to' addresses");
    msg.setRecipients(Message.RecipientType.TO, adr);
    // check for copied recipients & blind copies
    if (email.getCC() != null) {
      msg.setRecipients(Message.RecipientType.CC,
                        InternetAddress.parse(email.getCC()));
    }
    if (email.getBCC() != null) {
      msg.setRecipients(Message.RecipientType.BCC,
                        InternetAddress.parse(email.getBCC()));
    }
    // check for sender
    if (email.getFrom() == null) {
      // The fallback is written back into the caller's Email, so the object keeps the account's
      // from address after the call.
      email.setFrom(getFrom());
    }
    if (email.getFrom() == null) {
      throw new MessagingException("no 'from' address");
    }
    // A malformed from string throws AddressException, which is a MessagingException.
    msg.setFrom(new InternetAddress(email.getFrom()));
    // subject
    msg.setSubject(email.getSubject());
    // message
    Multipart mp = new MimeMultipart();
    // create and fill the first message part
    MimeBodyPart bodyPart = new MimeBodyPart();
    // The result is always multipart, even with no attachments: the body is the first part, and
    // email.getType() sets its MIME type.
    bodyPart.setContent(email.getMessage(), email.getType());
    mp.addBodyPart(bodyPart);
    // add attachments
    Email.Attachment[] at = email.getAttachments();
    for (int i = 0; i < at.length; i++) {
      MimeBodyPart attachPart = new MimeBodyPart();
      // The attachment serves as the data source, and the parts follow the body in array order.
      attachPart.setDataHandler(new DataHandler(at[i]));
      attachPart.setFileName(at[i].getName());
      mp.addBodyPart(attachPart);
    }
    // done
    msg.setContent(mp);
    return msg;
  }

  public synchronized MimeMessage createTextMessage(
      String subject, String body) throws MessagingException {
    if (subject == null)
      throw new MessagingException("subject must not be null");
    if (body == null)
      throw new MessagingException("body must not be null");
    // check for sender
    if (getFrom() == null)
      throw new MessagingException("from address must not be null");
    // Builds a single-part plain-text message with no recipients. Callers must set the recipients
    // before sending.
    MimeMessage msg = new MimeMessage(session);
    setHeaders(msg, headers.toArray(new Email.Header[headers.size()]));
    msg.setSubject(subject);
    msg.setText(body);
    msg.setFrom(new InternetAddress(from));
    return msg;
  }

  public String toString() {
    // Used as context in the log calls and leaves out the password.
    return "EmailAccount(pop3Server=" + pop3Server + ";smtpServer=" +
           smtpServer + ";user=" + user + ";email=" + from + ")";
  }

  public boolean loopTest() {
    // Defaults: retry every 20 seconds and give up after 120 seconds.
    return loopTest(20, 120);
  }

  /**
   * A loop test sends an email to and from this account and checks whether it
   * was received. If it was not received in time, the loop test will fail.
   */
  public boolean loopTest(int waitBetweenTriesInSeconds, int timeOutInSeconds) {
    // Both phases share one deadline measured from this start time. The check comes after each
    // attempt, so the receive phase always makes at least one attempt even if sending used up the
    // time. With 20 and 120, failed sends are retried at about 0, 20, 40 seconds and so on, until
    // an attempt ends after 120 seconds.
    long time = System.currentTimeMillis();
    // The millisecond timestamp makes the subject unique, so only this run's message matches and
    // older test mails are ignored.
    String testSubject = "EmailAccount#loopTest at " + time;
    try {
      logger.log(this, Level.BEGIN, "starting loop test", toString(),
                 testSubject);
      if (getFrom() == null) {
        throw new MessagingException("from address must not be null");
      }
      // send first test message
      boolean sent = false;
      while (!sent) {
        if (abort) {
          logger.log(this, Level.INFO, "abort requested", toString());
          return false;
        }
        try {
          // send message
          send(getFrom(), testSubject, "please ignore");
          sent = true;
        } catch (MessagingException mex) {
          logger.log(this, Level.WARNING,
                     "sent attempt of test message " + "failed", mex);
        }
        if (System.currentTimeMillis() - time > timeOutInSeconds * 1000) {
          break;
        } else if (!sent) {
          Misc.pause(waitBetweenTriesInSeconds * 1000);
        }
      }
      if (!sent) {
        throw new MessagingException("test message could not be sent");
      }

      // try to receive test message
      boolean received = false;
      while (!received) {
        if (abort) {
          logger.log(this, Level.INFO, "abort requested", toString());
          return false;
        }
        // A MessagingException here is not retried; it exits to the outer catch and the test
        // returns false.
        Message[] msg = receiveMessages();
        for (int i = 0; i < msg.length; i++) {
          if (testSubject.equals(msg[i].getSubject())) {
            received = true;
            logger.log(this, Level.FINE, "test loop message received",
                       testSubject);
            // Every message with the matching subject is flagged, so duplicates are removed too.
            // Other messages are left untouched when the folder is closed with expunge.
            expungePop3Message(msg[i]);
          }
        }
        // With no messages, receiveMessages has already closed the store, so there is no folder to
        // close. A failure while closing is only logged, so polling continues.
        if (msg.length > 0) {
          try {
            msg[0].getFolder().close(true);
          } catch (Exception ex) {
            logger.log(this, Level.WARNING, "exception during loop test", ex,
                       testSubject);
          }
        }
        if (System.currentTimeMillis() - time > timeOutInSeconds * 1000) {
          break;
        } else if (!received) {
          Misc.pause(waitBetweenTriesInSeconds * 1000);
        }
      }
      if (received) {
        logger.log(this, Level.SUCCESS, "loopTest complete", toString(),
                   testSubject);
        return true;
      } else {
        logger.log(this, Level.FAILURE, "loopTest failed (time-out)",
                   toString(), testSubject,
                   "timeOutInSeconds: " + timeOutInSeconds);
        return false;
      }
    } catch (MessagingException ex) {
      logger.log(this, Level.FAILURE, "loopTest failed (exception)", ex,
                 toString(), testSubject);
      return false;
    }
  }

  public boolean loopTest(EmailAccount account) {
    // Defaults: retry every 30 seconds and give up after 300 seconds.
    return loopTest(account, 30, 300);
  }

  /**
   * An external loop test sends an email from this account to the given
   * account and one from the given account to this account, and checks whether
   * both were received. If they were not received in time, the loop test will
   * fail.
   */
  public boolean loopTest(EmailAccount account, int waitBetweenTriesInSeconds,
                          int timeOutInSeconds) {
    // Each direction is tracked separately, so a direction that has succeeded is not sent or
    // checked again while the other one is retried. Both phases share one deadline from this start
    // time, and the abort flag is checked before each side's step.
    long time = System.currentTimeMillis();
    String testSubject = "EmailAccount#loopTest (external) at " + time;
    try {
      logger.log(this, Level.BEGIN, "starting external loop test", toString(),
                 testSubject, account.toString());
      // send test messages
      boolean sentThis = false;
      boolean sentAccount = false;
      while (!sentThis || !sentAccount) {
        if (abort) {
          logger.log(this, Level.INFO, "abort requested", toString());
          return false;
        }
        if (!sentThis) {
          try {
            // send message
            send(account.getFrom(), testSubject, "please ignore");
            sentThis = true;
          } catch (MessagingException mex) {
            // A failed send is only logged, and it is retried on the next round until the
            // deadline.
            logger.log(mex);
          }
        }
        if (abort) {
          logger.log(this, Level.INFO, "abort requested", toString());
          return false;
        }
        if (!sentAccount) {
          try {
            // send message in other direction
            account.send(getFrom(), testSubject, "please ignore");
            sentAccount = true;
          } catch (MessagingException mex) {
            logger.log(mex);
          }
        }
        if (System.currentTimeMillis() - time > timeOutInSeconds * 1000) {
          break;
        } else if (!sentThis || !sentAccount) {
          Misc.pause(waitBetweenTriesInSeconds * 1000);
        }
      }
      if (!sentThis || !sentAccount) {
        throw new MessagingException("test message could not be sent");
      }

      // try to receive test message
      boolean receivedThis = false;
      boolean receivedAccount = false;
      while (!receivedThis || !receivedAccount) {
        // try to receive the message sent by this account at the other account
        if (abort) {
          logger.log(this, Level.INFO, "abort requested", toString());
          return false;
        }
        if (!receivedAccount) {
          // Reads the other account's inbox with that account's own store. A MessagingException
          // here ends the test through the outer catch.
          Message[] msg = account.receiveMessages();
          for (int i = 0; i < msg.length; i++) {
            if (testSubject.equals(msg[i].getSubject())) {
              receivedAccount = true;
              logger.log(this, Level.FINE,
                         "external test loop message (other) received",
                         testSubject, account.toString());
              // The static helper only sets a flag; the deletion happens when the other account's
              // folder is closed just below.
              expungePop3Message(msg[i]);
            }
          }
          if (msg.length > 0) {
            try {
              msg[0].getFolder().close(true);
            } catch (Exception ex) {
              logger.log(this, Level.WARNING,
                         "exception during external loop test", ex, testSubject,
                         account.toString());
            }
          }
        }
        // try to receive the message sent by the other account at this account
        if (abort) {
          logger.log(this, Level.INFO, "abort requested", toString());
          return false;
        }
        if (!receivedThis) {
          // The same matching and cleanup as above, applied to this account's own inbox.
          Message[] msg = receiveMessages();
          for (int i = 0; i < msg.length; i++) {
            if (testSubject.equals(msg[i].getSubject())) {
              receivedThis = true;
              logger.log(this, Level.FINE,
                         "external test loop message (this) " + "received",
                         testSubject, toString());
              expungePop3Message(msg[i]);
            }
          }
          if (msg.length > 0) {
            try {
              msg[0].getFolder().close(true);
            } catch (Exception ex) {
              logger.log(this, Level.WARNING,
                         "exception during external loop test", ex, testSubject,
                         account.toString());
            }
          }
        }
        if (System.currentTimeMillis() - time > timeOutInSeconds * 1000) {
          break;
        } else if (!receivedThis || !receivedAccount) {
          Misc.pause(waitBetweenTriesInSeconds * 1000);
        }
      }
      if (receivedThis && receivedAccount) {
        logger.log(this, Level.SUCCESS, "external loopTest complete", toString(),
                   testSubject);
        return true;
      } else {
        logger.log(this, Level.FAILURE,
                   "external loopTest failed (time-out)", toString(),
                   testSubject, "timeOutInSeconds: " + timeOutInSeconds);
        return false;
      }
    } catch (MessagingException ex) {
      logger.log(this, Level.FAILURE,
                 "external loopTest failed (exception)", ex, toString(),
                 testSubject);
      return false;
    }
  }

  public void abortActions() {
    // Only the loop tests check the flag, between attempts, so a call in progress finishes first.
    abort = true;
  }

  public void resetAbortStatus() {
    // Must be called before a new loop test after abortActions, or that test returns false
    // immediately.
    abort = false;
  }

  // static methods
  public static void setHeaders(Message msg, Email.Header[] header)
      throws MessagingException {
    // Applied in array order. Because setHeader replaces, a later entry with the same name
    // overrides an earlier one.
    for (int i = 0; i < header.length; i++) {
      msg.setHeader(header[i].getName(), header[i].getValue());
    }
  }

  /**
   * Only marks the message DELETED; the server removes it when its folder is closed with expunge
   * set to true. The cast requires a POP3 message and throws ClassCastException for any other
   * kind.
   */
  public static void expungePop3Message(Message msg)
      throws MessagingException {
    ((POP3Message) msg)
        .setFlags(new Flags(Flags.Flag.DELETED), true);
  }

  public static InternetAddress[] loadAddressesFromFile(File file)
      throws IOException, AddressException {
    // Reads the whole file as a string and parses it the same way as loadAddressesFromText.
    return loadAddressesFromText(new MyFile(file).getContentAsString());
  }

  public static InternetAddress[] loadAddressesFromText(String text)
      throws AddressException {
    try {
      ArrayList<InternetAddress> list = new ArrayList<InternetAddress>();
      BufferedReader reader = new BufferedReader(new StringReader(text));
      String line = null;
      do {
        line = reader.readLine();
        if (line != null) {
          if (line.length() >= 1 && !line.substring(0, 1).equals("#")) {
            list.add(new InternetAddress(line, true));
          }
        }
      } while (line != null);
      reader.close();
      return list.toArray(new InternetAddress[list.size()]);
    } catch (IOException ex) {
      // Reading from a StringReader gives no real I/O source of failure, so an IOException is
      // turned into an Error rather than declared.
      throw new Error();
    }
  }

  public static Email extractEmail(Message msg)
      throws MessagingException, IOException {
    Email email = new Email();
    // InternetAddress.toString returns null for a null array, so a missing TO, CC or BCC header
    // gives null in the Email rather than an empty string.
    email
        .setTo(InternetAddress.toString(msg.getRecipients(Message.RecipientType.TO)));
    email
        .setCC(InternetAddress.toString(msg.getRecipients(Message.RecipientType.CC)));
    email
        .setBCC(InternetAddress.toString(msg.getRecipients(Message.RecipientType.BCC)));
    email.setFrom(InternetAddress.toString(msg.getFrom()));
    email.setSubject(msg.getSubject());
    email.setType(msg.getContentType());

    // set headers
    Enumeration e = msg.getAllHeaders();
    // Every raw header is copied, including ones that the fields above already capture.
    while (e.hasMoreElements()) {
      Header h = (Header) e.nextElement();
      email.addHeader(h.getName(), h.getValue());
    }

    // check message body
    Object body = msg.getDataHandler().getContent();
    // A String body becomes the message text and a Multipart is walked part by part. Any other
    // content type throws, so the partly filled Email is never returned.
    if (body instanceof String) {
      email.setMessage((String) body);
    } else if (body instanceof Multipart) {
      Multipart mp = (Multipart) body;
      for (int i = 0; i < mp.getCount(); i++) {
        BodyPart bp = mp.getBodyPart(i);
        // load message and attachment content
        extractPart(bp, email);
      }
    } else {
      throw new MessagingException(
          "unsupported message type: " + msg.getDataHandler().getContentType());
    }
    return email;
  }

  /**
   * A String part without an attachment disposition goes to setMessage, in part order. A nested
   * Multipart is walked recursively. Anything else, including text parts marked as attachments, is
   * read fully into memory and added as an attachment with the data handler's name and content
   * type.
   */
  private static void extractPart(Part p, Email email)
      throws MessagingException, IOException {
    Object body = p.getContent();
    // Inline parts usually have a null disposition; equalsIgnoreCase(null) is false, so they are
    // treated as text.
    if (body instanceof String && !Part.ATTACHMENT.equalsIgnoreCase(p.getDisposition())) {
      email.setMessage((String) body);
    } else if (body instanceof Multipart) {
      Multipart mp = (Multipart) body;
      for (int i = 0; i < mp.getCount(); i++) {
        BodyPart bp = mp.getBodyPart(i);
        extractPart(bp, email);
      }
    } else {
      DataHandler dh = p.getDataHandler();
      Email.Attachment at = new Email.Attachment(
          dh.getName(), Data.asByteArray(dh.getInputStream()),
          dh.getContentType());
      email.addAttachment(at);
    }
  }

  /**
   * Retrieves EmailAccount objects from the specified file. Each line holds
   * six fields: pop3 server, smtp server, user account, password, email (from)
   * and server authentication (either true or false), e.g.:
   * <pre>
   * "pop3.mail.example", "smtp.mail.example", "user@mail.example", "secret", "email@mail.example", "true"
   * </pre>
   * Lines starting with '#' will be treated as comments.
   */
  public static EmailAccount[] retrieveAccountsFromFile(File file)
      throws IOException, ParseException, NoSuchProviderException,
             AddressException {
    // Processing stops at the first bad line with a ParseException, so no account from the file is
    // returned. Each valid line builds an account with its own session.
    ArrayList<EmailAccount> accounts = new ArrayList<EmailAccount>();
    String content = new MyFile(file).getContentAsString();
    BufferedReader reader = new BufferedReader(new StringReader(content));
    String line = reader.readLine();
    // Comment lines are counted too, so the reported number is the 1-based line in the file.
    int lineCount = 0;
    while (line != null) {
      lineCount++;
      if (!line.startsWith("#")) {
        String[] args = ArgumentParser.getAll(line, ", ");
        // The six fields must come out of splitting on ", ". For example, a line with five quoted
        // values fails with "wrong number of arguments encountered: 5".
        if (args.length != 6) {
          throw new ParseException(
              "line " + lineCount + ": wrong number of arguments encountered: " +
              args.length, lineCount);
        }
        String pop3Server = args[0];
        String smtpServer = args[1];
        String user = args[2];
        String password = args[3];
        String fromAddress = args[4];
        boolean auth = false;
        // Accepts "true" or "false" in any letter case; any other value is rejected rather than
        // treated as false.
        if (args[5].equalsIgnoreCase("true")) {
          auth = true;
        } else if (!args[5].equalsIgnoreCase("false")) {
          throw new ParseException(
              "line " + lineCount + ": authentication is neither true nor " +
              "false: " + args[5], lineCount);
        }
        // create account object
        EmailAccount account = new EmailAccount(
            pop3Server, smtpServer, user, password, fromAddress, auth);
        accounts.add(account);
      }
      line = reader.readLine();
    }
    return accounts.toArray(new EmailAccount[accounts.size()]);
  }

  /**
   * Saves EmailAccount objects to the specified file, one quoted and comma
   * separated line per account in the format read by
   * {@link #retrieveAccountsFromFile(File)}, preceded by a comment line naming
   * the fields. The file will be stored in the default encoding of this system.
   */
  public static void saveAccountsToFile(EmailAccount[] accounts, File file)
      throws IOException {
    // get system specific line break
    String lb = System.getProperty("line.separator", "\n");

    // Passing false truncates the file, so earlier contents are replaced. The first line written
    // is a '#' comment, which retrieveAccountsFromFile skips.
    FileWriter writer = new FileWriter(file, false);
    writer.write("# \"pop3Server\", \"smtpServer\", \"user account\", " +
                 "\"password\", \"from email\", \"server authentication\"" +
                 lb);
    for (int i = 0; i < accounts.length; i++) {
      // Each value is quoted and joined with ", ", the separator the reader splits on. A null
      // field is written as the text "null", and the boolean is written as "true" or "false".
      String s = "\"" + accounts[i].getPop3Server() + "\", " +
                 "\"" + accounts[i].getSmtpServer() + "\", " +
                 "\"" + accounts[i].getUser() + "\", " +
                 "\"" + accounts[i].getPassword() + "\", " +
                 "\"" + accounts[i].getFrom() + "\", " +
                 "\"" + accounts[i].getAuthentication() + "\"";
      writer.write(s + lb);
    }
    // The writer is flushed and closed only after every account line has been written.
    writer.flush();
    writer.close();
  }
}
