/*
 * Shows one Email as read-only text in a dialog titled with its sender and subject, with a close
 * button below it. The two constructors differ only in the owner type and both finish in init.
 */
package com.lanrerel.net.mail;

import com.lanrerel.util.gui.CloseButton;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class JEmailDialog extends JDialog
{
  static final long serialVersionUID = -7609680436708664664L;
  Email email;
  
  public JEmailDialog(Dialog owner, boolean modal, Email email)
  {
    super(owner, 
      "from: " + email.getFrom() + "; subject: " + email.getSubject(), modal);
    init(email);
  }
  
  public JEmailDialog(Frame owner, boolean modal, Email email)
  {
    super(owner, 
      "from: " + email.getFrom() + "; subject: " + email.getSubject(), modal);
    init(email);
  }
  
  private void init(Email email)
  {
    this.email = email;
    
    getContentPane().setLayout(new BorderLayout());
    // asText supplies the whole text shown; 60 columns by 25 rows sets the preferred size that
    // pack uses.
    JTextArea emailArea = new JTextArea(email.asText());
    emailArea.setEditable(false);
    emailArea.setColumns(60);
    emailArea.setRows(25);
    getContentPane().add(new JScrollPane(emailArea));
    getContentPane().add(new CloseButton(this), BorderLayout.SOUTH);
        
    setLocationRelativeTo(getOwner());
    pack();
  }
}
