/*
 * Builds a Swing window that periodically loop-tests a list of email accounts and mails a summary
 * of each run to an admin address. The constructor reads defaults from a Properties object and
 * builds three tabs: schedule settings with a live log, the account table, and editable network
 * properties. Toggling the run button goes through enableAction, which locks the controls, checks
 * the settings, attaches log writers and schedules EmailWatchTask on the shared timer. Each task
 * run tests every account in table order, collects its log in a buffer and sends the result
 * through the first account. Switching back to configuration cancels the timer and aborts any
 * account actions in progress.
 */
package com.lanrerel.net.mail;

import com.lanrerel.Licensed;
import com.lanrerel.io.MyFile;
import com.lanrerel.net.JNetProperties;
import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.JFileField;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.JTimeChooser;
import com.lanrerel.util.gui.Menus;
import com.lanrerel.util.gui.SplashScreen;
import com.lanrerel.util.logging.ConsoleLog;
import com.lanrerel.util.logging.JTextComponentLog;
import com.lanrerel.util.logging.Level;
import com.lanrerel.util.logging.LevelFilter;
import com.lanrerel.util.logging.LogException;
import com.lanrerel.util.logging.LogExceptionHandler;
import com.lanrerel.util.logging.LogFile;
import com.lanrerel.util.logging.LogWriter;
import com.lanrerel.util.logging.Logger;
import com.lanrerel.util.logging.StringBufferLog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class JEmailWatcher extends JMainFrame implements
LogExceptionHandler, Licensed
{
final static long serialVersionUID = 2030865184625350436L;

/**
 * Pattern "#" accepts whole numbers without grouping separators, so the interval, wait and timeout
 * fields hold plain integers that later go straight to Integer.parseInt.
 */
static DecimalFormat intFormat = new DecimalFormat("#");

/**
 * Shared logger for the whole window; enableAction replaces its writers when testing starts, and
 * each task run copies them into every account's own logger.
 */
Logger logger = new Logger();
JTextArea logArea = new JTextArea();
/**
 * Log view shown under the settings form; each task run purges it so it only ever shows the
 * current run.
 */
JTextComponentLog componentLog = new JTextComponentLog(logArea);
EmailAccountTableModel model = new EmailAccountTableModel();
JEmailAccountTable table = new JEmailAccountTable(model);
JTimeChooser timeChooser = new JTimeChooser();
JFileChooser fileChooser = new JFileChooser();
JFormattedTextField intervalField = new JFormattedTextField(intFormat);
JTextField emailField = new JTextField();
JTextField subjectField = new JTextField();
JFileField logFileField = new JFileField();
JCheckBox externalField = new JCheckBox();
JFormattedTextField timeOutField = new JFormattedTextField(intFormat);
JFormattedTextField waitField = new JFormattedTextField(intFormat);

JButton moveUpButton, moveDownButton;
JButton newButton, deleteButton, editButton, openButton, saveButton;
JNetProperties netPropsArea;
JButton propsRefreshButton, propsSaveButton, propsLoadButton;

/**
 * Run-button icon; the constructor declares a local icon of the same name for the toolbar buttons,
 * which leaves this field untouched.
 */
ImageIcon icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/media/Play16.gif"));
JToggleButton enableButton = new JToggleButton("run test", icon);
/**
 * Daemon timer thread, so an active schedule does not keep the JVM alive by itself;
 * enableAction(false) cancels it and creates a new one because a cancelled Timer cannot schedule
 * again.
 */
Timer timer = new Timer(true);
/**
 * Set by enableAction and read by EmailWatchTask between accounts, so switching off stops a run
 * before the next account starts.
 */
boolean running = false;

/**
 * Loads the configuration file into a Properties object and hands it to the main constructor; an
 * IOException from reading it reaches the caller.
 */
public JEmailWatcher(File configFile) throws IOException
   {
   this(new MyFile(configFile).loadProperties());
   }
   
/**
 * Each missing or malformed property falls back to a default, so an empty Properties object (as
 * main passes without arguments) still yields a usable window.
 */
public JEmailWatcher(Properties props)
   {
   super("EmailWatcher", true, true);
   String logFileName = props.getProperty("logFileName");
   logger.setExceptionHandler(this);
   
   if(logFileName != null)
      logFileField.setFile(new File(logFileName));
   
   String emailAccountsFileName = props.getProperty("emailAccountsFileName");
   
   if(emailAccountsFileName != null)
      {
      try
         {
         // Accounts load before the testExternal flag is applied, because that flag is only
         // honoured when more than one account was loaded.
         EmailAccount[] accounts = EmailAccount.retrieveAccountsFromFile(new
         File(emailAccountsFileName));
         
         for(int i=0;i<accounts.length;i++)
            model.addEmailAccount(accounts[i]);
            
         }
      catch (ParseException ex)
         {
         }
      catch (MessagingException ex)
         {
         }
      catch (IOException ex)
         {
         }
      }
    
   String interval = props.getProperty("intervalHours");
   
   try
      {
      // Integer.parseInt also throws NumberFormatException on a null argument, so a missing
      // property takes the default as well as a non-numeric one.
      Integer.parseInt(interval);
      }
   catch(NumberFormatException ex)
      {
      interval = "24";
      }   
   
   intervalField.setText(interval);
   String waitBetweenTriesInSeconds = props.getProperty("waitBetweenTriesInSeconds");
   
   try
      {
      Integer.parseInt(waitBetweenTriesInSeconds);
      }
   catch(NumberFormatException ex)
      {
      waitBetweenTriesInSeconds = "20";
      }  
      
   waitField.setText(waitBetweenTriesInSeconds);
   String timeOutInSeconds = props.getProperty("timeOutInSeconds");
   
   try
      {
      Integer.parseInt(timeOutInSeconds);
      }
   catch(NumberFormatException ex)
      {
      timeOutInSeconds = "180";
      }
      
   timeOutField.setText(timeOutInSeconds);
   emailField.setText(props.getProperty("adminEmail"));
   subjectField.setText(props.getProperty("subject"));
   // Rounds the suggested first run time up to the next full hour, e.g. 14:37:12 becomes 15:00:00.
   GregorianCalendar cal = new GregorianCalendar();
   cal.setTime(timeChooser.getTime());
   cal.add(GregorianCalendar.HOUR, 1);
   cal.set(GregorianCalendar.MINUTE, 0);
   cal.set(GregorianCalendar.SECOND, 0);
   cal.set(GregorianCalendar.MILLISECOND, 0);
   timeChooser.setTime(cal.getTime());
   boolean externalTest = props.getProperty("testExternal", "false").equalsIgnoreCase("true");
   
   // External testing pairs accounts against the first one, so it is only preselected with at
   // least two accounts; the listener below enforces the same rule when the box is clicked.
   if(externalTest && model.getEmailAccounts().length > 1)
       externalField.setSelected(true);
   
   externalField.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent ev)
         {
         if(externalField.isSelected() && model.getEmailAccounts().length < 2)
            {
            JOptionPane.showMessageDialog(JEmailWatcher.this,
            "at least 2 accounts are needed",
            "cannot enable external testing",
            JOptionPane.WARNING_MESSAGE);
            externalField.setSelected(false);
            }
            
         }
      });
      
   enableButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent ev)
         {
         // The toggle state decides the direction: selected starts scheduling, deselected returns
         // to configuration mode.
         enableAction(enableButton.isSelected());
         }
      });
   
   JTabbedPane tpane = new JTabbedPane();
   getContentPane().add(tpane);
   
   JPanel configPanel = new JPanel();
   JLabel label = new JLabel("first run time:", SwingConstants.TRAILING);
   label.setToolTipText("the time when the test will be performed initially");
   configPanel.add(label);
   configPanel.add(timeChooser);
   label = new JLabel("interval (hours):", SwingConstants.TRAILING);
   label.setToolTipText("<html>time between each test run begin<br>" +
   "e.g. 24 would mean that the test starts at the same time every day");
   configPanel.add(label);
   configPanel.add(intervalField);
   label = new JLabel("wait (seconds):", SwingConstants.TRAILING);
   label.setToolTipText("seconds to wait before a retry is attempted during testing");
   configPanel.add(label);
   configPanel.add(waitField);
   label = new JLabel("timeOut (seconds):", SwingConstants.TRAILING);
   label.setToolTipText("<html>seconds to pass until a test is considered to have failed" +
   "<br>(if not completed until then)");
   configPanel.add(label);
   configPanel.add(timeOutField);
   label = new JLabel("admin email:", SwingConstants.TRAILING);
   label.setToolTipText("<html>email address to where the result of each test run is sent to" +
   "<br>(may be a list of addresses)");
   configPanel.add(label);
   configPanel.add(emailField);
   label = new JLabel("subject:", SwingConstants.TRAILING);
   label.setToolTipText("subject line of the result email sent");
   configPanel.add(label);
   configPanel.add(subjectField);
   label = new JLabel("log file:", SwingConstants.TRAILING);
   label.setToolTipText("the file where the complete log is written to");
   configPanel.add(label);
   configPanel.add(logFileField);
   label = new JLabel("test external:", SwingConstants.TRAILING);
   label.setToolTipText("<html>if true, the accounts will be tested against another" +
   "<br>(requires at least 2 accounts to be configured)");
   configPanel.add(label);
   configPanel.add(externalField);
   label = new JLabel("enable:", SwingConstants.TRAILING);
   label.setToolTipText("<html>runs/disables the testing<br>" +
   "(settings can only be changed if unclicked)");
   configPanel.add(label);
   configPanel.add(enableButton);
   configPanel.setLayout(new SpringLayout());
   // Nine label/field pairs were added above in row order, matching the 9 rows by 2 columns of the
   // spring grid; adding a row means changing this count.
   Menus.makeCompactSpringGrid(configPanel, 9, 2, 10, 5, 10, 2);
   JPanel settingPanel = new JPanel(new BorderLayout());
   settingPanel.add(configPanel, BorderLayout.NORTH);
   settingPanel.add(new JScrollPane(logArea));
   tpane.add(settingPanel, "Settings");
   
   JPanel emailPanel = new JPanel(new BorderLayout());
   JToolBar eTools = new JToolBar();
   ImageIcon icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Open16.gif"));
   openButton = new JButton(icon);
   openButton.setToolTipText("open/load an email account file");
   openButton.setMnemonic(KeyEvent.VK_O);
   // Replaces the whole table with the accounts from the chosen file; the model is cleared only
   // after the file was read, so a failed read leaves the table as it was.
   openButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
         {
         int result = fileChooser.showOpenDialog(JEmailWatcher.this);
         
         if(result != JFileChooser.APPROVE_OPTION)
            return;
            
         try
            {
            EmailAccount[] accounts = EmailAccount.retrieveAccountsFromFile(fileChooser.getSelectedFile());
            model.clear();
            
            for(int i=0;i<accounts.length;i++)
               model.addEmailAccount(accounts[i]);
            }
            
         catch(Exception ex)
            {
            Menus.showExceptionDialog(JEmailWatcher.this, ex);
            }
            
         }
      });
   eTools.add(openButton);
   icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Save16.gif"));
   saveButton = new JButton(icon);
   saveButton.setToolTipText("save email accounts to file");
   saveButton.setMnemonic(KeyEvent.VK_S);
   saveButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
         {
         int result = fileChooser.showSaveDialog(JEmailWatcher.this);
         
         if(result != JFileChooser.APPROVE_OPTION)
            return;
            
         if(fileChooser.getSelectedFile().exists())
            {
            // JOptionPane.OK_OPTION and YES_OPTION share the same value, so only a Yes answer
            // continues to the overwrite; No, Cancel or closing the dialog abort the save.
            result = JOptionPane.showConfirmDialog(JEmailWatcher.this,
            "overwite existing file?", "file exists", JOptionPane.YES_NO_CANCEL_OPTION);
            
            if(result != JOptionPane.OK_OPTION)
               return;
            }
            
         try
            {
            EmailAccount.saveAccountsToFile(model.getEmailAccounts(),
            fileChooser.getSelectedFile());
            }
            
         catch(Exception ex)
            {
            JOptionPane.showMessageDialog(JEmailWatcher.this,
            ex.getMessage(), ex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
            }
            
         }
      });
   eTools.add(saveButton);
   eTools.addSeparator();
   icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Add16.gif"));
   newButton = new JButton(icon);
   newButton.setToolTipText("add email account");
   newButton.setMnemonic(KeyEvent.VK_INSERT);
   newButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
         {
         table.addEmailAccount();
         }
      });
   eTools.add(newButton);
   icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Edit16.gif"));
   editButton = new JButton(icon);
   editButton.setToolTipText("edit accounts");
   editButton.setMnemonic(KeyEvent.VK_E);
   editButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
         {
         table.editSelectedEmailAccount();
         }
      });
   eTools.add(editButton);
   icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Delete16.gif"));
   deleteButton = new JButton(icon);
   deleteButton.setToolTipText("delete selected accounts");
   deleteButton.setMnemonic(KeyEvent.VK_DELETE);
   deleteButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
         {
         table.deleteSelectedRows();
         }
      });
   eTools.add(deleteButton);
   icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/navigation/Up16.gif"));
   moveUpButton = new JButton(icon);
   moveUpButton.setToolTipText("move up");
   moveUpButton.setMnemonic(KeyEvent.VK_UP);
   moveUpButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
         {
         table.moveUp();
         }
      });
   eTools.add(moveUpButton);
   icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/navigation/Down16.gif"));
   moveDownButton = new JButton(icon);
   moveDownButton.setToolTipText("move down");
   moveDownButton.setMnemonic(KeyEvent.VK_DOWN);
   moveDownButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
         {
         table.moveDown();
         }
      });
   eTools.add(moveDownButton);
   eTools.addSeparator();
   // The order of rows matters: account 0 sends the admin report and, in external mode, is the
   // partner for every other account.
   eTools.add(new JLabel("first account is used send admin email"));
   emailPanel.add(eTools, BorderLayout.NORTH);
   emailPanel.add(new JScrollPane(table));
   tpane.add(emailPanel, "Email Accounts");
   
   JPanel netPanel = new JPanel(new BorderLayout());
   JToolBar pTools = new JToolBar();
   icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Open16.gif"));
   propsLoadButton = new JButton(icon);
   propsLoadButton.setToolTipText("load properties");
   propsLoadButton.setMnemonic(KeyEvent.VK_E);
   // The listeners here read netPropsArea only when clicked, which is after the constructor has
   // assigned it further down.
   propsLoadButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
         {
         int result = fileChooser.showOpenDialog(JEmailWatcher.this);
         
         if(result != JFileChooser.APPROVE_OPTION)
            return;
            
         try
            {
            // Loaded values only fill the editor; they take effect once the save or refresh button
            // calls updateNetProperties.
            Properties props = new MyFile(fileChooser.getSelectedFile()).loadProperties();
            netPropsArea.setProperties(props);
            }
            
         catch(IOException ex)
            {
            JOptionPane.showMessageDialog(JEmailWatcher.this,
            ex.getMessage(), ex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
            }            
         }
      });
   pTools.add(propsLoadButton);
   icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Save16.gif"));
   propsSaveButton = new JButton(icon);
   propsSaveButton.setToolTipText("save properties");
   propsSaveButton.setMnemonic(KeyEvent.VK_E);
   propsSaveButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
         {
         int result = fileChooser.showSaveDialog(JEmailWatcher.this);
         
         if(result != JFileChooser.APPROVE_OPTION)
            return;
            
         if(fileChooser.getSelectedFile().exists())
            {
            result = JOptionPane.showConfirmDialog(JEmailWatcher.this,
            "overwite existing file?", "file exists", JOptionPane.YES_NO_CANCEL_OPTION);
            
            if(result != JOptionPane.OK_OPTION)
               return;
            }
            
         try
            {
            Properties props = netPropsArea.updateProperties();
            // try-with-resources closes the stream even when store fails; the exception then lands
            // in the dialog below and updateNetProperties is skipped.
            try(FileOutputStream out = new FileOutputStream(fileChooser.getSelectedFile()))
               {
               props.store(out, "network properties");
               }
            updateNetProperties();
            }
            
         catch(Exception ex)
            {
            JOptionPane.showMessageDialog(JEmailWatcher.this,
            ex.getMessage(), ex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
            }
         }
      });
   pTools.add(propsSaveButton);
   pTools.addSeparator();
   icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Refresh16.gif"));
   propsRefreshButton = new JButton(icon);
   propsRefreshButton.setToolTipText("update and activate properties");
   propsRefreshButton.setMnemonic(KeyEvent.VK_E);
   propsRefreshButton.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent e)
         {
         updateNetProperties();
         }
      });
   pTools.add(propsRefreshButton);   
   netPanel.add(pTools, BorderLayout.NORTH);   
   // Starts from a copy of the JVM's current system properties, so the editor shows what is in
   // force when the window opens.
   netPropsArea = new JNetProperties(System.getProperties());
   netPanel.add(new JScrollPane(netPropsArea));
   tpane.add(netPanel, "network properties");
   
   pack();
   }

