package com.lanrerel.net.mail;

import com.lanrerel.util.gui.JFileField;
import com.lanrerel.util.gui.Menus;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * A class for editing an Email.
 *
 * @see Email
 */
class JEmailForm extends JComponent
{
  static final long serialVersionUID = 4515301298377021461L;
  JTextField toField = new JTextField(20);
  JTextField ccField = new JTextField();
  JTextField bccField = new JTextField();
  JTextField subjectField = new JTextField();
  JTextArea messageField = new JTextArea(8, 20);
  JFileField attachField = new JFileField();

  /**
   * Constructs an empty form.
   */
  public JEmailForm()
  {
    setLayout(new BorderLayout());

    // Message Header Panel
    JPanel top = new JPanel(new SpringLayout());
    top.add(new JLabel("to", JLabel.TRAILING));
    top.add(toField);
    top.add(new JLabel("cc", JLabel.TRAILING));
    top.add(ccField);
    top.add(new JLabel("bcc", JLabel.TRAILING));
    top.add(bccField);
    top.add(new JLabel("subject", JLabel.TRAILING));
    top.add(subjectField);
    // 4 rows by 2 columns matches the four label/field pairs added above. Adding a header field
    // means changing the row count.
    Menus.makeCompactSpringGrid(top, 4, 2, 2, 2, 3, 3);
    add(top, BorderLayout.NORTH);

    // message textarea
    add(new JScrollPane(messageField));

    // attachments
    JPanel bottom = new JPanel(new SpringLayout());
    bottom.add(new JLabel("attachment"));
    bottom.add(attachField);
    // One row with the attachment label and the file field.
    Menus.makeCompactSpringGrid(bottom, 1, 2, 2, 2, 3, 3);
    add(bottom, BorderLayout.SOUTH);
  }

  /**
   * Constructs a form with pre-filled fields from the given email.
   *
   * @param email the email to edit
   */
  public JEmailForm(Email email)
  {
    // this() builds the layout first, so the fields exist before they are filled. Attachments of
    // the given email are not carried into the form.
    this();
    toField.setText(email.getTo());
    ccField.setText(email.getCC());
    bccField.setText(email.getBCC());
    subjectField.setText(email.getSubject());
    messageField.setText(email.getMessage());
  }

  /**
   * Extracts the edited email.
   *
   * @return the edited email
   *
   * @throws IOException if the attachment cannot be added
   */
  public Email extractEmail() throws IOException
  {
    Email email = new Email();
    email.setTo(toField.getText());
    email.setCC(ccField.getText());
    email.setBCC(bccField.getText());
    email.setSubject(subjectField.getText());
    email.setMessage(messageField.getText());
    // A body longer than one character that starts with "<" is typed text/html. "<p>hi" becomes
    // HTML, while "<" alone or " <p>" keeps the default type.
    if(email.getMessage().length() > 1 
    && "<".equals(email.getMessage().substring(0, 1)))
      email.setType("text/html");
    File file = attachField.getFile();
    // An empty file field gives null and adds no attachment; at most one file can be attached.
    if(file != null) email.addAttachment(file);
    return email;
  }
}
