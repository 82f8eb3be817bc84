/*
 * Builds a window for entering a cash count: location and employee fields, a comment area, and a
 * JCashCountTable over a CashTableModel, with a toolbar for new, open, save, copy, copy sum and
 * print. The text fields are kept apart from the model. updateModel copies them into the model
 * before copy, print and save read CashData. updateGUI copies the model back into the fields after
 * a new or loaded model is installed. Saving asks for a file, then for text or binary format.
 */
package com.lanrerel.cashregister;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.PrintUtilities;
import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.JPrinterSelect;
import com.lanrerel.util.gui.Menus;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.print.PrintException;
import javax.print.PrintService;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class JCashCount extends JMainFrame {

    static final long serialVersionUID = -6158342472096271410L;
    /**
     * Holds the current model, which new and open replace through setModel, so the model is read
     * through table.getCashTableModel() each time instead of being kept in a field.
     */
    JCashCountTable table;
    /**
     * Open and save share this chooser, so both start in the same directory; the config
     * constructor sets that directory to the configured base directory.
     */
    JFileChooser fc = new JFileChooser();
    JTextField locationField = new JTextField();
    JTextField employeeField = new JTextField();
    JTextArea commentField = new JTextArea();

    public JCashCount() {
        this(null, null, null);
    }

    /**
     * Fills in employee and location from the configuration, passes no comment, and points the
     * file chooser at the base directory.
     */
    public JCashCount(ConfigurationData config) {
        this(config.getCurrentUser(), config.getLocation(), null);
        fc.setCurrentDirectory(config.getBaseDir());
    }

    public JCashCount(String employee, String location, String comment) {
        this(new CashTableModel(employee, location, comment));
    }

    /**
     * Every constructor ends here. The fields are filled from the model's CashData once and then
     * hold the user's edits until updateModel pushes them back.
     */
    public JCashCount(CashTableModel model) {
        super("CashCount", true, false);
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // put components together
        table = new JCashCountTable(model);
        locationField.setText(model.getCashData().getLocation());
        employeeField.setText(model.getCashData().getEmployee());
        commentField.setText(table.getCashTableModel().getCashData().getComment());

        locationField.setColumns(30);
        employeeField.setColumns(30);
        JPanel topLeft = new JPanel(new GridLayout(2, 1));
        topLeft.add(new JLabel(Utils.lang.getString("location") + ":"));
        topLeft.add(new JLabel(Utils.lang.getString("current user") + ":"));
        JPanel topRight = new JPanel(new GridLayout(2, 1));
        JPanel locationPanel = new JPanel();
        locationPanel.add(locationField);
        topRight.add(locationPanel);
        JPanel employeePanel = new JPanel();
        employeePanel.add(employeeField);
        topRight.add(employeePanel);
        JPanel top = new JPanel(new BorderLayout());
        top.add(topLeft, BorderLayout.WEST);
        top.add(topRight, BorderLayout.CENTER);

        JPanel right = new JPanel(new BorderLayout());
        right.add(new JLabel(Utils.lang.getString("comment")), BorderLayout.NORTH);
        right.add(new JScrollPane(commentField), BorderLayout.CENTER);

        // GridLayout(1, 2) splits the middle row into two equal cells, one for the table and one
        // for the comment area.
        JPanel middle = new JPanel(new GridLayout(1, 2));
        middle.add(table);
        middle.add(right);

        JPanel main = new JPanel(new BorderLayout());
        main.add(top, BorderLayout.NORTH);
        main.add(middle, BorderLayout.CENTER);


        getContentPane().add(main, BorderLayout.CENTER);
        getContentPane().add(createToolBar(), BorderLayout.NORTH);
        pack();
    }

    JToolBar createToolBar() {
        JToolBar tools = new JToolBar();
        ImageIcon icon;
        JButton button;

        // new
        icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/New24.gif"));
        button = new JButton(icon);
        button.setToolTipText("new");
        button.setMnemonic(KeyEvent.VK_N);
        button.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Only an explicit Yes resets; No, Cancel or closing the dialog leaves the data as
                // it is.
                int choice = JOptionPane.showConfirmDialog(JCashCount.this, "sure to reset all data?",
                        "confirm new count", JOptionPane.YES_NO_CANCEL_OPTION);
                if (choice != JOptionPane.YES_OPTION) {
                    return;
                }
                // A fresh model replaces the old one, and updateGUI then refills the fields from
                // its data so they don't keep the old values.
                table.setModel(new CashTableModel());
                updateGUI();
                JCashCount.this.doLayout();
            }
        });
        tools.add(button);

        // open
        icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Open24.gif"));
        button = new JButton(icon);
        button.setMnemonic(KeyEvent.VK_S);
        button.setToolTipText(Utils.lang.getString("open"));
        button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int choice = fc.showOpenDialog(JCashCount.this);
                if (choice != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                MyFile file = new MyFile(fc.getSelectedFile());
                try {
                    // The file must hold a serialized CashData; any other object raises a
                    // ClassCastException. That exception is shown in a dialog just like I/O and
                    // class-loading errors, and the current model stays installed because setModel
                    // is reached only on success.
                    CashData cashData = (CashData) file.loadObject();
                    CashTableModel model = new CashTableModel(cashData);

                    model.setEditable(true);
                    table.setModel(model);
                    updateGUI();
                    JCashCount.this.doLayout();
                } catch (IOException ex) {
                    Menus.showExceptionDialog(JCashCount.this, ex);
                } catch (ClassCastException ex) {
                    Menus.showExceptionDialog(JCashCount.this, ex);
                } catch (ClassNotFoundException ex) {
                    Menus.showExceptionDialog(JCashCount.this, ex);
                }
            }
        });
        tools.add(button);

        // save
        icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Save24.gif"));
        button = new JButton(icon);
        button.setMnemonic(KeyEvent.VK_S);
        button.setToolTipText(Utils.lang.getString("save"));
        button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                saveToFile();
            }
        });
        tools.add(button);
        tools.addSeparator();

        // copy
        icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Copy24.gif"));
        button = new JButton(icon);
        button.setToolTipText("copy all");
        button.setMnemonic(KeyEvent.VK_C);
        button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Pushes the field texts into the model first, so the copied text includes the
                // latest location, employee and comment.
                updateModel();
                Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                StringSelection s = new StringSelection(table.getCashTableModel().getCashData().textVersion());
                cb.setContents(s, s);
            }
        });
        tools.add(button);

        // copy sum
        icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sum24.gif"));
        button = new JButton(icon);
        button.setToolTipText("copy sum");
        button.setMnemonic(KeyEvent.VK_M);
        button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                // The sum comes from the model's CashData and is formatted with numberParser, not
                // with the currency formatter the item table uses.
                double sum = table.getCashTableModel().getCashData().calculateTotalSum();
                StringSelection s = new StringSelection(Utils.numberParser.format(sum));
                cb.setContents(s, s);
            }
        });
        tools.add(button);
        tools.addSeparator();

        // print
        icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Print24.gif"));
        button = new JButton(icon);
        button.setToolTipText("print");
        button.setMnemonic(KeyEvent.VK_P);
        button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    updateModel();
                    PrintService ps = JPrinterSelect.showDialog(JCashCount.this, false);
                    if (ps == null) {
                        return;
                    }   // user canceled
                    // Prints the same text version that copy and text save produce.
                    PrintUtilities.print(ps,
                            table.getCashTableModel().getCashData().textVersion(), true);
                } catch (PrintException ex) {
                    Menus.showExceptionDialog(JCashCount.this, ex);
                }
            }
        });
        tools.add(button);
        return tools;
    }

    /**
     * Location and employee must be non-empty before any dialog opens. After that the user picks a
     * file, confirms any overwrite and picks a format, and cancelling at any step saves nothing.
     */
    public synchronized void saveToFile() {
        if (locationField.getText() == null || locationField.getText().length() < 1) {
            JOptionPane.showMessageDialog(JCashCount.this,
                    "no location given", "input check", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (employeeField.getText() == null || employeeField.getText().length() < 1) {
            JOptionPane.showMessageDialog(JCashCount.this,
                    "no employee given", "input check", JOptionPane.WARNING_MESSAGE);
            return;
        }
        int choice = fc.showSaveDialog(JCashCount.this);
        if (choice != JFileChooser.APPROVE_OPTION) {
            return;
        }
        MyFile file = new MyFile(fc.getSelectedFile());
        if (file.exists()) {
            // Only the first option, yes, overwrite (index 0, equal to YES_OPTION), continues; the
            // second option or closing the dialog cancels.
            choice = JOptionPane.showOptionDialog(this, "file already exists; overwrite?",
                    "warning", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                    null,
                    new Object[]{"yes, overwrite", "no, cancel"},
                    null);
            if (choice != JOptionPane.YES_OPTION) {
                return;
            }
        }
        try {
            choice = JOptionPane.showOptionDialog(this, "binary or text?",
                    "specify file type",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    new Object[]{"text", "binary", "cancel"},
                    "text");
            // showOptionDialog returns the index of the chosen option. So 0 (YES_OPTION) means
            // text and 1 (NO_OPTION) means binary. Cancel (2) or a closed dialog (-1) falls to
            // default and writes nothing.
            switch (choice) {
                case JOptionPane.YES_OPTION:
                    saveToFile(file, false);
                    break;
                case JOptionPane.NO_OPTION:
                    saveToFile(file, true);
                    break;
                default:
                    return;
            }
        } catch (IOException ex) {
            Menus.showExceptionDialog(JCashCount.this, ex);
        }
    }

    /**
     * Syncs the fields into the model, then writes either the serialized CashData or its text
     * version. The success dialog appears only if the write didn't throw; an IOException goes to
     * the caller.
     */
    synchronized void saveToFile(MyFile file, boolean binary) throws IOException {
        updateModel();
        if (binary) {
            file.writeObject(table.getCashTableModel().getCashData(), false);
        } else {
            file.writeText(table.getCashTableModel().getCashData().textVersion(), false);
        }
        JOptionPane.showMessageDialog(JCashCount.this,
                "saved to: " + file, "save succeeded",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Copies the field texts into the model; copy, print and save call this before reading
     * CashData.
     */
    void updateModel() {
        CashTableModel model = table.getCashTableModel();
        model.setLocation(locationField.getText());
        model.setEmployee(employeeField.getText());
        model.setComment(commentField.getText());
    }

    /**
     * The reverse of updateModel, used after new or open installs a different model.
     */
    void updateGUI() {
        CashTableModel model = table.getCashTableModel();
        locationField.setText(model.getCashData().getLocation());
        employeeField.setText(model.getCashData().getEmployee());
        commentField.setText(model.getCashData().getComment());
    }

    public static void main(String[] args) {
        new JCashCount().setVisible(true);
    }
}