public EmailAccountTableModel getEmailAccountTableModel()
   {
   return model;
   }

/**
 * Removes the failing writer before logging the problem, so the report goes only to the remaining
 * writers and does not hit the broken one again.
 */
public void handleLogException(Logger logger, LogException ex, LogWriter writer)
   {
   logger.removeWriter(writer);
   logger.log(this, Level.SEVERE, "logging problem", ex.getCause());
   }

/**
 * Copies every edited property into the JVM-wide system properties, then calls setSession on each
 * account in table order; keys missing from the editor are left as they are in the system
 * properties.
 */
private void updateNetProperties()
   {
   Properties props = netPropsArea.updateProperties();
   Properties sys = System.getProperties();
   Enumeration e = props.propertyNames();
   
   while(e.hasMoreElements())
      {
      String key = (String) e.nextElement();
      sys.setProperty(key, props.getProperty(key));
      }
   
   try
      {
      // A NoSuchProviderException from any account ends the loop there, so later accounts are not
      // visited and the error dialog reports the failure.
      EmailAccount[] account = model.getEmailAccounts();
      
      for(int i=0;i<account.length;i++)
         account[i].setSession();
      }
      
   catch(NoSuchProviderException ex)
      {
      JOptionPane.showMessageDialog(this, "cannot use new properties:"
      + ex.getMessage(), "failed update", JOptionPane.ERROR_MESSAGE);
      }
   }

