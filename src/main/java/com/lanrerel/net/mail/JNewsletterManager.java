/*
 * Builds a Swing window that sends one message to a list of recipients through an EmailAccount.
 * The constructor fills the fields of five tabs from a Properties object, and the toolbar buttons
 * drive the work. Preview and send both start with checkMailParameters, which validates the form
 * and copies the SMTP settings into the shared service. Sending runs on a new thread that loads
 * the address list, sets up an optional log file, reports progress through the Monitor and passes
 * each recipient through replacerCallback. checkReplacements rebuilds that callback whenever the
 * replacement checkbox or the imported table changes, and checkDebug keeps the logger's filter and
 * writers in step with verbose mode.
 */
package com.lanrerel.net.mail;

import com.lanrerel.Licensed;
import com.lanrerel.io.FileTableModel;
import com.lanrerel.io.MyFile;
import com.lanrerel.util.JDBC;
import com.lanrerel.util.JDBCTableModel;
import com.lanrerel.util.Monitor;
import com.lanrerel.util.Settings;
import com.lanrerel.util.Strings;
import com.lanrerel.util.gui.CloseButton;
import com.lanrerel.util.gui.JFileField;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.Menus;
import com.lanrerel.util.gui.SplashScreen;
import com.lanrerel.util.logging.ConsoleLog;
import com.lanrerel.util.logging.JTextComponentLog;
import com.lanrerel.util.logging.LevelFilter;
import com.lanrerel.util.logging.LogEntry;
import com.lanrerel.util.logging.LogException;
import com.lanrerel.util.logging.LogFile;
import com.lanrerel.util.logging.LogWriter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Main frame of the application; it implements Licensed, and the send thread passes it to
 * Settings.checkLicense before any mail goes out.
 */
