/*
 * Runs the main call-center window, which keeps two lists backed by files that each hold a
 * serialized Vector: prospects still to be called and call profiles already made. The constructor
 * checks or creates both files, optionally loads an XML script, then fills the lists through
 * reloadLists. Clicking a prospect opens a modal JCallEditor for it under the current script;
 * confirming a finished call moves the prospect's profile to the called list and rewrites both
 * files through store. The menu can replace the prospects from a text or ODBC source, export
 * profiles to one, and set the employee stamped on each new profile.
 */
package com.lanrerel.callcenter;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.CloseButton;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.Menus;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.xml.sax.SAXException;

/** 
 * The <code>JCallCenter</code> is the central class of the
 * callcenter framework. It administrates a scriptFile and a
 * prospect- and a profileFile. It is the central GUI container
 * for the <code>JCallEditor</code> class.
 * @see JCallEditor
 */
public class JCallCenter extends JMainFrame {
  static final long serialVersionUID = 3793700435673631136L;

  /**
   * Stays null until an XML import succeeds; while null, clicks on the prospect list do nothing.
   */
  Script script;
  /**
   * Each wraps a file whose content is one serialized Vector, of Prospect or CallProfile elements
   * respectively.
   */
  MyFile prospectFile, profileFile;
  File scriptFile;
  /**
   * When non-null, every import and export menu item uses this file instead of asking through the
   * file chooser.
   */
  File exchangePropertiesFile;
  JTextField scriptFileField;
  JFileChooser fileChooser;
  JList prospectList, profileList;
  DefaultListModel prospectModel, profileModel;
  /**
   * Stamped onto each finished call profile; null until entered through the edit menu, and reset
   * to null by entering an empty id.
   */
  Employee employee;
  /**
   * Besides labels, the bundle holds Integer objects under keys ending in " key", which createMenu
   * casts and uses as mnemonics.
   */
  static ResourceBundle lang = ResourceBundle.getBundle("com.lanrerel.callcenter.Language");

/**
 * Creates a new <code>JCallCenter</code> without an initial script.
 * @param prospectFile the file that contains <code>Prospect</code> instances
 * @param profileFile the file that contains <code>CallProfile</code> instances
 */
  public JCallCenter(File prospectFile, File profileFile) {
    this(prospectFile, profileFile, null);
  }

/**
 * Creates a new <code>JCallCenter</code> without a default
 * exchange file.
 * @param prospectFile the file that contains <code>Prospect</code> instances
 * @param profileFile the file that contains <code>CallProfile</code> instances
 * @param initialXMLScriptFile the XML script to load initially - if any
 */
  public JCallCenter(File prospectFile, File profileFile, File initialXMLScriptFile) {
    this(prospectFile, profileFile, initialXMLScriptFile, null);
  }

/**
 * Creates a new <code>JCallCenter</code>.
 * @param prospectFile the file that contains <code>Prospect</code> instances
 * @param profileFile the file that contains <code>CallProfile</code> instances
 * @param initialXMLScriptFile the XML script to load initially - if any
 * @param exchangePropertiesFile one default file for the data exchange
 */
  public JCallCenter(File prospectFile, File profileFile, File initialXMLScriptFile, File exchangePropertiesFile) {
    super("Callcenter");
    setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

    // The menu listeners read fileChooser only when fired, after the next line has assigned it.
    setJMenuBar(createMenu());
    fileChooser = new JFileChooser();

    this.exchangePropertiesFile = exchangePropertiesFile;
    this.prospectFile = new MyFile(prospectFile);
    this.profileFile = new MyFile(profileFile);
    // This must run before reloadLists below, because it creates any missing file with an empty
    // Vector so that loading it there succeeds; on failure the user sees an error and the
    // constructor throws, so no window is built.
    if (!verifyFiles()) {
      JOptionPane.showMessageDialog(this, lang.getString("inputfile_error"),
                                    lang.getString("cannot_proceed"), JOptionPane.ERROR_MESSAGE);
      throw new IllegalArgumentException(lang.getString("inputfile_error"));
    }

    JPanel scriptPanel = new JPanel();
    scriptPanel.add(new JLabel(lang.getString("current_script") + ": "));
    scriptFileField = new JTextField(lang.getString("<none>"));
    scriptFileField.setEditable(false);
    // A double click on the read-only name field opens the same chooser as the load-script menu
    // item.
    scriptFileField.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent ev) {
        if (ev.getClickCount()>1)
          selectScript();
      }
    });
    // The chooser starts in the script's folder; a parse or read failure sets script back to null
    // without a message, so the field keeps its initial text.
    if (initialXMLScriptFile!=null) {
      fileChooser.setCurrentDirectory(initialXMLScriptFile.getParentFile());
      script = new Script();
      try {
        script.importXML(initialXMLScriptFile);
        scriptFileField.setText(initialXMLScriptFile.getName());
      }
      catch (SAXException e) {
        script=null;
      }
      catch (IOException e) {
        script=null;
      }
    }
    scriptPanel.add(scriptFileField);

    prospectModel = new DefaultListModel();
    prospectList = new JList(prospectModel);
    // JList sizes its cells from this 20-character prototype instead of measuring every element.
    prospectList.setPrototypeCellValue("12345678901234567890");
    prospectList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent ev) {
        if (script==null) return;
        // Any click count above zero qualifies, so one click opens the editor, unlike the profile
        // list, which needs a double click.
        if (ev.getClickCount()>0) {
          final Prospect p = (Prospect)prospectList.getSelectedValue();
          if (p==null) return;
          if (script==null) return;
          final JCallEditor editor;
          // A RuntimeException while building the editor is shown to the user and no dialog opens.
          try {
            editor = new JCallEditor(script, p);
          }
          catch (RuntimeException ex) {
            // the licence check of the new CallProfile refuses the call
            JOptionPane.showMessageDialog(JCallCenter.this, ex.getMessage(),
                                          lang.getString("cannot_do"), JOptionPane.ERROR_MESSAGE);
            return;
          }
          // The dialog is modal, so setVisible below blocks until it is disposed or closed, and
          // the listener removal after it runs only then.
          final JDialog dialog = new JDialog(JCallCenter.this, "JCallEditor", true);
          JPanel panel = new JPanel();
          JButton button = new JButton(lang.getString("button_ok"));
          button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              try {
                // OK is ignored until the editor reports the call finished; the dialog stays open.
                if (!editor.isCallFinished()) return;
                editor.getCallProfile().setEmployee(employee);
                // The contains check keeps a profile that is already listed from being added
                // twice.
                if (!profileModel.contains(editor.getCallProfile()))
                  profileModel.addElement(editor.getCallProfile());
                // Removing the prospect moves it to the called side; store then writes both files,
                // and the dialog is disposed only if that write succeeds, otherwise the models
                // stay changed and the dialog stays open.
                prospectModel.removeElement(editor.getCallProfile().getProspect());
                store();
                dialog.dispose();
              }
              catch (IOException ex) {
                JOptionPane.showMessageDialog(JCallCenter.this, ex.getMessage(),
                                              lang.getString("cannot_do"), JOptionPane.ERROR_MESSAGE);
              }
            }
          });
          panel.add(button);
          button = new JButton(lang.getString("button_cancel"));
          button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
              // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so answering yes closes
              // the dialog without touching the models or files.
              int choice = JOptionPane.showConfirmDialog
                             (JCallCenter.this, lang.getString("are_you_sure?"));
              if (choice==JOptionPane.OK_OPTION) {
                dialog.dispose();
              }
            }
          });
          panel.add(button);
          dialog.getContentPane().setLayout(new BorderLayout());
          dialog.getContentPane().add(editor);
          dialog.getContentPane().add(panel, BorderLayout.SOUTH);
          dialog.pack();
          dialog.setLocationRelativeTo(JCallCenter.this);
          dialog.setVisible(true);
          // the finished call must not act on later answers
          script.rules.getListeners().remove(editor);
        }
      }
    });

    profileModel = new DefaultListModel();
    profileList = new JList(profileModel);
    profileList.setPrototypeCellValue("12345678901234567890");
    profileList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent ev) {
        // Shows the profile's text and then each answer on its own line in a read-only style text
        // dialog.
        if (ev.getClickCount()>1) {
          CallProfile profile = (CallProfile)profileList.getSelectedValue();
          if (profile==null) return;
          JDialog dialog = new JDialog(JCallCenter.this, lang.getString("call_profile"), true);
          dialog.getContentPane().setLayout(new BorderLayout());
          dialog.getContentPane().add(new CloseButton(dialog), BorderLayout.SOUTH);
          JTextArea textArea = new JTextArea();
          dialog.getContentPane().add(new JScrollPane(textArea));
          String s = profile.toString()+"\n";
          s += lang.getString("answers")+":\n";
          Answer[] answers = profile.getAnswers();
          for (int i = 0; i < answers.length; i++)
            s += answers[i].toString()+"\n";
          textArea.setText(s);
          dialog.setLocationRelativeTo(JCallCenter.this);
          dialog.pack();
          dialog.setVisible(true);
        }
      }
    });
    reloadLists();

    JPanel prospectPanel = new JPanel(new BorderLayout());
    prospectPanel.add(new JLabel(lang.getString("to_be_called")), BorderLayout.NORTH);
    prospectPanel.add(new JScrollPane(prospectList));

    JPanel profilePanel = new JPanel(new BorderLayout());
    profilePanel.add(new JLabel(lang.getString("already_called")), BorderLayout.NORTH);
    profilePanel.add(new JScrollPane(profileList));

    // Prospects to call appear on the left and profiles already made on the right.
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, prospectPanel, profilePanel);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(scriptPanel, BorderLayout.NORTH);
    getContentPane().add(splitPane);
    pack();
  }

