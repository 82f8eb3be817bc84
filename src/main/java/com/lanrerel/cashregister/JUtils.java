/*
 * A Swing utility window for a cash register configuration, with a toolbar whose buttons copy the
 * ODBC database into the file database, show products, export products or categories in DIF
 * format, analyse transactions from a database or from chosen object files, delete booking files
 * and open a cash count. Every listener except the database copy does its work directly in
 * actionPerformed; the copy runs on a new thread and passes the shared Monitor to FileRegisterDB,
 * and monitorTask copies that monitor's range, position and message into the progress bar and
 * status text. setInProgress brackets the copy by swapping the progress bar into the status bar
 * and disabling the toolbar. Messages from every action go through say, which logs them and
 * appends them to the text area.
 */
package com.lanrerel.cashregister;

import com.lanrerel.io.ExtensionFileFilter;
import com.lanrerel.sound.SoundPlayer;
import com.lanrerel.util.Monitor;
import com.lanrerel.util.Settings;
import com.lanrerel.util.ThirdParty;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.Menus;
import com.lanrerel.util.logging.Level;
import com.lanrerel.util.logging.LogException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

public class JUtils extends JMainFrame implements ThirdParty
{
    static final long serialVersionUID = -8732991085835393286L;
    
    /**
     * Source of the base directory, logger, database and current user for every action; set once
     * in the constructor.
     */
    ConfigurationData config;
    JTextArea textArea = new JTextArea(10, 20);
    JToolBar toolBar;
    /**
     * Shared with FileRegisterDB during the database copy so its progress can be shown;
     * monitorTask reads from it.
     */
    Monitor monitor = new Monitor();
    JProgressBar progress = new JProgressBar();
    /**
     * Registered as the monitor's task in the constructor; a maximum of 0 switches the bar to
     * indeterminate, while for example min 0, max 200 and number 50 fills a quarter of it.
     */
    Runnable monitorTask = new Runnable()
                           {
                               public void run()
                               {
                                   progress.setIndeterminate(monitor.getMax() == 0);
                                   progress.setMinimum(monitor.getMin());
                                   progress.setMaximum(monitor.getMax());
                                   progress.setValue(monitor.getNumber());

                                   updateStatusText(monitor.getMessage());
                               }
                           };
    
    /**
     * Registers monitorTask, shows the config directory in the status bar, then adds the toolbar
     * and scrolling text area before pack() sizes the frame to them.
     */
    public JUtils(ConfigurationData config)
    {
        super("cashregister utilities", true, true);
        // Closing only disposes this frame, so it can be opened from another window; main switches
        // it to EXIT_ON_CLOSE when run standalone.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        this.config = config;
        
        textArea.setEditable(false);
        monitor.setTask(monitorTask);
        updateStatusText(Utils.lang.getString("configDir") + ": " + config.getBaseDir());
        
        toolBar = createToolBar();
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
        pack();

        // Records at FINER who opened the utilities, both the configured user and the operating
        // system user.
        config.getLogger().log(this, Level.FINER, "JUtils instanciated",
                               "config user: " + config.getCurrentUser(),
                               "system user: " + System.getProperty("user.name"));
    }

