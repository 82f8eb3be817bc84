package com.lanrerel.net.mail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.activation.DataSource;
import javax.activation.FileTypeMap;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * A mail as plain values: sender, recipients, subject, body text with its MIME type, extra
 * headers and file attachments. EmailAccount turns it into a MimeMessage and back.
 */
public class Email {
  /**
   * One extra header line (name and value).
   */
  public static class Header {
    String name, value;

    public Header(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }

    public String toString() {
      return name + ": " + value;
    }
  }

  /**
   * A file attached to a mail, held in memory. It is the DataSource of its message part.
   */
  public static class Attachment implements DataSource {
    String name, contentType;
    byte[] data;

    public Attachment(String name, byte[] data, String contentType) {
      this.name = name;
      this.data = data;
      this.contentType = contentType;
    }

    public String getName() {
      return name;
    }

    public String getContentType() {
      return contentType;
    }

    public byte[] getData() {
      return data;
    }

    public InputStream getInputStream() {
      return new ByteArrayInputStream(data);
    }

    public OutputStream getOutputStream() throws IOException {
      throw new IOException("attachment " + name + " is read-only");
    }
  }

  String from, to, cc, bcc, subject, message;
  String type = "text/plain";
  Vector<Header> header = new Vector<Header>();
  Vector<Attachment> attachments = new Vector<Attachment>();

  public Email() {
  }

  /**
   * Copies the other email; the copy has its own header and attachment lists.
   */
  public Email(Email other) {
    from = other.from;
    to = other.to;
    cc = other.cc;
    bcc = other.bcc;
    subject = other.subject;
    message = other.message;
    type = other.type;
    header.addAll(other.header);
    attachments.addAll(other.attachments);
  }

  /**
   * Checks a comma separated address list strictly; null passes.
   */
  public static void validateAddressLine(String line) throws AddressException {
    if (line != null) {
      InternetAddress.parse(line, true);
    }
  }

  public String getFrom() {
    return from;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  public String getTo() {
    return to;
  }

  public void setTo(String to) {
    this.to = to;
  }

  public String getCC() {
    return cc;
  }

  public void setCC(String cc) {
    this.cc = cc;
  }

  public String getBCC() {
    return bcc;
  }

  public void setBCC(String bcc) {
    this.bcc = bcc;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void addHeader(String name, String value) {
    header.add(new Header(name, value));
  }

  public Header[] getHeader() {
    return header.toArray(new Header[header.size()]);
  }

  /**
   * Reads the file into an attachment named after it; the content type is guessed from the name.
   */
  public void addAttachment(File file) throws IOException {
    addAttachment(new Attachment(file.getName(), Files.readAllBytes(file.toPath()),
                                 FileTypeMap.getDefaultFileTypeMap().getContentType(file)));
  }

  public void addAttachment(Attachment attachment) {
    attachments.add(attachment);
  }

  public Attachment[] getAttachments() {
    return attachments.toArray(new Attachment[attachments.size()]);
  }

  /**
   * Returns the whole mail as readable text: the address and subject lines, the extra headers,
   * the body and one line per attachment.
   */
  public String asText() {
    StringBuilder buf = new StringBuilder();
    buf.append("From: " + from + "\nTo: " + to + "\n");
    if (cc != null && cc.length() > 0) {
      buf.append("Cc: " + cc + "\n");
    }
    if (bcc != null && bcc.length() > 0) {
      buf.append("Bcc: " + bcc + "\n");
    }
    buf.append("Subject: " + subject + "\n");
    for (int i = 0; i < header.size(); i++) {
      buf.append(header.get(i) + "\n");
    }
    buf.append("\n" + message + "\n");
    for (int i = 0; i < attachments.size(); i++) {
      Attachment at = attachments.get(i);
      buf.append("\nattachment: " + at.getName() + " (" + at.getContentType() + ", " +
                 at.getData().length + " bytes)");
    }
    return buf.toString();
  }

  public String toString() {
    return "Email(from=" + from + ";to=" + to + ";subject=" + subject + ")";
  }
}
