/*
 * Provides a Swing mail client window built around one EmailAccount, with a toolbar to compose,
 * refresh and edit the account, and tabs holding the inbox table and a log view. The account's
 * logger is given writers for the log tab, the console and the window's status text, and the inbox
 * table shares that logger. Refresh runs on its own thread and holds the account's lock while it
 * receives messages. Every change to the table and to the refresh button is passed to the event
 * thread. Composing opens a separate window whose send button builds an Email from the form and
 * sends it through the same account.
 */
package com.lanrerel.net.mail;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.Menus;
import com.lanrerel.util.gui.SplashScreen;
import com.lanrerel.util.logging.ConsoleLog;
import com.lanrerel.util.logging.JTextComponentLog;
import com.lanrerel.util.logging.Level;
import com.lanrerel.util.logging.LogEntry;
import com.lanrerel.util.logging.LogWriter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.internet.AddressException;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class JEmailClient extends JMainFrame
{
  static final long serialVersionUID = -5032795267766643074L;
  /**
   * The one account every action uses; refreshInbox also locks on it, so its monitor keeps
   * refreshes from overlapping.
   */
  EmailAccount account;
  JMessageTable inbox;
  /**
   * Set by createToolBar while the constructor runs, then enabled and disabled by enableRefresh
   * from the refresh thread.
   */
  JButton refreshButton;
  
  public JEmailClient() throws NoSuchProviderException, AddressException
  {
    // Builds the client around an EmailAccount made with its no-argument constructor; main uses
    // this when no properties file is given.
    this(new EmailAccount());
  }
  
  public JEmailClient(File propertiesFile) throws IOException, 
  NoSuchProviderException, AddressException
  {
    // Reads the file as Properties and passes them on; an IOException from loading propagates
    // before any window is built.
    this(new MyFile(propertiesFile).loadProperties());
  }

  public JEmailClient(Properties props) 
  throws NoSuchProviderException, AddressException
  {
    // Keys missing from props are passed on as null, except authentication, which defaults to
    // false; its value is compared without regard to case, so TRUE or True enable it and any other
    // text disables it.
    this(new EmailAccount(props.getProperty("pop3Server"), 
      props.getProperty("smtpServer"), 
      props.getProperty("user"), 
      props.getProperty("password"), 
      props.getProperty("from"), 
      props.getProperty("authentication",  "false").equalsIgnoreCase("true")));
  }

  public JEmailClient(EmailAccount account)
  {
    super("EmailCient", true, true);
    this.account = account;

    JTextArea logArea = new JTextArea();
    logArea.setEditable(false);
    account.getLogger().addWriter(new JTextComponentLog(logArea));
    account.getLogger().addWriter(new ConsoleLog());
    // This writer accepts every entry and copies only its message text into the window's status
    // text, so the status shows the latest logged message.
    account.getLogger().addWriter(new LogWriter()
    {
      public boolean accept(LogEntry entry) { return true; }
      public void write(LogEntry entry)
      {
        updateStatusText(entry.getMessage());
      }
    });

    getContentPane().add(createToolBar(), BorderLayout.NORTH);

    JTabbedPane mainPanel = new JTabbedPane();
    // inbox 
    Icon icon = new ImageIcon(Settings.getResource(
    "com/lanrerel/resource/image/sun/general/Import16.gif"));
    inbox = new JMessageTable();
    // The table logs through the account's logger, so its entries reach the same writers as the
    // account's own.
    inbox.setLogger(account.getLogger());
    mainPanel.addTab("inbox", icon, new JScrollPane(inbox));

    // logger
    icon = new ImageIcon(Settings.getResource(
    "com/lanrerel/resource/image/sun/general/History16.gif"));
    mainPanel.addTab("logger", icon, new JScrollPane(logArea));

    getContentPane().add(mainPanel);

    pack();
  }	
  
  public EmailAccount getEmailAccount()
  {
    return account;
  }

  private JToolBar createToolBar()
  {
    // create toolbar
    JToolBar tools = new JToolBar();
    tools.setRollover(true);

    // create buttons
    ImageIcon icon = new ImageIcon(Settings.getResource(
    "com/lanrerel/resource/image/sun/general/ComposeMail16.gif"));
    JButton button = new JButton(icon);
    button.setToolTipText("compose Email");
    button.setMnemonic(KeyEvent.VK_N);
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        composeEmail();
      }
    });
    tools.add(button);

    tools.addSeparator();

    icon = new ImageIcon(Settings.getResource(
    "com/lanrerel/resource/image/sun/general/Refresh16.gif"));
    refreshButton = new JButton(icon);
    refreshButton.setToolTipText("refresh");
    refreshButton.setMnemonic(KeyEvent.VK_R);
    refreshButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        // Receiving is done on a new thread so the event thread stays free; a second click made
        // before the button is disabled starts another thread, which waits on the account's lock
        // and then refreshes again.
        Runnable task = new Runnable()
        {
          public void run()
          {
            refreshInbox();
          }
        };
        new Thread(task).start();
      }
    });
    tools.add(refreshButton);

    // preferences
    tools.addSeparator();
    icon = new ImageIcon(Settings.getResource(
    "com/lanrerel/resource/image/sun/general/Preferences16.gif"));
    button = new JButton(icon);
    button.setToolTipText("preferences");
    button.setMnemonic(KeyEvent.VK_P);
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        preferences();
      }
    });
    tools.add(button);

    return tools;
  }

  /**
   * Blocks while messages are received, which is why the refresh button calls it on its own thread
   * rather than on the event thread.
   */
  public void refreshInbox()
  {
    // Locking the account stops a second refresh from clearing and refilling the table while one
    // is still running. The table and the button are changed on the event thread, in order; it is
    // not waited for, as the event thread may be waiting for the account.
    final MessageTableModel model = inbox.getMessageTableModel();
    synchronized(account)
    {
      enableRefresh(false);
      try
      {
        account.getLogger().log("refreshing inbox");
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            model.clear();
          }
        });
        // All messages are received before the monitor opens, so its maximum is the message count;
        // with 0 messages the loop is skipped and the refresh is logged as done at once.
        Message[] msg = account.receiveMessages();
        ProgressMonitor monitor = new ProgressMonitor(this, 
        "refreshing inbox", "receiving " + msg.length + " messages", 0, 
        msg.length);
        for(int i = 0; i < msg.length; ++i)
        {
          // Cancelling throws a MessagingException that the catch below logs and shows; messages
          // already queued for the table stay there, and the button is still re-enabled.
          if(monitor.isCanceled()) throw new MessagingException(
          "refresh canceled by user");
          // Copied into a final local so the queued task can capture it.
          final Message m = msg[i];
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              try
              {
                // A message the model fails to add is logged and shown in a dialog on the event
                // thread; the loop has already moved on, so later messages are still added.
                model.addMessage(m);
              }
              catch(MessagingException ex)
              {
                account.getLogger().log(ex);
                Menus.showExceptionDialog(JEmailClient.this, ex);
              }
            }
          });
          account.getLogger().log(Level.FINE, 
          "message added: " + msg[i].getSubject());
          // Progress counts the messages handed over so far: with 3 messages it goes 1, 2, 3, and
          // reaching the maximum of 3 lets ProgressMonitor close itself.
          monitor.setProgress(i + 1);
          monitor.setNote("receiving " + i + " of " + msg.length 
          + " messages");
        }
        account.getLogger().log("inbox refreshed");
        monitor.close();
      }
      catch(MessagingException ex)
      {
        account.getLogger().log(ex);
        Menus.showExceptionDialog(this, ex);
      }
      // Runs after success and after a caught MessagingException alike, so the button comes back
      // in both cases.
      enableRefresh(true);
    }
  }

  private void enableRefresh(final boolean enabled)
  {
    // Queued to the event thread, where Swing components are changed; the call returns without
    // waiting.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        refreshButton.setEnabled(enabled);
      }
    });
  }

  /**
   * The form edits the shared account, and only OK calls updateEmailAccount, so Cancel or closing
   * the dialog leaves the account as it was. Any exception, whether from building the form or from
   * the update, is shown in a dialog.
   */
  private void preferences()
  {
    try
    {
      JEmailAccountForm form = new JEmailAccountForm(account);
      int choice = JOptionPane.showConfirmDialog(this, form, 
      "edit account", JOptionPane.OK_CANCEL_OPTION);
      if(choice == JOptionPane.OK_OPTION) form.updateEmailAccount();
    }
    catch(Exception ex)
    {
      Menus.showExceptionDialog(this, ex);
    }
  }

  private void composeEmail()
  {
    try
    {
      // Each call opens a fresh blank form in its own frame, so several messages can be composed
      // at once.
      final JEmailForm emailForm = new JEmailForm();
      final JMainFrame frame = new JMainFrame(emailForm, false, false);

      JToolBar tbar = new JToolBar();
      JButton sendButton = new JButton("send", new ImageIcon(
      Settings.getResource(
      "com/lanrerel/resource/image/sun/general/SendMail16.gif")));
      sendButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ev)
        {
          try
          {
            // extractEmail throws IOException when the attachment cannot be added, and send throws
            // MessagingException; either is shown with the client window as parent.
            Email email = emailForm.extractEmail();
            account.send(email);
            JOptionPane.showMessageDialog(frame, "message sent");
            // The compose window is disposed only once the message is sent; after a failure it
            // stays open with the typed message.
            frame.dispose();
          }
          catch(IOException ex)
          {
            Menus.showExceptionDialog(JEmailClient.this, ex);
          }
          catch(MessagingException ex)
          {
            Menus.showExceptionDialog(JEmailClient.this, ex);
          }
        }
      });
      tbar.add(sendButton);

      tbar.addSeparator();

      JButton cancelButton = new JButton("cancel");
      cancelButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ev)
        {
          // Closes the compose window without sending, and the typed text is lost with it.
          frame.dispose();
        }
      });
      tbar.add(cancelButton);

      frame.getContentPane().add(tbar, BorderLayout.NORTH);
      frame.setVisible(true);
    }
    catch(Exception ex)
    {
      Menus.showExceptionDialog(this, ex);
    }
  }

  public static void main(String[] args) throws Exception
  {
    SplashScreen.splash().disposeAfter(3000);
    // The first argument, if present, names the properties file to read; otherwise the default
    // account is used.
    final JEmailClient client = ((args.length > 0) 
    ? new JEmailClient(new File(args[0])) : new JEmailClient());
    // Closing the main window exits the JVM, which also closes any compose windows still open.
    client.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    client.setVisible(true);
  }
}