    /**
     * Creates the toolbar for this Jframe
     */
    JToolBar createToolBar()
    {
        // Builds buttons in a fixed order; the separators split them into export, analysis,
        // deletion and cash count groups.
        JToolBar tools = new JToolBar();
        ImageIcon icon;
        JButton button;

      // export odbc database
        icon = new ImageIcon(Settings.getResource(
                                 "com/lanrerel/resource/image/sun/general/Export24.gif"));
        button = new JButton(icon);
        button.setToolTipText(Utils.lang.getString("export database to file"));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                say("exporting ODBC database to dbfile ..");
                // The copy runs on its own thread; the event listener returns at once and the
                // finally block restores the UI when it ends.
                Runnable task = new Runnable()
                                {
                                    public void run()
                                    {
                                        try
                                        {
                                            OdbcRegisterDB odbcDB = new OdbcRegisterDB(config.getBaseDir());
                                            // The monitor passed here and to importData is the one
                                            // monitorTask reads, so the progress bar follows the
                                            // import.
                                            FileRegisterDB fileDB = new FileRegisterDB(config.getBaseDir(), monitor);
                                            fileDB.importData(odbcDB, monitor);
                                            say("database exported to " +
                                                new File(config.getBaseDir(), "dbfile.obj"));
                                        }
                                        catch (Exception ex)
                                        {
                                            // Each failure is handled three ways: logged under the
                                            // base directory, written to the text area and shown
                                            // in a dialog.
                                            Utils.logException(config.getBaseDir(), ex);
                                            say("error exporting: " + ex.getMessage());
                                            Menus.showExceptionDialog(JUtils.this, ex);
                                        }
                                        finally
                                        {
                                            // Runs on success and failure alike, so the beep
                                            // signals completion and the toolbar is always
                                            // re-enabled.
                                            SoundPlayer.beep();
                                            setInProgress(false);
                                        }
                                    }
                                };
                // Disabled before the thread starts so a second click cannot launch another copy
                // while the first runs.
                setInProgress(true);
                new Thread(task).start();
            }
        });
        tools.add(button);
        
      // show products
        icon = new ImageIcon(Settings.getResource(
                                 "com/lanrerel/resource/image/sun/general/Properties24.gif"));
        button = new JButton(icon);
        button.setToolTipText(Utils.lang.getString("show products"));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Opens a fresh FileRegisterDB from the base directory for each click, so the
                    // table reflects the file as it is now.
                    FileRegisterDB db = new FileRegisterDB(config.getBaseDir());
                    JMainFrame frame = new JMainFrame(new JScrollPane(new JProductTable(db)));
                    frame.setTitle(Utils.lang.getString("product list"));
                    frame.setVisible(true);
                }
                catch (Exception ex)
                {
                    Utils.logException(config.getBaseDir(), ex);
                    say("error showing products: " + ex.getMessage());
                    Menus.showExceptionDialog(JUtils.this, ex);
                }
            }
        });
        tools.add(button);

      // export to a DIF file
        icon = new ImageIcon(Settings.getResource(
                                 "com/lanrerel/resource/image/sun/general/SaveAs24.gif"));
        button = new JButton(icon);
        button.setToolTipText(Utils.lang.getString("export to DIF file format"));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                  // ask for data type
                    int typeIndex = JOptionPane.showOptionDialog(
                                        JUtils.this,
                                            Utils.lang.getString("select data type"),
                                            Utils.lang.getString("export to DIF file format"),
                                            JOptionPane.YES_NO_CANCEL_OPTION,
                                            JOptionPane.PLAIN_MESSAGE,
                                            null,
                                            new String[] {  Utils.lang.getString("products"),
                                                            Utils.lang.getString("categories") },
                                            Utils.lang.getString("products"));
                    // The option dialog returns 0 for products, 1 for categories, or CLOSED_OPTION
                    // when dismissed; dismissing aborts before any file is chosen.
                    if (typeIndex == JOptionPane.CLOSED_OPTION)
                        return;

                  // ask for output file
                    JFileChooser c = new JFileChooser();
                    int dialogResult = c.showDialog(JUtils.this, Utils.lang.getString("choose export file"));
                    // Cancelling the file chooser also aborts with nothing written.
                    if (dialogResult != JFileChooser.APPROVE_OPTION)
                        return;
                    File f = c.getSelectedFile();

                  // export
                    if (typeIndex == 0)
                        Utils.exportProductsToFile(config.getDatabase(), f);
                    else
                        Utils.exportCategoriesToFile(config.getDatabase(), f);

                  // show result
                    String s = Utils.lang.getString("done") + ": ";
                    // Builds a summary such as "done: products: export to DIF file format:
                    // /path/out.dif", each part translated through Utils.lang.
                    s += (typeIndex == 0 ?  Utils.lang.getString("products")
                                         :  Utils.lang.getString("categories"));
                    s += ": " + Utils.lang.getString("export to DIF file format");
                    s += ": " + f;
                    say(s);
                }
                catch (Exception ex)
                {
                    Utils.logException(config.getBaseDir(), ex);
                    say("error exporting: " + ex.getMessage());
                    Menus.showExceptionDialog(JUtils.this, ex);
                }
            }
        });
        tools.add(button);

        tools.addSeparator();

      // analyse transactions from a database
        icon = new ImageIcon(Settings.getResource(
                                 "com/lanrerel/resource/image/sun/general/Zoom24.gif"));
        button = new JButton(icon);
        button.setToolTipText(Utils.lang.getString("data analysis"));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // text collects the info line for the analyser window, one part from the
                    // source choice and one from the type choice.
                    String text = null;
                    RegisterDB db = null;

                  // ask for data source
                    int sourceIndex = JOptionPane.showOptionDialog(
                                          JUtils.this,
                                              Utils.lang.getString("select data source"),
                                              Utils.lang.getString("data analysis"),
                                              JOptionPane.YES_NO_CANCEL_OPTION,
                                              JOptionPane.PLAIN_MESSAGE,
                                              null,
                                              new Object[] { Utils.lang.getString("file database"),
                                                             Utils.lang.getString("odbc database") },
                                              null);
                    // Index 0 selects the file database and 1 the ODBC database; closing the
                    // dialog returns a different index and leaves the action.
                    switch (sourceIndex)
                    {
                        case 0:     db = new FileRegisterDB(config.getBaseDir());
                                    text = Utils.lang.getString("file database");
                                    break;
                                    
                        case 1:     db = new OdbcRegisterDB(config.getBaseDir());
                                    text = Utils.lang.getString("odbc database");
                                    break;

                        default:    return;
                    }

                  // ask for data type
                    int typeIndex = JOptionPane.showOptionDialog(
                                        JUtils.this,
                                            Utils.lang.getString("select data type"),
                                            Utils.lang.getString("data analysis"),
                                            JOptionPane.YES_NO_CANCEL_OPTION,
                                            JOptionPane.PLAIN_MESSAGE,
                                            null,
                                            new Object[] { Utils.lang.getString("transactions"),
                                                           Utils.lang.getString("selfWithdrawl") },
                                            Utils.lang.getString("transactions"));

                    TransactionAnalyser analyser = new TransactionAnalyser();

                    // The type chosen decides which transactions fill the analyser; closing this
                    // dialog returns without opening a window.
                    switch (typeIndex)
                    {
                        case 0:     analyser.addTransactions(db.getTransactions(null));
                                    text += ": " + Utils.lang.getString("transactions");
                                    break;

                        case 1:     analyser.addTransactions(db.getSelfWithdrawlTransactions(null));
                                    text += ": " + Utils.lang.getString("selfWithdrawl");
                                    break;

                        default:    return;
                    }

                    JTransactionAnalyser analyserFrame = new JTransactionAnalyser(config, analyser);
                    // The info line reads, for example, "odbc database: selfWithdrawl" in the
                    // current language.
                    analyserFrame.setInfoText(text);

                    analyserFrame.setVisible(true);
                }
                catch (Exception ex)
                {
                    Utils.logException(config.getBaseDir(), ex);
                    say("error analysing: " + ex.getMessage());
                    Menus.showExceptionDialog(JUtils.this, ex);
                }
            }
        });
        tools.add(button);

      // select transaction files
        icon = new ImageIcon(Settings.getResource(
                                 "com/lanrerel/resource/image/sun/general/Open24.gif"));
        button = new JButton(icon);
        button.setToolTipText(Utils.lang.getString("analyse separate transaction files"));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
              // select files
                JFileChooser fc = new JFileChooser();
                fc.setMultiSelectionEnabled(true);
                // Preselects the transaction object file that FileRegisterDB names for today's
                // date inside the base directory.
                fc.setSelectedFile(FileRegisterDB.getTransactionObjectFile(config.getBaseDir(), new Date()));
                fc.addChoosableFileFilter(new ExtensionFileFilter("obj", "java object files"));

                int result = fc.showOpenDialog(JUtils.this);
                if (result != JFileChooser.APPROVE_OPTION)
                    return;

              // add them all
                File[] files = fc.getSelectedFiles();
                TransactionAnalyser analyser = new TransactionAnalyser();

                // Every selected file is loaded into the one analyser, so several days can be
                // analysed together.
                for (int i = 0; i < files.length; i++)
                    analyser.addTransactionsFromBinaryFile(files[i], null);

              // create analyser
                JTransactionAnalyser analyserFrame = new JTransactionAnalyser(config, analyser);
                // The info line shows fc.getSelectedFile() as a single path, even when several
                // files were loaded.
                analyserFrame.setInfoText(Utils.lang.getString("file") + ": " + fc.getSelectedFile());
                analyserFrame.setVisible(true);
            }
        });
        tools.add(button);

        tools.addSeparator();

      // delete booking files
        icon = new ImageIcon(Settings.getResource(
                                 "com/lanrerel/resource/image/sun/general/Delete24.gif"));
        button = new JButton(icon);
        button.setToolTipText(Utils.lang.getString("delete booking files"));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int answer = JOptionPane.showConfirmDialog(
                                 JUtils.this,
                                 Utils.lang.getString("delete booking files") + "?");
                
                // Anything but an explicit yes, including closing the dialog or choosing cancel,
                // leaves all files in place.
                if (answer != JOptionPane.YES_OPTION)
                    return;

                // Only files that KHK.isBookingFile accepts are listed, so other files in the base
                // directory are untouched.
                FileFilter filter = new FileFilter()
                                    {
                                        public boolean accept(File file)
                                        {
                                            return KHK.isBookingFile(file);
                                        }
                                    };
                File[] files = config.getBaseDir().listFiles(filter);
                boolean complete = true;
                // Deletion continues past a failure; complete turns false if any one file could
                // not be deleted, and the message then says so.
                for (int i = 0; i < files.length; i++)
                    if (!files[i].delete())
                        complete = false;

                if (complete)
                    say("booking files deleted");
                else
                    say("booking files deleted (not comletely, though)");
            }
        });
        tools.add(button);

        tools.addSeparator();

      // cash count
        icon = new ImageIcon(Settings.getResource(
                                 "com/lanrerel/resource/image/cash24.gif"));
        button = new JButton(icon);
        button.setToolTipText(Utils.lang.getString("cash count"));
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Each click opens a new cash count window on the same configuration.
                new JCashCount(config).setVisible(true);
            }
        });
        tools.add(button);
        
        return tools;
    }

    /**
     * Indicates that a process is about to start or finish.
     * This method enables or disables all toolbar buttons and shows the progress bar
     */
    private void setInProgress(boolean on)
    {
        // On start the progress bar is put ahead of the status label; on finish only the label
        // returns and its text is reset to the config directory, replacing the last monitor
        // message.
        if (on)
        {
            statusBar.removeAll();
            statusBar.add(progress);
            statusBar.add(statusLabel);
        }
        else
        {
            statusBar.removeAll();
            statusBar.add(statusLabel);
            updateStatusText(Utils.lang.getString("configDir") + ": " + config.getBaseDir());
        }
        // Every toolbar component is toggled, so no other action can start while a copy runs.
        Component comps[] = toolBar.getComponents();
        for (int i = 0; i < comps.length; i++)
            comps[i].setEnabled(!on);
    }

    /**
     * Writes the message to the log file and appends it to the text area.
     */
    @Override
    public void say(String s)
    {
        // Logs at FINE with the current user and location; if logging throws LogException, the
        // message still reaches the text area with a warning added.
        try
        {
            config.getLogger().log(this, Level.FINE, s, config.getCurrentUser(), config.getLocation());
        }
        catch (LogException ex)
        {
            Utils.logException(config.getBaseDir(), ex);
            s += "\n*warning*: could not write to log file: " + ex.getMessage();
        }
        textArea.append(s + "\n");
    }

    public static void main(String[] args)
    {
        // Exactly one argument, the configuration file, is required; otherwise usage is printed
        // and the program exits with status 0.
        if (args.length != 1)
        {
            System.out.println("usage: \"java com.lanrerel.cashregister.JUtils <configFile>\"");
            System.exit(0);
        }

        try
        {
            JUtils frame = new JUtils(new RegisterConfiguration(new File(args[0])));
            // Run standalone, closing the window ends the JVM, overriding the constructor's
            // DISPOSE_ON_CLOSE.
            frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
            frame.setVisible(true);
        }
        catch (IOException ex)
        {
            // Errors from logging the failure are swallowed so the exception dialog is still shown
            // and the program exits with status 1.
            try
            {
                Utils.logException(new File(args[0]), ex);
            }
            catch (Throwable ignore)
            {}

            Menus.showExceptionDialog(ex);
            System.exit(1);
        }
    }
}