/**
 * Stores the prospect and call profile files.
 * @throws IOException any IO errors
 */
  void store() throws IOException {
    // Copies the list model into a Vector because the file holds a Vector; the same Vector is
    // cleared and reused for the prospects.
    Enumeration e = profileModel.elements();
    Vector<Object> v = new Vector<Object>();
    while (e.hasMoreElements()) {
      v.add(e.nextElement());
    }
    // Before each overwrite the current file is copied to the same path plus ".bak", so the backup
    // holds the state of the previous store; the profile file is written first, so a failure on
    // the prospect file leaves the profiles already updated.
    profileFile.copyTo(new File(profileFile.getAbsolutePath()+".bak"));
    profileFile.writeObject(v, false);
    v.clear();
    e = prospectModel.elements();
    while (e.hasMoreElements()) {
      v.add(e.nextElement());
    }
    prospectFile.copyTo(new File(prospectFile.getAbsolutePath()+".bak"));
    prospectFile.writeObject(v, false);
  }

  /**
   * Rebuilds both models from their files: profiles first, collecting each profile's prospect in
   * v, then each prospect is added only if it is not already listed and not in v. For example, a
   * prospect file holding A, B, A and one profile for B yields a prospect list of just A. A load
   * error shows a message and leaves that model holding whatever was added before it.
   */
  void reloadLists() {
    profileModel.clear();
    Vector<Object> v = new Vector<Object>();
    try {
      for (Iterator i = ((Vector)profileFile.loadObject()).iterator(); i.hasNext(); ) {
        CallProfile cp = (CallProfile)i.next();
        profileModel.addElement(cp);
        v.add(cp.getProspect());
      }
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this, ex.getMessage(),
                                    lang.getString("cannot_do"), JOptionPane.ERROR_MESSAGE);
    }
    catch (ClassNotFoundException ex) {
      JOptionPane.showMessageDialog(this, ex.getMessage(),
                                    lang.getString("cannot_do"), JOptionPane.ERROR_MESSAGE);
    }

    prospectModel.clear();
    try {
      for (Iterator i = ((Vector)prospectFile.loadObject()).iterator(); i.hasNext(); ) {
        Prospect p = (Prospect)i.next();
        if (!prospectModel.contains(p) && !v.contains(p))
          prospectModel.addElement(p);
      }
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this, ex.getMessage(),
                                    lang.getString("cannot_do"), JOptionPane.ERROR_MESSAGE);
    }
    catch (ClassNotFoundException ex) {
      JOptionPane.showMessageDialog(this, ex.getMessage(),
                                    lang.getString("cannot_do"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * The script is parsed into a local instance and assigned only after a successful import, so a
   * failed load keeps the previous script and field text.
   */
  void selectScript() {
    fileChooser.setDialogTitle(lang.getString("load_script"));
    int select = fileChooser.showOpenDialog(JCallCenter.this);
    if (select==JFileChooser.APPROVE_OPTION) {
      try {
        File f = fileChooser.getSelectedFile();
        Script sc = new Script();
        sc.importXML(f);
        script = sc;
        scriptFile = f;
        scriptFileField.setText(scriptFile.getName());
      }
      catch (IOException ex) {
        JOptionPane.showMessageDialog(JCallCenter.this, ex.getMessage(),
                                      lang.getString("cannot_do"), JOptionPane.ERROR_MESSAGE);
      }
      catch (SAXException ex) {
        JOptionPane.showMessageDialog(JCallCenter.this, ex.getMessage(),
                                      lang.getString("cannot_do"), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  JMenuBar createMenu() {
    JMenuBar menuBar = new JMenuBar();

    JMenu fileMenu = new JMenu(lang.getString("menu_file"));
    // The Integer from the bundle is the mnemonic key code for the menu.
    fileMenu.setMnemonic(((Integer)lang.getObject("menu_file key")).intValue());
    menuBar.add(fileMenu);
    
    JMenuItem item = new JMenuItem(lang.getString("load_script"));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        selectScript();
      }
    });
    fileMenu.add(item);

    fileMenu.addSeparator();
    item = new JMenuItem(lang.getString("import text"));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // Importing clears both lists and fills the prospects from the source, then store writes
        // both files, so the profile file is overwritten with an empty list.
        File configFile = selectConfigFile();
        if (configFile==null) return;
        try {
          final TextDB db = new TextDB(configFile);
          Collection col = db.getProspects();
          Iterator i = col.iterator();
          prospectModel.clear();
          profileModel.clear();
          while (i.hasNext()) {
            Prospect p = (Prospect)i.next();
            prospectModel.addElement(p);
          }

          store();
        }
        catch (IOException ex) {
          JOptionPane.showMessageDialog(JCallCenter.this, ex.getMessage(),
                                        lang.getString("cannot_do"), JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    fileMenu.add(item);

    item = new JMenuItem(lang.getString("import ODBC"));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        File configFile = selectConfigFile();
        if (configFile==null) return;
        try {
          // Same replacement as the text import, with the source read through ODBC, which can also
          // raise SQLException.
          final SQLDB db = new OdbcDB(configFile);
          Collection col = db.getProspects();
          Iterator i = col.iterator();
          prospectModel.clear();
          profileModel.clear();
          while (i.hasNext()) {
            Prospect p = (Prospect)i.next();
            prospectModel.addElement(p);
          }

          store();
        }
        catch (IOException ex) {
          JOptionPane.showMessageDialog(JCallCenter.this, ex.getMessage(),
                                        lang.getString("cannot_do"), JOptionPane.ERROR_MESSAGE);
        }
        catch (SQLException ex) {
          JOptionPane.showMessageDialog(JCallCenter.this, ex.getMessage(),
                                        lang.getString("cannot_do"), JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    fileMenu.add(item);

    item = new JMenuItem(lang.getString("export text"));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // Each profile writes its profile record and then its answer details; the lists are not
        // changed, and an error midway leaves the profiles before it already written.
        File configFile = selectConfigFile();
        if (configFile==null) return;
        try {
          TextDB db = new TextDB(configFile);
          Enumeration e = profileModel.elements();
          while (e.hasMoreElements()) {
            CallProfile cp = (CallProfile)e.nextElement();
            db.storeCallProfile(cp);
            db.storeAnswerDetails(cp);
          }
        }
        catch (IOException ex) {
          ex.printStackTrace();
          JOptionPane.showMessageDialog(JCallCenter.this, ex.getMessage(),
                                        lang.getString("cannot_do"), JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    fileMenu.add(item);

    item = new JMenuItem(lang.getString("export ODBC"));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        File configFile = selectConfigFile();
        if (configFile==null) return;
        try {
          SQLDB db = new OdbcDB(configFile);
          Enumeration e = profileModel.elements();
          while (e.hasMoreElements()) {
            CallProfile cp = (CallProfile)e.nextElement();
            db.storeCallProfile(cp);
            db.storeAnswerDetails(cp);
          }
        }
        catch (IOException ex) {
          JOptionPane.showMessageDialog(JCallCenter.this, ex.getMessage(),
                                        lang.getString("cannot_do"), JOptionPane.ERROR_MESSAGE);
        }
        catch (SQLException ex) {
          JOptionPane.showMessageDialog(JCallCenter.this, ex.getMessage(),
                                        lang.getString("cannot_do"), JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    fileMenu.add(item);

    fileMenu.addSeparator();
    
    item = new JMenuItem(lang.getString("menu_file_close"));
    item.setMnemonic(((Integer)lang.getObject("menu_file_close key")).intValue());
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Closing disposes only this frame, while exit ends the whole JVM.
        dispose();
      }
    });
    fileMenu.add(item);

    item = new JMenuItem(lang.getString("menu_file_exit"));
    item.setMnemonic(((Integer)lang.getObject("menu_file_exit key")).intValue());
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.exit(0);
      }
    });
    fileMenu.add(item);

    JMenu editMenu = new JMenu(lang.getString("menu_edit"));
    editMenu.setMnemonic(((Integer)lang.getObject("menu_edit key")).intValue());
    menuBar.add(editMenu);

    item = new JMenuItem(lang.getString("menu_enter_employee"));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The prompt is prefilled with the current id; cancelling returns null and keeps the
        // employee, an empty entry clears it, and any other text becomes both arguments of a new
        // DefaultEmployee.
        String old = (employee==null)?(null):(employee.getID());
        String id = JOptionPane.showInputDialog(lang.getString("menu_enter_employee"), old);
        if (id==null)
          return;
        if (id.length()<1)
          employee=null;
        else
          employee = new DefaultEmployee(id, id);
      }
    });
    editMenu.add(item);

    ImageIcon icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Edit16.gif"));
    item = new JMenuItem(lang.getString("script_guide"), icon);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // Opens the script editor on the current script, which may be null, starting in the
        // chooser's current directory.
        JScriptEditor editor = new JScriptEditor(script);
        editor.setCurrentDirectory(fileChooser.getCurrentDirectory());
        editor.setVisible(true);
      }
    });
    editMenu.add(item);

    JMenu winMenu = new JMenu(lang.getString("menu_window"));
    winMenu.setMnemonic(((Integer)lang.getObject("menu_window key")).intValue());
    menuBar.add(winMenu);
    winMenu.add(Menus.createLookAndFeelMenu(this));

    JMenu helpMenu = new JMenu(lang.getString("menu_help"));
    helpMenu.setMnemonic(((Integer)lang.getObject("menu_help key")).intValue());
    helpMenu.add(Menus.createAboutBoxMenuItem(this));
    menuBar.add(helpMenu);
    
    return menuBar;
  }

  /**
   * Returns the fixed exchange file when one was given; otherwise asks through the chooser and
   * returns null on cancel, which every caller treats as a reason to stop.
   */
  File selectConfigFile() {
    int select;
    File configFile=null;
    if (exchangePropertiesFile==null) {
      fileChooser.setDialogTitle(lang.getString("select_data_config"));
      select = fileChooser.showOpenDialog(JCallCenter.this);
      if (select!=JFileChooser.APPROVE_OPTION) return null;
      configFile = fileChooser.getSelectedFile();
    }
    else
      configFile = exchangePropertiesFile;
    return configFile;
  }

  /**
   * Returns false when an existing file cannot be loaded or holds an element of the wrong type; an
   * empty Vector passes. A missing file is created and given an empty Vector.
   */
  boolean verifyFiles() {
    if (prospectFile.exists()) {
      try {
        // A prospect file whose content is not a Vector fails the cast, which the
        // ClassCastException handler turns into false.
        for (Iterator i = ((Vector)prospectFile.loadObject()).iterator(); i.hasNext(); ) {
          if (!(i.next() instanceof Prospect))
            return false;
        }
      }
      catch (IOException e) { return false; }
      catch (ClassNotFoundException e) { return false; }
      catch (ClassCastException e) { return false; }
    }
    else {
      try {
        prospectFile.createNewFile();
        prospectFile.writeObject(new Vector<Object>(), false);
      }
      catch (IOException e) { return false; }
    }
    if (profileFile.exists()) {
      try {
        // Only the profile file is checked for write permission before its content is checked.
        if (!profileFile.canWrite())
          return false;
        for (Iterator i = ((Vector)profileFile.loadObject()).iterator(); i.hasNext(); ) {
          if (!(i.next() instanceof CallProfile))
            return false;
        }
      }
      catch (IOException e) { return false; }
      catch (ClassNotFoundException e) { return false; }
    }
    else {
      try {
        profileFile.createNewFile();
        profileFile.writeObject(new Vector<Object>(), false);
      }
      catch (IOException e) { return false; }
    }
    return true;
  }

}