/**
 * One scheduled run: checks the license, tests every account, then mails the summary plus the full
 * log of this run to the admin list through account 0.
 */
class EmailWatchTask extends TimerTask
   {
   public void run()
      {      
      StringBufferLog writer = null;
      // Default summary for the finally block; it is replaced only when every account has been
      // processed.
      String summary = "test aborted due to uncaught exception";
      
      try
         {
         Settings.checkLicense(JEmailWatcher.this);
         
         updateStatusText("running loop test ..");
         
         // skip runs that start more than a minute behind schedule
         if(System.currentTimeMillis() - scheduledExecutionTime() >= 60000)
            return;
            
         StringBuffer logBuffer = new StringBuffer();
         // Per-run buffer writer, added to the shared logger for the duration of this run and
         // removed in finally, so the mailed log holds only this run's messages.
         writer = new StringBufferLog(logBuffer);
         writer.setLogFilter(LevelFilter.NO_FINE_LEVEL_FILTER);
         EmailAccount[] account = model.getEmailAccounts();
         logger.addWriter(writer);
         int success = 0;
         componentLog.purge();
         
         for(int i=0;i<account.length;i++)
            {
            // Each account logger gets a fresh copy of the shared writers, including this run's
            // buffer, so account-level messages appear in the log, the file and the mail.
            account[i].getLogger().removeAllWriters();
            account[i].getLogger().addWritersFromLogger(logger);
            // Clears any abort left by a previous enableAction(false) before the running check, so
            // a new run starts with clean accounts.
            account[i].resetAbortStatus();
            
            // Checked before each account, so switching off ends the run between accounts rather
            // than mid-test.
            if(running == false)
               break;
               
            if(externalField.isSelected())
               {
               // In external mode account 0 is only the counterpart and never adds to success;
               // with three accounts and both others passing, the summary reads 2 out of 3.
               if(i != 0 && account[i].loopTest(account[0],
               Integer.parseInt(waitField.getText()),
               Integer.parseInt(timeOutField.getText())))
                  success++;
               }
               
            else
               {
               if(account[i].loopTest(Integer.parseInt(waitField.getText()),
               Integer.parseInt(timeOutField.getText())))
                  success++;
               }
               
            }
            
         summary = "Summary: " + success + " out of " + account.length
         + " accounts tested comleted successfully.";         
         // Puts the summary at the top of the message, ahead of the detailed log already collected
         // in the buffer.
         logBuffer.insert(0, summary + "\n\nDetails follow:\n\n");
         account[0].send(emailField.getText(),
         subjectField.getText(), logBuffer.toString());
         }
         
      catch(MessagingException ex)
         {
         logger.log(ex);
         }
         
      catch(Exception ex)
         {
         logger.log(ex);
         }
         
      finally
         {
         // Runs on every exit from the try, so the buffer writer never stays on the shared logger
         // into the next run.
         logger.removeWriter(writer);
         logger.log(JEmailWatcher.this, Level.END, summary);
         }
         
      if(running)
         updateStatusText("active & waiting for next loop test");
         
      else
         updateStatusText("configuration mode");
      }
   }

