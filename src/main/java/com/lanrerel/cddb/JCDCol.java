/*
 * Builds a Swing window for editing per-CD xmcd text in a CD collection, with a list of CD IDs on
 * the left and an editable text area on the right. Selecting a list entry loads that CD's stored
 * info into the text area. Toolbar and popup actions fill the area from the FileCDDB db, the
 * FreeDB server or a blank template, and "save text" parses the area back into a record stored in
 * the collection. The text area is the shared buffer between these steps: the query dialog only
 * replaces its text, and nothing is stored until saveChanges runs.
 */
package com.lanrerel.cddb;

import com.lanrerel.util.Strings;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.Menus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.ParseException;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JCDCol extends JMainFrame {

    static final long serialVersionUID = 3919118973601779940L;

    /**
     * Number of drive indices probed by getCD, starting at 0; with 2, drives 0 and 1 are tried in
     * that order.
     */
    static int NUMBER_OF_CD_DRIVES = 2;

    /**
     * Only ever assigned from the constructor's SimpleCDCollection argument, which the browse
     * button relies on when casting it back.
     */
    CDCollection cdcol;

    /**
     * Editable buffer for the current CD's xmcd text; saveChanges parses whatever it holds at the
     * time, saved or not.
     */
    JTextArea cdcolTextPane;

    JList cdcolList;

    FreeDB server;

    FileCDDB db;

    /**
     * Last pattern entered, offered as the default in the next search prompt.
     */
    String searchPattern = null;

    public JCDCol(SimpleCDCollection cdcol) {
        super("JCDCol", true, true);
        // If either constructor throws, the exception is shown and the window is built anyway; a
        // failure in FreeDB leaves both fields unset, while a failure in FileCDDB leaves only db
        // unset.
        try {
            this.server = new FreeDB();
            this.db = new FileCDDB();
        } catch (IOException e) {
            Menus.showExceptionDialog(this, e);
        }
        this.cdcol = cdcol;
        this.cdcolTextPane = new JTextArea();
        // The popup is checked on both press and release because the event that counts as the
        // popup trigger differs between platforms.
        this.cdcolTextPane.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            void popup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    JPopupMenu menu = new JPopupMenu();
                    JMenuItem item;
                    item = new JMenuItem("blank template");
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            CDID cd = (CDID) cdcolList.getSelectedValue();
                            if (cd == null) {
                                JOptionPane.showMessageDialog(JCDCol.this,
                                        "no CD selected", "warning",
                                        JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            // The template is built from the selected CD's ID alone and replaces
                            // any unsaved text in the pane; it is stored only once saved.
                            String text = CDDBXmcdParser.createXmcdTemplate(cd);
                            cdcolTextPane.setText(text);
                            cdcolTextPane.setCaretPosition(0);
                            updateStatusText("new template created");
                        }
                    });
                    menu.add(item);
                    menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        this.cdcolList = new JList();
        // Filled before the selection listener is attached, so this first fill does not run it.
        updateCdcolList();
        this.cdcolList.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            void popup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    JPopupMenu menu = new JPopupMenu();
                    JMenuItem item;
                    item = new JMenuItem("search");
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            search(cdcolList.getSelectedIndex());
                        }
                    });
                    menu.add(item);
                    item = new JMenuItem("next empty item");
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // The scan starts at the selected entry itself, not the one after it,
                            // so if that CD already lacks info the selection stays put; with no
                            // selection (-1) it starts at 0. Reaching the end without a hit
                            // changes nothing and shows no message.
                            int i = cdcolList.getSelectedIndex();
                            if (i < 0) {
                                i = 0;
                            }
                            for (; i < cdcolList.getModel().getSize(); i++) {
                                CDID cd = (CDID) cdcolList.getModel()
                                        .getElementAt(i);
                                CDInfo info = JCDCol.this.cdcol.getCDInfo(cd);
                                if (info == null) {
                                    cdcolList.setSelectedValue(cd, true);
                                    return;
                                }
                            }
                        }
                    });
                    menu.add(item);
                    item = new JMenuItem("delete info");
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            CDID cd = (CDID) cdcolList.getSelectedValue();
                            if (cd == null) {
                                JOptionPane.showMessageDialog(JCDCol.this,
                                        "no CD selected", "warning",
                                        JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            // Only YES deletes; NO, CANCEL or closing the dialog leave the stored
                            // info in place.
                            int op = JOptionPane.showConfirmDialog(JCDCol.this,
                                    "Are you sure?", "confirm delete",
                                    JOptionPane.YES_NO_CANCEL_OPTION);
                            if (op == JOptionPane.YES_OPTION) {
                                cdcol.setCDInfo(cd, (CDInfo) null);
                                // The pane is cleared so it no longer shows the text that was just
                                // removed from the collection.
                                cdcolTextPane.setText(null);
                                updateStatusText("info deleted");
                            }
                        }
                    });
                    menu.add(item);
                    menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        this.cdcolList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.cdcolList.addListSelectionListener(new ListSelectionListener() {
            // Also runs when setListData clears the selection, in which case cd is null and is
            // passed to getCDInfo as is.
            public void valueChanged(ListSelectionEvent e) {
                CDID cd = (CDID) cdcolList.getSelectedValue();
                CDInfo cdinfo = cdcol.getCDInfo(cd);
                if (cdinfo == null) {
                    cdcolTextPane.setText(null);
                    updateStatusText("no info stored on selected item");
                } else {
                    cdcolTextPane.setText(cdinfo.getXmcdContent());
                    // Caret at 0 scrolls the pane back to the top of the newly loaded text.
                    cdcolTextPane.setCaretPosition(0);
                    updateStatusText("CDInfo for selected CD loaded");
                }
            }
        });

        JSplitPane spane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                new JScrollPane(this.cdcolList), new JScrollPane(
                        this.cdcolTextPane));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(spane);

        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(getToolBar(), BorderLayout.NORTH);
        pack();
    }

    Component getToolBar() {
        JToolBar tools = new JToolBar();
        JButton button;
        button = new JButton("locate CD in drive");
        button.setMnemonic('l');
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CDID cd = getCD();
                if (cd == null) {
                    JOptionPane.showMessageDialog(JCDCol.this,
                            "no cd found in drive", "warning",
                            JOptionPane.WARNING_MESSAGE);
                    updateStatusText("");
                    return;
                }
                // A CD already in the collection is just selected, which loads its stored info
                // through the selection listener.
                if (cdcol.contains(cd)) {
                    cdcolList.setSelectedValue(cd, true);
                } else {
                    int option = JOptionPane
                            .showConfirmDialog(
                                    JCDCol.this,
                                    "Do you want to add the CD to the collection?",
                                    "cd not in collection",
                                    JOptionPane.YES_NO_OPTION);
                    if (option == JOptionPane.YES_OPTION) {
                        // Order matters: the list is refreshed so cd is in the model before
                        // setSelectedValue. query opens a modal dialog and returns only after it
                        // closes, so saveChanges then parses whatever the pane holds: the chosen
                        // record or, if the dialog was cancelled, the text already there.
                        // Selecting last fires the listener, which reloads the pane from the
                        // collection.
                        cdcol.addCD(cd);
                        updateCdcolList();
                        query(cd);
                        saveChanges(cd);
                        cdcolList.setSelectedValue(cd, true);
                    } else {
                        updateStatusText("cd not in collection");
                    }
                }
            }
        });

        tools.add(button);
        button = new JButton("query");
        button.setMnemonic('q');
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With nothing selected the null reaches query, which shows the "no CD selected"
                // warning.
                query((CDID) cdcolList.getSelectedValue());
            }
        });

        tools.add(button);
        button = new JButton("save text");
        button.setMnemonic('s');
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Stores the pane's current text for the selected CD; a null selection is reported
                // by saveChanges.
                saveChanges((CDID) cdcolList.getSelectedValue());
            }
        });

        tools.add(button);
        button = new JButton("refresh list");
        button.setMnemonic('r');
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateCdcolList();
            }
        });

        tools.add(button);
        button = new JButton("browse");
        button.setMnemonic('b');
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens a separate browser over the same collection; it builds its list once, so
                // later edits here do not appear in an open browser.
                new JCDColBrowser((SimpleCDCollection) cdcol).setVisible(true);
            }
        });

        tools.add(button);
        return tools;
    }

    /**
     * Parses the pane and stores the result as cd's info, under category "misc" with cd's disc ID
     * and the parsed title. Each failure ends in an "invalid text" dialog: a ParseException from
     * creating the parser is shown as a warning, while title, format and storage errors are shown
     * as errors.
     */
    void saveChanges(CDID cd) {
        if (cd == null) {
            JOptionPane.showMessageDialog(this, "no CD selected", "warning",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            CDDBXmcdParser parser = new CDDBXmcdParser(cdcolTextPane.getText());
            String title = null;
            try {
                title = parser.readTitle();
                CDDBRecord r = new CDDBRecord("misc", cd.getDiscID(), title);
                CDDBEntry cdinfo = new CDDBEntry(r, parser.getContent());
                try {
                    // A RuntimeException from storing is rewrapped as a ParseException with offset
                    // -1, so it reaches the same error dialog as parse failures instead of
                    // escaping to the event thread.
                    cdcol.setCDInfo(cd, cdinfo);
                } catch (RuntimeException ex) {
                    throw new ParseException(ex.getMessage(), -1);
                }
                updateStatusText("CDInfo saved");
            } catch (ParseException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(),
                        "invalid text", JOptionPane.ERROR_MESSAGE);
            } catch (XmcdFormatException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(),
                        "invalid text", JOptionPane.ERROR_MESSAGE);
            }
        } catch (ParseException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "invalid text",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    void search(int startIndex) {
        // Cancelling returns null, which is stored, so the next prompt starts empty.
        this.searchPattern = JOptionPane.showInputDialog(this,
                "enter search pattern:", this.searchPattern);
        if (this.searchPattern == null) {
            return;
        }
        ListModel model = cdcolList.getModel();
        // Starts at startIndex inclusive, so repeating a search from the context menu stops again
        // on the selected CD if it still matches; a negative index (no selection) starts at 0. CDs
        // with no info are skipped.
        for (int i = (startIndex < 0 ? 0 : startIndex); i < model.getSize(); i++) {
            CDID cd = (CDID) model.getElementAt(i);
            CDInfo info = this.cdcol.getCDInfo(cd);
            if (info != null) {
                if (Strings.indexOfIgnoreCase(info.getXmcdContent(),
                        this.searchPattern, 0) > -1) {
                    cdcolList.setSelectedValue(cd, true);
                    return;
                }
            }
        }
        // Reports the index as passed in, so with no selection the message says -1.
        JOptionPane.showMessageDialog(this,
                "nothing found starting from index " + startIndex, "result",
                JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Looks cd up in db, offers every matching record in a modal dialog, and copies the chosen
     * record's text into the pane without storing it. Protocol and I/O errors end in an exception
     * dialog.
     */
    void query(CDID cd) {
        if (cd == null) {
            JOptionPane.showMessageDialog(this, "no CD selected", "warning",
                    JOptionPane.WARNING_MESSAGE);
            updateStatusText("");
            return;
        }
        try {
            CDDBRecord[] r = db.queryCD(cd);
            if (r.length == 0) {
                // The server is consulted only when db has no match; the second queryCD picks up
                // whatever the import added, and if it still finds nothing the warning below is
                // shown.
                db.importCDInfoFromServer(cd, this.server);
                r = db.queryCD(cd);
            }
            if (r.length == 0) {
                JOptionPane.showMessageDialog(this, "no matching records found",
                        "CDDB query", JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Keys are the anonymous label objects below, which do not override equals or
            // hashCode, so two records with the same title and category still get separate
            // entries. Hashtable rejects null values, so each readCDInfo result must be non-null.
            final Hashtable<Object, CDInfo> table = new Hashtable<Object, CDInfo>();
            for (int i = 0; i < r.length; i++) {
                // Final copies let the anonymous label read the index and array later, when the
                // list draws it.
                final int n = i;
                final CDDBRecord[] rec = r;
                // list label describing the matching record
                Object o = new Object() {
                    // Example: a record titled "Live" in category "rock" that matches exactly is
                    // labelled "Live (rock, exact)".
                    public String toString() {
                        String s = rec[n].getTitle();
                        s += " (" + rec[n].getCategory();
                        s += ", " + (rec[n].isExactMatch() ? "exact)"
                                : "inexact)");
                        return s;
                    }
                };
                // Each record's info is read before the dialog opens, so selecting in the dialog
                // needs no further db access.
                table.put(o, db.readCDInfo(r[i]));
            }
            // Built from the key set, whose order Hashtable does not define, so the entries need
            // not follow the order of r.
            final JList list = new JList(table.keySet().toArray());
            final JTextArea text = new JTextArea();
            list.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // The selection can be empty, for example while the list is being cleared, so
                    // there is nothing to show.
                    if (list.getSelectedValue() == null) return;
                    CDInfo info = table.get(list.getSelectedValue());
                    text.setText(info.getXmcdContent());
                    text.setCaretPosition(0);
                }
            });
            // Modal: setVisible below blocks until a button disposes the dialog or it is closed,
            // which the locate flow relies on before saving.
            final JDialog dialog = new JDialog(this, "CDDB Query", true);
            JPanel buttons = new JPanel();
            JButton button;
            button = new JButton("select this");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Copies the dialog's text into the main pane, which is empty if no record was
                    // picked; storing it is a separate "save text" step.
                    cdcolTextPane.setText(text.getText());
                    dialog.dispose();
                }
            });
            buttons.add(button);
            button = new JButton("cancel");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dialog.dispose();
                }
            });
            buttons.add(button);
            JSplitPane spane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                    new JScrollPane(list), new JScrollPane(text));
            dialog.getContentPane().setLayout(new BorderLayout());
            dialog.getContentPane().add(buttons, BorderLayout.NORTH);
            dialog.getContentPane().add(spane, BorderLayout.CENTER);
            dialog.pack();
            dialog.setVisible(true);
        } catch (CDDBProtocolException e) {
            Menus.showExceptionDialog(this, e);
        } catch (IOException e) {
            Menus.showExceptionDialog(this, e);
        }
    }

    void updateCdcolList() {
        // setListData replaces the model and clears the selection, which fires the selection
        // listener with no CD selected; the list order is the iteration order of getCDSet.
        this.cdcolList.setListData(this.cdcol.getCDSet().toArray());
        updateStatusText("list refreshed");
    }

    /**
     * Returns the ID from the first drive index that has a CD available, or null when none of the
     * NUMBER_OF_CD_DRIVES indices does; a new CDDriveWin is created for each probe.
     */
    CDID getCD() {
        for (int i = 0; i < NUMBER_OF_CD_DRIVES; i++) {
            CDDrive drive = new CDDriveWin(i);
            if (drive.isCDAvailable()) {
                return drive.getCDID();
            }
        }
        return null;
    }

}
