/*
 * Shows an Email's text in a read-only text pane inside a main frame, under a toolbar that holds a
 * send button.
 */
package com.lanrerel.net.mail;

import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.JMainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.text.JTextComponent;

class JEmailFrame extends JMainFrame
{
  static final long serialVersionUID = -3627078185344008843L;
  /**
   * Kept for the frame's lifetime; the pane is filled from its asText once, in the constructor, so
   * later changes to the email are not shown.
   */
  Email email;
  boolean editable;
  JTextComponent bodyField;
  JTextField toField;
  JTextField fromField;
  JTextField ccField;
  JTextField bccField;
  JTextField subjectField;
  
  public JEmailFrame(Email email)
  {
    super("Email editor");
    this.email = email;
    
    getContentPane().setLayout(new BorderLayout());
    bodyField = new JTextPane();
    bodyField.setText(email.asText());
    // The pane only displays the text and refuses typing, although the frame is titled as an
    // editor.
    bodyField.setEditable(false);
    getContentPane().add(new JScrollPane(bodyField));
    getContentPane().add(createToolBar(), BorderLayout.NORTH);
    
    setLocationRelativeTo(getOwner());
    pack();
  }
  
  private JToolBar createToolBar()
  {
    // create toolbar
    JToolBar tools = new JToolBar();
    tools.setRollover(true);

    // create send button
    ImageIcon icon = new ImageIcon(Settings.getResource(
    "com/lanrerel/resource/image/sun/general/SendMail16.gif"));
    JButton button = new JButton(icon);
    button.setToolTipText("sendMail");
    // Under the usual Swing look and feels, pressing Alt with S activates this button.
    button.setMnemonic(KeyEvent.VK_S);
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
      }
    });
    // The toolbar holds only this button, and createToolBar returns the toolbar for the
    // constructor to place at the top.
    tools.add(button);

    return tools;
  }
}
