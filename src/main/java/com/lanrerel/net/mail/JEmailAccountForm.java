/*
 * Copies an EmailAccount's settings into six labelled fields laid out as a two-column spring grid.
 * It writes them back only when updateEmailAccount is called. Until then edits stay in the Swing
 * fields, so a caller discards them by dropping the form, as JEmailAccountTable does on Cancel.
 */
package com.lanrerel.net.mail;

import com.lanrerel.util.gui.Menus;

import javax.mail.NoSuchProviderException;
import javax.mail.internet.AddressException;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * A form for editing the settings of an EmailAccount; the account is changed only by
 * {@link #updateEmailAccount()}.
 */
public class JEmailAccountForm extends JPanel {
  static final long serialVersionUID = 1L;
  EmailAccount account;
  JTextField pop3Field = new JTextField(20);
  JTextField smtpField = new JTextField();
  JTextField userField = new JTextField();
  JPasswordField passwordField = new JPasswordField();
  JTextField fromField = new JTextField();
  JCheckBox authenticationField = new JCheckBox();

  public JEmailAccountForm(EmailAccount account) {
    super(new SpringLayout());
    this.account = account;
    pop3Field.setText(account.getPop3Server());
    smtpField.setText(account.getSmtpServer());
    userField.setText(account.getUser());
    // The form holds the account's password as plain text in its password field for the life of
    // the form.
    passwordField.setText(account.getPassword());
    fromField.setText(account.getFrom());
    authenticationField.setSelected(account.getAuthentication());
    add(new JLabel("POP3 server:", JLabel.TRAILING));
    add(pop3Field);
    add(new JLabel("SMTP server:", JLabel.TRAILING));
    add(smtpField);
    add(new JLabel("user:", JLabel.TRAILING));
    add(userField);
    add(new JLabel("password:", JLabel.TRAILING));
    add(passwordField);
    add(new JLabel("from:", JLabel.TRAILING));
    add(fromField);
    add(new JLabel("server authentication:", JLabel.TRAILING));
    add(authenticationField);
    // Six rows of two cells each, so the add calls above must stay in label and field pairs and
    // the row count must match them.
    Menus.makeCompactSpringGrid(this, 6, 2, 2, 2, 3, 3);
  }

  /**
   * Writes the fields into the account. The from address is checked first, so a malformed one
   * leaves the account unchanged.
   */
  public void updateEmailAccount()
      throws NoSuchProviderException, AddressException {
    // The setters run one after another, so an exception from one of them leaves all later
    // settings unwritten. The from address comes first.
    account.setFrom(fromField.getText());
    account.setPop3Server(pop3Field.getText());
    account.setSmtpServer(smtpField.getText());
    account.setUser(userField.getText());
    account.setPassword(passwordField.getPassword());
    account.setAuthentication(authenticationField.isSelected());
  }
}
