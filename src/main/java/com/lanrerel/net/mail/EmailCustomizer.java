package com.lanrerel.net.mail;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

/**
 * Changes the copy of a bulk mail that goes to one recipient, e.g. fills in the recipient's name.
 *
 * @see EmailAccount#sendEmails(Email, InternetAddress[], EmailCustomizer, com.lanrerel.util.Monitor)
 */
public interface EmailCustomizer {
  void individualizeEmail(Email email, InternetAddress address)
      throws MessagingException;
}