/**
 * Enables or disables every control opposite to the flag, then either validates and schedules
 * (true) or cancels and aborts (false).
 */
private void enableAction(boolean flag)
   {
   running = flag;
   netPropsArea.setEnabled(!flag);
   propsRefreshButton.setEnabled(!flag);
   propsSaveButton.setEnabled(!flag);
   propsLoadButton.setEnabled(!flag);
   timeChooser.setEnabled(!flag);
   intervalField.setEnabled(!flag);
   timeOutField.setEnabled(!flag);
   waitField.setEnabled(!flag);
   logFileField.setEnabled(!flag);
   emailField.setEnabled(!flag);
   subjectField.setEnabled(!flag);
   externalField.setEnabled(!flag);
   moveUpButton.setEnabled(!flag);
   moveDownButton.setEnabled(!flag);
   newButton.setEnabled(!flag);
   editButton.setEnabled(!flag);
   deleteButton.setEnabled(!flag);
   openButton.setEnabled(!flag);
   saveButton.setEnabled(!flag);
   table.setReadOnly(flag);
   
   // On start, each failed check shows an error, deselects the toggle and calls
   // enableAction(false), which unlocks the controls again and resets the timer.
   if(flag)
      {
      updateStatusText("active & waiting for next loop test");
            
      if(subjectField.getText() == null || subjectField.getText().length() < 1)
         {
         JOptionPane.showMessageDialog(JEmailWatcher.this,
         "no subject line configured", "cannot enable",
         JOptionPane.ERROR_MESSAGE);
         enableButton.setSelected(false);
         enableAction(false);
         subjectField.requestFocus();
         return;
         }
      
      if(model.getEmailAccounts().length < 1)
         {
         JOptionPane.showMessageDialog(JEmailWatcher.this,
         "no accounts to check", "cannot enable",
         JOptionPane.ERROR_MESSAGE);
         enableButton.setSelected(false);
         enableAction(false);
         return;
         }
      
      if(model.getEmailAccounts().length < 2 && externalField.isSelected())
         {
         JOptionPane.showMessageDialog(JEmailWatcher.this,
         "need 2 accounts to check externally", "cannot enable",
         JOptionPane.ERROR_MESSAGE);
         enableButton.setSelected(false);
         enableAction(false);
         externalField.requestFocus();
         return;
         }
      
      
      // A zero or negative interval is refused before scheduleAtFixedRate, since the period must
      // be positive.
      if(Integer.parseInt(intervalField.getText()) < 1)
         {
         JOptionPane.showMessageDialog(JEmailWatcher.this,
         "interval must be > 0: " + intervalField.getText(), "cannot enable",
         JOptionPane.ERROR_MESSAGE);
         enableButton.setSelected(false);
         enableAction(false);
         intervalField.requestFocus();
         return;
         }
      
      try
         {
         // Anything shorter than three characters is treated as an invalid address without
         // parsing; InternetAddress.parse with strict checking handles the rest of the
         // comma-separated list.
         if(emailField.getText() == null || emailField.getText().length() < 3)
            throw new AddressException();
         
         InternetAddress.parse(emailField.getText(), true);
         }
      
      catch(AddressException ex)
         {
         JOptionPane.showMessageDialog(JEmailWatcher.this,
         "not a legal email list: " + emailField.getText(), "cannot enable",
         JOptionPane.ERROR_MESSAGE);
         enableButton.setSelected(false);
         enableAction(false);
         emailField.requestFocus();
         return;
         }
      
      try
         {
         // Writers are rebuilt on every start: console, the on-screen log without fine-level
         // messages, and the chosen log file.
         logger.removeAllWriters();
         logger.addWriter(new ConsoleLog());
         componentLog.setLogFilter(LevelFilter.NO_FINE_LEVEL_FILTER);
         logger.addWriter(componentLog);
         logger.addWriter(new LogFile(logFileField.getFile()));
         // One immediate run right after enabling, on top of the fixed-rate series that starts at
         // the chosen first run time.
         timer.schedule(new EmailWatchTask(), new Date());
         // The 60L forces long arithmetic: 24 hours gives 24 * 3600000 = 86400000 ms, and
         // intervals above about 596 hours would overflow int.
         timer.scheduleAtFixedRate(new EmailWatchTask(),
         timeChooser.getTime(), Integer.parseInt(intervalField.getText())
         * 60L * 60 * 1000);
         }
         
      catch(Exception ex)
         {
         logger.log(ex);
         JOptionPane.showMessageDialog(JEmailWatcher.this,
         ex.getMessage(), ex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
         enableButton.setSelected(false);
         enableAction(false);
         return;
         }
      }
      
   else
      {
      updateStatusText("configuration mode");
      // Cancelling drops all pending runs; a run already in progress continues until it checks
      // running or its accounts react to abortActions below.
      timer.cancel();
      timer = new Timer(true);
      EmailAccount[] account = model.getEmailAccounts();
      
      for(int i=0;i<account.length;i++)
         account[i].abortActions();
      }
   }

/**
 * An optional first argument names a configuration file; with none, every setting takes its
 * built-in default.
 */
public static void main(String[] args) throws Exception
   {
   // The splash screen is closed after 3000 ms, independently of how long the window takes to
   // build.
   SplashScreen.splash().disposeAfter(3000);
   JEmailWatcher watcher;
   
   if(args.length < 1)
      watcher = new JEmailWatcher(new Properties());
      
   else
      watcher = new JEmailWatcher(new File(args[0]));
      
   watcher.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
   watcher.setVisible(true);
   }
}