public class JNewsletterManager extends JMainFrame implements Licensed
  {
    
    static final long serialVersionUID = -8977361520072884048L;
    /**
     * Mail account shared by every tab. It is created in createPreferenceEditor and gets its SMTP
     * settings only when checkMailParameters succeeds. Its logger feeds the log tab, the console,
     * the status bar and the optional log file.
     */
    EmailAccount service;
    JTabbedPane mainPanel;
    JTextArea logField;
    JTextPane mailBodyEditor;
    JTextField subjectField,fromField;
    JTextArea addressEditor;
    JButton previewButton,sendMailButton,stopButton;
    JTextField smtpServerField,userField;
    JPasswordField passwordField;
    JCheckBox authenticationField,verboseField;
    /**
     * Tab titles, which are also looked up with indexOfTab to switch tabs, so each title must stay
     * unique among the tabs.
     */
    String mailTab,addressTab,tableTab,logTab,preferenceTab;
    JFileChooser mailFileChooser,addressFileChooser,tableFileChooser,logFileChooser;
    /**
     * Progress counter handed to sendEmails; its task copies getNumber() into the progress bar,
     * and the stop button disables it.
     */
    Monitor monitor;
    JTextField personalNameDefaultField;
    JLabel nameDefaultLabel;
    JCheckBox replacerField;
    JProgressBar progress;
    JFileField fileField,attachmentField;
    /**
     * Log file writer registered on the service logger; it is null when the log file path was
     * empty at the last send.
     */
    LogFile logFile;
    /**
     * Extra writer for logged exceptions, attached to the logger only while verbose mode is on.
     */
    LogWriter debugWriter;
    /**
     * Per-recipient customizer used by both the real send and the preview; it is null while
     * replacements are off, and only checkReplacements assigns it.
     */
    EmailCustomizer replacerCallback;
    /**
     * Model of the imported table, or null when no table is loaded.
     */
    TableModel tableModel;
    /**
     * Index of the column in tableModel that holds email addresses; it stays -1 until a column is
     * chosen on import and returns to -1 when the table is cleared.
     */
    int emailColumn=-1;
    JTable table;
    JButton clearButton,importButton;
    
    public JNewsletterManager() throws NoSuchProviderException,AddressException
      {
        // Starts from an empty property set, so every text field begins blank and every checkbox
        // unchecked.
        this(new Properties());
      }
    
    public JNewsletterManager(File propertiesFile) throws IOException,
      NoSuchProviderException,AddressException
      {
        // Reads the property file through MyFile and delegates. The keys read are mailFile,
        // subject, addressFile, logFile, smtpServer, user, password, from, authentication,
        // verbose, personalNameDefault and useReplacer.
        this(new MyFile(propertiesFile).loadProperties());
      }
    
    /**
     * The tabs are built in an order that matters: createLogField creates logField before
     * createPreferenceEditor wraps it in a JTextComponentLog. enableFields touches fields from
     * every tab, so it is only usable once this constructor has finished.
     */
    public JNewsletterManager(Properties props)
      throws NoSuchProviderException,AddressException
      {
        super("NewsletterManager",true,true);
        // Accepts only entries that carry a throwable, and prints that throwable's stack trace to
        // standard error.
        debugWriter=new LogWriter()
          {
            public void write(LogEntry entry) throws LogException
              {
                Throwable t=entry.getThrown();
                if(t==null) return;
                t.printStackTrace();
              }
            
            public boolean accept(LogEntry entry)
              {
                return entry.getThrown()!=null;
              }
          };
        monitor=new Monitor();
        progress=new JProgressBar();
        // Runs whenever the monitor invokes its task, mirroring the monitor's current count into
        // the progress bar.
        Runnable task=new Runnable()
          {
            public void run()
              {
                progress.setValue(monitor.getNumber());
              }
          };
        monitor.setTask(task);
        mailTab="Edit Mail";
        addressTab="Edit AddressList";
        tableTab="Import Properties";
        logTab="Show Log";
        preferenceTab="Edit Preferences";
        // The toolbar is built first; its listeners reach the other tabs' fields only when
        // clicked, by which time the constructor has created them.
        getContentPane().add(createToolBar(), BorderLayout.NORTH);
        mainPanel=new JTabbedPane();
        ImageIcon icon=new ImageIcon(Settings.getResource(
          "com/lanrerel/resource/image/sun/general/ComposeMail16.gif"));
        mainPanel.addTab(mailTab,icon,createMailEditor(props));
        icon=new ImageIcon(Settings.getResource(
          "com/lanrerel/resource/image/sun/general/Edit16.gif"));
        mainPanel.addTab(addressTab,icon,createAddressEditor(props));
        icon=new ImageIcon(Settings.getResource(
          "com/lanrerel/resource/image/sun/general/Replace16.gif"));
        mainPanel.addTab(tableTab,icon,createTableField(props));
        icon=new ImageIcon(Settings.getResource(
          "com/lanrerel/resource/image/sun/general/History16.gif"));
        mainPanel.addTab(logTab,icon,createLogField(props));
        icon=new ImageIcon(Settings.getResource(
          "com/lanrerel/resource/image/sun/general/Preferences16.gif"));
        mainPanel.addTab(preferenceTab,icon,createPreferenceEditor(props));
        getContentPane().add(mainPanel);
        pack();
      }
    
    /**
     * Builds the preview, send and stop buttons. Preview and send validate the form before doing
     * anything, and stop only signals the monitor.
     */
    private JToolBar createToolBar()
      throws NoSuchProviderException,AddressException
      {
        JToolBar tools=new JToolBar();
        tools.setRollover(true);
        ImageIcon icon=new ImageIcon(Settings.getResource(
          "com/lanrerel/resource/image/sun/general/Zoom24.gif"));
        previewButton=new JButton(icon);
        previewButton.setToolTipText("preview SampleMail");
        previewButton.setMnemonic(KeyEvent.VK_P);
        previewButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                try
                  {
                    // Validation also loads the SMTP settings into service. A non-null result is a
                    // message for the user, and the tab holding the faulty field has already been
                    // selected.
                    String error=checkMailParameters();
                    if(error==null)
                      {
                        JDialog dialog=new JDialog(JNewsletterManager.this,
                          "preview SampleMail", true);
                        // The dialog shows the mail as it would be sent to the first address in
                        // the list, with replacements applied.
                        JTextArea mailTextField=new JTextArea(getMailText());
                        dialog.getContentPane().add(new JScrollPane(
                          mailTextField),BorderLayout.CENTER);
                        dialog.getContentPane().add(new CloseButton(dialog),
                          BorderLayout.SOUTH);
                        dialog.pack();
                        dialog.setLocationRelativeTo(JNewsletterManager.this);
                        dialog.setVisible(true);
                      }
                    else JOptionPane.showMessageDialog(JNewsletterManager.this,
                      error,"warning",JOptionPane.WARNING_MESSAGE);
                  }
                catch(MessagingException ex)
                  {
                    // NoSuchProviderException and AddressException from validation are subclasses
                    // of MessagingException, so they arrive here and are shown in a dialog.
                    Menus.showExceptionDialog(JNewsletterManager.this,ex);
                  }
              }
          });
        tools.add(previewButton);
        tools.addSeparator();
        icon=new ImageIcon(Settings.getResource(
          "com/lanrerel/resource/image/sun/general/SendMail24.gif"));
        sendMailButton=new JButton(icon);
        sendMailButton.setToolTipText("go SendMail");
        sendMailButton.setMnemonic(KeyEvent.VK_G);
        sendMailButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                try
                  {
                    String error=checkMailParameters();
                    if(error==null)
                      {
                        int choice=JOptionPane.showConfirmDialog(
                          JNewsletterManager.this,
                          "are you sure to send all emails now?",
                          "confirm send mail",JOptionPane.YES_NO_CANCEL_OPTION);
                        // OK_OPTION has the same value as YES_OPTION, so only Yes continues; No,
                        // Cancel or closing the dialog abort the send.
                        if(choice!=JOptionPane.OK_OPTION) return;
                        // The sending work runs on its own thread, so the event thread stays free
                        // for the stop button and for log updates.
                        Runnable r=new Runnable()
                          {
                            public void run()
                              {
                                try
                                  {
                                    Settings.checkLicense(
                                      JNewsletterManager.this);
                                    // Re-enables the monitor, because the stop button may have
                                    // disabled it during an earlier run.
                                    monitor.enable();
                                      {
                                        // The log file is settled again at every send. A non-empty
                                        // path creates and registers a LogFile on first use, or
                                        // points the existing one at the new path with its old
                                        // formatter. An empty path unregisters any earlier log
                                        // file and drops it.
                                        File file=fileField.getFile();
                                        if((file!=null)&&
                                          (file.getPath().length()>=1))
                                          {
                                            if(logFile==null)
                                              {
                                                logFile=new LogFile(file);
                                                service.getLogger().addWriter(
                                                  logFile);
                                              }
                                            else logFile.reInitialize(file,
                                              logFile.getLogFormatter());
                                          }
                                        else if(logFile!=null)
                                          {
                                            service.getLogger().removeWriter(
                                              logFile);
                                            logFile=null;
                                          }
                                      }
                                    // Locks the form until the run ends; only the stop button
                                    // stays enabled.
                                    enableFields(false);
                                    // The address count sets the progress range: 250 parsed
                                    // addresses give a bar running from 0 to 250.
                                    InternetAddress[] adr=
                                      EmailAccount.loadAddressesFromText(
                                      addressEditor.getText());
                                    monitor.setMin(0);
                                    monitor.setMax(adr.length);
                                    progress.setMinimum(monitor.getMin());
                                    progress.setMaximum(monitor.getMax());
                                    progress.setValue(0);
                                    // During a send, the progress bar sits in the status bar ahead
                                    // of the status label. After the send the label alone is put back.
                                    statusBar.removeAll();
                                    statusBar.add(progress);
                                    statusBar.add(statusLabel);
                                    Email email=new Email();
                                    email.setSubject(subjectField.getText());
                                    email.setMessage(mailBodyEditor.getText());
                                    // A body whose first character is '<' is sent as text/html;
                                    // any other body keeps the Email's default type.
                                    if(mailBodyEditor.getText().startsWith("<"))
                                      email.setType("text/html");
                                    if(attachmentField.getFile()!=null)
                                      email.addAttachment(
                                        attachmentField.getFile());
                                    // Each address goes through replacerCallback when one is set,
                                    // and monitor carries both the progress count and the stop
                                    // request.
                                    service.sendEmails(email,adr,
                                      replacerCallback
                                      ,monitor);
                                  }
                                catch(MessagingException ex)
                                  {
                                    // Failures end the run but are only logged, so the cleanup
                                    // below still runs.
                                    service.getLogger().log(ex);
                                  }
                                catch(Throwable ex)
                                  {
                                    service.getLogger().log(ex);
                                  }
                                // Reached after success or after any caught failure: the status
                                // bar goes back to the label alone, the form unlocks and the log
                                // tab is shown.
                                statusBar.removeAll();
                                statusBar.add(statusLabel);
                                enableFields(true);
                                mainPanel.setSelectedIndex(
                                  mainPanel.indexOfTab(logTab));
                              }
                          };
                        // The log tab is selected before the thread starts, so messages are
                        // visible as they arrive.
                        mainPanel.setSelectedIndex(mainPanel.indexOfTab(
                          logTab));
                        new Thread(r).start();
                      }
                    else JOptionPane.showMessageDialog(JNewsletterManager.this,
                      error,"warning",JOptionPane.WARNING_MESSAGE);
                  }
                catch(MessagingException ex)
                  {
                    Menus.showExceptionDialog(JNewsletterManager.this,ex);
                  }
              }
          });
        tools.add(sendMailButton);
        icon=new ImageIcon(Settings.getResource(
          "com/lanrerel/resource/image/sun/general/Stop24.gif"));
        stopButton=new JButton(icon);
        stopButton.setToolTipText("Stop");
        stopButton.setMnemonic(KeyEvent.VK_S);
        stopButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                // Disabling the monitor is the only stop signal given here; the send thread
                // restores the form once sendEmails returns.
                monitor.disable();
                service.getLogger().log("user interruption");
                mainPanel.setSelectedIndex(mainPanel.indexOfTab(logTab));
              }
          });
        // Stop starts disabled; enableFields turns it on only while a send is running.
        stopButton.setEnabled(false);
        tools.add(stopButton);
        return tools;
      }
    
    /**
     * Toggles all inputs together, with the stop button always set the opposite way to the rest.
     */
    private void enableFields(boolean flag)
      {
        mailBodyEditor.setEnabled(flag);
        subjectField.setEnabled(flag);
        fromField.setEnabled(flag);
        addressEditor.setEnabled(flag);
        previewButton.setEnabled(flag);
        sendMailButton.setEnabled(flag);
        stopButton.setEnabled(!flag);
        smtpServerField.setEnabled(flag);
        userField.setEnabled(flag);
        passwordField.setEnabled(flag);
        authenticationField.setEnabled(flag);
        verboseField.setEnabled(flag);
        personalNameDefaultField.setEnabled(flag);
        replacerField.setEnabled(flag);
        fileField.setEnabled(flag);
        attachmentField.setEnabled(flag);
        table.setEnabled(flag);
        clearButton.setEnabled(flag);
        importButton.setEnabled(flag);
      }
    
    /**
     * Builds the mail tab with the body editor, the subject line, a load button and an attachment
     * picker. The body comes from the mailFile property and the subject from the subject property.
     */
    private JComponent createMailEditor(Properties props)
      {
        mailBodyEditor=new JTextPane();
        mailBodyEditor.setPreferredSize(new Dimension(600,350));
        mailFileChooser=new JFileChooser();
        // A preset mail file is read at once; a read error is reported in a dialog and leaves the
        // body empty.
        String mailFile=props.getProperty("mailFile");
        if(mailFile!=null)
          {
            MyFile file=new MyFile(mailFile);
            mailFileChooser.setSelectedFile(file);
            try
              {
                mailBodyEditor.setText(file.getContentAsString());
              }
            catch(IOException ex)
              {
                JOptionPane.showMessageDialog(JNewsletterManager.this,
                  ex.getMessage(),"error loading email file",
                  JOptionPane.ERROR_MESSAGE);
              }
          }
        ImageIcon icon=new ImageIcon(Settings.getResource(
          "com/lanrerel/resource/image/sun/general/Open16.gif"));
        JButton loadButton=new JButton(icon);
        loadButton.setToolTipText("load message body text from file");
        loadButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                int choice=mailFileChooser.showOpenDialog(
                  JNewsletterManager.this);
                if(choice==JFileChooser.APPROVE_OPTION)
                  {
                    try
                      {
                        mailBodyEditor.setText(new MyFile(
                          mailFileChooser.getSelectedFile()).
                          getContentAsString());
                      }
                    catch(IOException ex)
                      {
                        Menus.showExceptionDialog(JNewsletterManager.this,ex);
                      }
                  }
              }
          });
        JPanel panel=new JPanel(new BorderLayout());
        JPanel body=new JPanel(new BorderLayout());
        body.add(new JLabel("message body:"),BorderLayout.NORTH);
        body.add(new JScrollPane(mailBodyEditor),BorderLayout.CENTER);
        panel.add(body,BorderLayout.CENTER);
        JPanel top=new JPanel(new BorderLayout());
        subjectField=new JTextField(props.getProperty("subject"));
        top.add(new JLabel("Subject: "),BorderLayout.WEST);
        top.add(subjectField,BorderLayout.CENTER);
        top.add(loadButton,BorderLayout.SOUTH);
        panel.add(top,BorderLayout.NORTH);
        attachmentField=new JFileField();
        JPanel att=new JPanel(new BorderLayout());
        att.add(new JLabel("attachment file: "),BorderLayout.WEST);
        att.add(attachmentField,BorderLayout.CENTER);
        panel.add(att,BorderLayout.SOUTH);
        return panel;
      }
    
    /**
     * Builds the address tab, one recipient per line. Load and save share one chooser, so a save
     * dialog starts at the file last loaded.
     */
    private JComponent createAddressEditor(Properties props)
      {
        addressEditor=new JTextArea();
        addressFileChooser=new JFileChooser();
        String addressFile=props.getProperty("addressFile");
        if(addressFile!=null)
          {
            // The preset path is made absolute before it is given to the chooser and read.
            MyFile file=new MyFile(new File(addressFile).getAbsoluteFile());
            addressFileChooser.setSelectedFile(file);
            try
              {
                addressEditor.setText(file.getContentAsString());
              }
            catch(IOException ex)
              {
                Menus.showExceptionDialog(JNewsletterManager.this,ex);
              }
          }
        ImageIcon icon=new ImageIcon(Settings.getResource(
          "com/lanrerel/resource/image/sun/general/Open16.gif"));
        JButton loadButton=new JButton(icon);
        loadButton.setToolTipText("load addresses from file");
        loadButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                int choice=addressFileChooser.showOpenDialog(
                  JNewsletterManager.this);
                if(choice==JFileChooser.APPROVE_OPTION)
                  {
                    try
                      {
                        addressEditor.setText(new MyFile(
                          addressFileChooser.getSelectedFile()).
                          getContentAsString());
                      }
                    catch(IOException ex)
                      {
                        Menus.showExceptionDialog(JNewsletterManager.this,ex);
                      }
                  }
              }
          });
        icon=new ImageIcon(Settings.getResource(
          "com/lanrerel/resource/image/sun/general/Save16.gif"));
        JButton saveButton=new JButton(icon);
        saveButton.setToolTipText("save addresses to file");
        saveButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                int choice=addressFileChooser.showSaveDialog(
                  JNewsletterManager.this);
                if(choice==JFileChooser.APPROVE_OPTION)
                  {
                    try
                      {
                        MyFile file=new MyFile(
                          addressFileChooser.getSelectedFile());
                        if(file.exists())
                          {
                            choice=JOptionPane.showConfirmDialog(
                              JNewsletterManager.this,
                              "file "+file.getName()+" exists; overwrite?",
                              "overwrite confirmation",
                              JOptionPane.YES_NO_CANCEL_OPTION);
                            // Any answer but Yes leaves the existing file untouched.
                            if(choice!=JOptionPane.OK_OPTION) return;
                          }
                        file.writeText(addressEditor.getText(),false);
                      }
                    catch(IOException ex)
                      {
                        Menus.showExceptionDialog(JNewsletterManager.this,ex);
                      }
                  }
              }
          });
        JPanel panel=new JPanel(new BorderLayout());
        JPanel body=new JPanel(new BorderLayout());
        body.add(new JLabel("'to' - recipient list:"),BorderLayout.NORTH);
        body.add(new JScrollPane(addressEditor),BorderLayout.CENTER);
        panel.add(body,BorderLayout.CENTER);
        JPanel top=new JPanel();
        top.add(loadButton);
        top.add(saveButton);
        panel.add(top,BorderLayout.NORTH);
        return panel;
      }
    
    /**
     * Builds the import tab. It loads a table from an ODBC source or from a file, lets the user
     * pick the address column, and can rewrite the address list from that column.
     */
    private JComponent createTableField(final Properties props)
      {
        tableFileChooser=new JFileChooser();
        table=new JTable();
        ImageIcon icon=new ImageIcon(Settings.getResource(
          "com/lanrerel/resource/image/sun/general/Import16.gif"));
        importButton=new JButton("import data",icon);
        importButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent ev)
              {
                // The returned index follows the option array: 0 for odbc, 1 for file, 2 for
                // cancel, and CLOSED_OPTION (-1) when the dialog is closed.
                int choice=JOptionPane.showOptionDialog(JNewsletterManager.this,
                  "select input source","import table data",
                  JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,
                  null,new Object[]
                    {"odbc","file","cancel"},null);
                try
                  {
                    switch(choice)
                      {
                        case 0:
                          String odbcName=JOptionPane.showInputDialog(
                            JNewsletterManager.this,
                            "enter ODBC connection name");
                          if(odbcName==null) break;
                          String tableName=JOptionPane.showInputDialog(
                            JNewsletterManager.this,
                            "enter table name");
                          if(tableName==null) break;
                          tableModel=new JDBCTableModel(JDBC.
                            getODBCConnection(odbcName),tableName);
                          break;
                        case 1:
                          choice=tableFileChooser.showDialog(JNewsletterManager.
                            this,"import");
                          if(choice!=JFileChooser.APPROVE_OPTION) break;
                          tableModel=new FileTableModel(
                            tableFileChooser.getSelectedFile(),true,"\t;,",true);
                          break;
                        case 2:
                          // Cancel returns at once and skips checkReplacements, so any earlier
                          // table and callback stay in place.
                          return;
                        default:
                          // Closing the dialog clears the model, which empties the table below.
                          tableModel=null;
                          break;
                      }
                    if(tableModel!=null)
                      {
                        table.setModel(tableModel);
                        // Column names become the options of the next dialog, so the index it
                        // returns is directly the column index in the model.
                        String[] names=new String[tableModel.getColumnCount()];
                        for(int i=0;i<names.length;i++)
                        names[i]=tableModel.getColumnName(i);
                        choice=JOptionPane.showOptionDialog(JNewsletterManager.
                          this,
                          "select email column","overwrite email address list",
                          JOptionPane.YES_NO_OPTION,
                          JOptionPane.PLAIN_MESSAGE,null,names,null);
                        // CLOSED_OPTION means the column dialog was closed. The import is then
                        // undone, the table is emptied again, and the replacements no longer use a
                        // table.
                        if(choice==JOptionPane.CLOSED_OPTION)
                          {
                            tableModel=null;
                            table.setModel(new DefaultTableModel());
                            checkReplacements();
                            return;
                          }
                        // Stored before checkReplacements runs at the end of this handler, so the
                        // TableModelCustomizer is built with the chosen column.
                        emailColumn=choice;
                        choice=JOptionPane.showConfirmDialog(JNewsletterManager.
                          this,"overwrite email address list?");
                        if(choice==JOptionPane.YES_OPTION)
                          {
                            // Replaces the list with one line per table row, each holding that
                            // row's email column value followed by Strings.lb. A table of 3 rows
                            // therefore yields 3 lines.
                            addressEditor.setText(null);
                            for(int row=0;row<tableModel.getRowCount();row++)
                              addressEditor.append(tableModel.getValueAt(row,
                                emailColumn)+Strings.lb);
                          }
                      }
                    else table.setModel(new DefaultTableModel());
                  }
                catch(Exception ex)
                  {
                    // Connection or file errors are shown, and the callback below is still rebuilt
                    // from whatever model is held.
                    Menus.showExceptionDialog(JNewsletterManager.this,ex);
                  }
                checkReplacements();
              }
          });
        clearButton=new JButton("clear table");
        clearButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent ev)
              {
                // Resets the model, the column and the view together, then rebuilds the callback
                // so that replacements fall back to the plain ${email} and ${name} form.
                table.setModel(new DefaultTableModel());
                tableModel=null;
                emailColumn=-1;
                checkReplacements();
              }
          });
        JPanel topBar=new JPanel();
        topBar.add(importButton);
        topBar.add(clearButton);
        JPanel panel=new JPanel(new BorderLayout());
        panel.add(topBar,BorderLayout.NORTH);
        panel.add(new JScrollPane(table),BorderLayout.CENTER);
        return panel;
      }
    
    /**
     * Builds the log tab. It shows every logger message, holds the log file path that each send
     * reads, and its save button writes a separate copy of the text shown.
     */
    private JComponent createLogField(Properties props)
      {
        logField=new JTextArea();
        logField.setEditable(false);
        logFileChooser=new JFileChooser();
        String logFileName=props.getProperty("logFile");
        // The field starts with the absolute form of the logFile property and is then set to the
        // path as written.
        fileField=new JFileField((logFileName==null)?null:(new File(
          logFileName).getAbsoluteFile()),30);
        if(logFileName!=null)
          {
            MyFile file=new MyFile(logFileName);
            logFileChooser.setSelectedFile(file);
            fileField.setFile(file);
          }
        ImageIcon icon=new ImageIcon(Settings.getResource(
          "com/lanrerel/resource/image/sun/general/Save16.gif"));
        JButton saveButton=new JButton(icon);
        saveButton.setToolTipText("save an extra copy of log to file");
        saveButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                int choice=logFileChooser.showSaveDialog(JNewsletterManager.
                  this);
                if(choice==JFileChooser.APPROVE_OPTION)
                  {
                    if(logFileChooser.getSelectedFile().exists())
                      {
                        choice=JOptionPane.showConfirmDialog(
                          JNewsletterManager.this,logFileChooser.
                          getSelectedFile()+" already exists; overwrite?",
                          "Warning: overwriting file",
                          JOptionPane.YES_NO_CANCEL_OPTION,
                          JOptionPane.WARNING_MESSAGE);
                        // Only an explicit Yes overwrites an existing file.
                        if(choice!=JOptionPane.YES_OPTION) return;
                      }
                      
                    try
                      {
                        new MyFile(logFileChooser.getSelectedFile()).
                          writeText(logField.getText(),false);
                      }
                    catch(IOException ex)
                      {
                        Menus.showExceptionDialog(JNewsletterManager.this,ex);
                      }
                  }
              }
          });
        JPanel top=new JPanel();
        top.add(new JLabel("LogFile: "));
        top.add(fileField);
        top.add(saveButton);
        JPanel panel=new JPanel(new BorderLayout());
        panel.add(top,BorderLayout.NORTH);
        panel.add(new JScrollPane(logField),BorderLayout.CENTER);
        return panel;
      }
    
    /**
     * Builds the preferences tab with the SMTP settings, the flags and the name default. It also
     * creates service and its log writers, which is why it must run after createLogField.
     */
    private JComponent createPreferenceEditor(Properties props)
      throws NoSuchProviderException,AddressException
      {
        smtpServerField=new JTextField(props.getProperty("smtpServer"));
        userField=new JTextField(props.getProperty("user"));
        passwordField=new JPasswordField(props.getProperty("password"));
        fromField=new JTextField(props.getProperty("from"));
        authenticationField=new JCheckBox("server authentication");
        // A boolean property counts as set only when it equals "true", ignoring case; an absent
        // key defaults to "false".
        authenticationField.setSelected(props.getProperty("authentication",
          "false").equalsIgnoreCase("true"));
        verboseField=new JCheckBox("verbose mode");
        verboseField.setSelected(props.getProperty("verbose","false").
          equalsIgnoreCase("true"));
        personalNameDefaultField=
          new JTextField(props.getProperty("personalNameDefault"));
        replacerField=new JCheckBox("use ${email} and ${name} replacements");
        nameDefaultLabel=new JLabel("personal name defaults to: ");
        service=new EmailAccount();
        // Every log entry reaches the log tab, the console and, through the writer below, the
        // status bar text.
        service.getLogger().addWriter(new JTextComponentLog(logField));
        service.getLogger().addWriter(new ConsoleLog());
        service.getLogger().addWriter(new LogWriter()
          {
            public boolean accept(LogEntry entry)
              {
                return true;
              }
            
            public void write(LogEntry entry)
              {
                updateStatusText(entry.getMessage());
              }
          });
        JPanel prefPanel=new JPanel();
        prefPanel.setLayout(new BoxLayout(prefPanel,BoxLayout.Y_AXIS));
        JPanel panel=new JPanel(new SpringLayout());
        panel.add(new JLabel("SMTP Server: ",SwingConstants.TRAILING));
        panel.add(smtpServerField);
        panel.add(new JLabel("user: ",SwingConstants.TRAILING));
        panel.add(userField);
        panel.add(new JLabel("password: ",SwingConstants.TRAILING));
        panel.add(passwordField);
        panel.add(new JLabel("from: ",SwingConstants.TRAILING));
        panel.add(fromField);
        // Lays out 4 rows by 2 columns, matching the four label and field pairs added above.
        Menus.makeCompactSpringGrid(panel,4,2,2,2,2,2);
        prefPanel.add(panel);
        prefPanel.add(authenticationField);
        prefPanel.add(verboseField);
        verboseField.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent ev)
              {
                try
                  {
                    checkDebug();
                  }
                catch(NoSuchProviderException ex)
                  {
                    Menus.showExceptionDialog(JNewsletterManager.this,ex);
                  }
              }
          });
        // Applies the verbose property to the logger before the window opens.
        checkDebug();
        replacerField.setSelected(props.getProperty("useReplacer","false").
          equalsIgnoreCase("true"));
        prefPanel.add(replacerField);
        panel=new JPanel();
        panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
        panel.add(nameDefaultLabel);
        panel.add(personalNameDefaultField);
        replacerField.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent ev)
              {
                checkReplacements();
              }
          });
        // Brings the name-default field's enabled state and the callback in line with the
        // useReplacer property.
        checkReplacements();
        prefPanel.add(panel);
        JPanel main=new JPanel(new BorderLayout());
        main.add(prefPanel,BorderLayout.NORTH);
        return main;
      }
    
    /**
     * In verbose mode the account's debug output and stack traces are on, the level filter is
     * removed and debugWriter is added. Otherwise FINE entries are filtered out and debugWriter is
     * removed. Since the checkbox alternates between the two branches, the writer is added once
     * per switch to verbose.
     */
    private void checkDebug() throws NoSuchProviderException
      {
        service.setDebug(verboseField.isSelected());
        service.getLogger().setIncludeStack(verboseField.isSelected());
        if(verboseField.isSelected())
          {
            service.getLogger().setFilter(null);
            service.getLogger().addWriter(debugWriter);
          }
        else
          {
            service.getLogger().setFilter(LevelFilter.NO_FINE_LEVEL_FILTER);
            service.getLogger().removeWriter(debugWriter);
         }
      }
    
    /**
     * Picks the per-recipient customizer from two inputs. Unchecked gives null. Checked with no
     * table gives a body replacer for ${email} and ${name}. Checked with a table gives a
     * TableModelCustomizer over tableModel and emailColumn. It must be called again after any of
     * these change.
     */
    private void checkReplacements()
      {
        // The name default matters only for replacements, so its label and field follow the
        // checkbox.
        nameDefaultLabel.setEnabled(replacerField.isSelected());
        personalNameDefaultField.setEnabled(replacerField.isSelected());
        if(replacerField.isSelected())
          if(tableModel==null)
            replacerCallback=new EmailCustomizer()
              {
                public void individualizeEmail(Email email,
                  InternetAddress address) throws MessagingException
                  {
                    email.setMessage(replaceEmailBody(email.getMessage(),
                      address));
                  }
                
              };
          else replacerCallback=new TableModelCustomizer(tableModel,
            emailColumn);
        else replacerCallback=null;
      }
    
    private String replaceEmailBody(String body,InternetAddress address)
      {
        String msg=Strings.replaceAll(body,"${email}",address.getAddress());
        String name=address.getPersonal();
        // An address whose personal part is missing or empty takes the default from the
        // preferences tab.
        if((name==null)||(name.length()<1))
          name=personalNameDefaultField.getText();
        msg=Strings.replaceAll(msg,"${name}",name);
        return msg;
      }
    
    /**
     * Builds the preview text for the first recipient: the To, From and Subject lines, the body
     * after replacements, and the attachment path. Address errors come back in the returned text
     * instead of being thrown.
     */
    String getMailText()
      {
        try
          {
            StringBuilder buf=new StringBuilder();
            InternetAddress adr=
              EmailAccount.loadAddressesFromText(addressEditor.getText())[0];
            buf.append("To: "+adr);
            buf.append("\nFrom: "+fromField.getText());
            buf.append("\nSubject: "+subjectField.getText());
            String body=mailBodyEditor.getText();
            // Without a callback the placeholders are replaced directly. With one, the body is
            // wrapped in a scratch Email so the same customizer as the real send runs, and any
            // failure it raises becomes the body text.
            if(replacerField.isSelected())
              if(replacerCallback==null)
                body=replaceEmailBody(body,adr);
              else
                {
                  Email email=new Email();
                  email.setMessage(body);
                  try
                   {
                     replacerCallback.individualizeEmail(email,adr);
                     body=email.getMessage();
                   }
                  catch(MessagingException ex)
                    {
                      body="error: "+ex.getMessage();
                    }
                }
            buf.append("\n\n"+body+"\n\n");
            if(attachmentField.getFile()!=null)
              buf.append("attachment: "+attachmentField.
              getFile()+"\n\n");
            return buf.toString();
          }
        catch(AddressException ex)
          {
            // An address list that cannot be parsed gives an error text as the preview.
            return "error caught: "+ex.getMessage();
          }
      }
    
    /**
     * Checks the form in a fixed order and stops at the first problem: it selects that field's
     * tab, focuses the field and returns a message. Only when every check passes does it copy the
     * form into service and return null.
     */
    private String checkMailParameters()
      throws NoSuchProviderException,AddressException
      {
        if((smtpServerField.getText()==null)||
          (smtpServerField.getText().length()<1))
          {
            mainPanel.setSelectedIndex(mainPanel.indexOfTab(preferenceTab));
            smtpServerField.requestFocus();
            return "smtpServerField is empty";
          }
        if((userField.getText()==null)||(userField.getText().length()<1))
          {
            mainPanel.setSelectedIndex(mainPanel.indexOfTab(preferenceTab));
            userField.requestFocus();
            return "userField is empty";
          }
        // The password is required only when server authentication is selected.
        if(authenticationField.isSelected())
          if((passwordField.getPassword()==null)||
            (passwordField.getPassword().length<1))
            {
              mainPanel.setSelectedIndex(mainPanel.indexOfTab(preferenceTab));
              passwordField.requestFocus();
              return "passwordField is empty";
            }
        // With replacements on, the name default must be filled so that ${name} always has a
        // value.
        if(replacerField.isSelected())
          if((personalNameDefaultField.getText()==null)||
            (personalNameDefaultField.getText().length()<1))
            {
              mainPanel.setSelectedIndex(mainPanel.indexOfTab(preferenceTab));
              personalNameDefaultField.requestFocus();
              return "personal name default is empty";
            }
        if((subjectField.getText()==null)||(subjectField.getText().length()<1))
          {
            mainPanel.setSelectedIndex(mainPanel.indexOfTab(mailTab));
            subjectField.requestFocus();
            return "subjectField is empty";
          }
        if((mailBodyEditor.getText()==null)||
          (mailBodyEditor.getText().length()<1))
          {
            mainPanel.setSelectedIndex(mainPanel.indexOfTab(mailTab));
            mailBodyEditor.requestFocus();
            return "mailBodyEditor is empty";
          }
        if((fromField.getText()==null)||(fromField.getText().length()<1))
          {
            mainPanel.setSelectedIndex(mainPanel.indexOfTab(preferenceTab));
            fromField.requestFocus();
            return "fromField is empty";
          }
        if((addressEditor.getText()==null)||
          (addressEditor.getText().length()<1))
          {
            mainPanel.setSelectedIndex(mainPanel.indexOfTab(addressTab));
            addressEditor.requestFocus();
            return "addressEditor is empty";
          }
        String line="";
        try
          {
            // Parses the sender address in strict mode; a failure is reported against the from
            // field.
            new InternetAddress(fromField.getText(),true);
          }
        catch(AddressException ex)
          {
            mainPanel.setSelectedIndex(mainPanel.indexOfTab(preferenceTab));
            fromField.requestFocus();
            return "incorrect fromField: "+ex.getMessage();
          }
        try
          {
            try
              {
                HashSet<String> set=new HashSet<String>();
                BufferedReader reader=new BufferedReader(new StringReader(
                  addressEditor.getText()));
                // Reads the list line by line, skipping empty lines and lines starting with '#'.
                // Every other line must parse strictly as one address.
                do
                  {
                    line=reader.readLine();
                    if(line!=null)
                      {
                        if((line.length()>=1)&&
                          (!line.substring(0,1).equals("#")))
                          {
                            String adr=new InternetAddress(line,true).
                              getAddress();
                            if(set.contains(adr))
                              throw new AddressException(
                                "address already exists in list",adr);
                            set.add(adr);
                          }
                      }
                  } while(line!=null);
                reader.close();
              }
            catch(IOException ex)
              {
                throw new Error();
              }
          }
        catch(AddressException ex)
          {
            mainPanel.setSelectedIndex(mainPanel.indexOfTab(addressTab));
            addressEditor.requestFocus();
            try
              {
                addressEditor.setCaretPosition(addressEditor.getText().
                  indexOf(line));
              }
            catch(IllegalArgumentException iae)
              {
                addressEditor.setCaretPosition(0);
              }
            return "incorrect address: "+ex.getMessage()+" ("+ex.getRef()+")";
          }
        // The account settings change only here, after every check has passed, so a rejected form
        // leaves service as it was.
        service.setSmtpServer(smtpServerField.getText());
        service.setUser(userField.getText());
        service.setPassword(new String(passwordField.getPassword()));
        service.setDebug(verboseField.isSelected());
        service.setAuthentication(authenticationField.isSelected());
        service.setFrom(fromField.getText());
        return null;
      }
    
    /**
     * Gives callers the account whose logger and settings this frame uses.
     */
    public EmailAccount getService()
      {
        return service;
      }
    
    /**
     * Entry point; an optional first argument names a properties file that presets the form.
     */
    public static void main(String[] args) throws Exception
      {
        // The splash screen is disposed after 3000 ms.
        SplashScreen.splash().disposeAfter(3000);
        final JNewsletterManager mgr;
        if(args.length>0) mgr=new JNewsletterManager(new File(args[0]));
        else mgr=new JNewsletterManager();
        // The frame is shown on the event thread, and closing it exits the program.
        SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
              {
                mgr.setDefaultCloseOperation(JNewsletterManager.
                  EXIT_ON_CLOSE);
                mgr.setVisible(true);
              }
          });
      }
  }
