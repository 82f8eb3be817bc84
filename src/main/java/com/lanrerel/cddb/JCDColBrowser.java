/*
 * Builds a read-only Swing browser over a CD collection: a list of the collection's entries sorted
 * case-insensitively by title, and a non-editable text area showing the selected entry's xmcd
 * text. The list is filled once, in the constructor, from a snapshot of the collection, and it
 * holds wrappers around each CDInfo rather than the CD IDs. A single toolbar button searches the
 * entries' xmcd text from the current selection onward.
 */
package com.lanrerel.cddb;

import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.JMainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JCDColBrowser extends JMainFrame {

    static final long serialVersionUID = 9160327974473524200L;

    /**
     * Gives each list entry a label via toString, which also serves as the sort key; a CD with no
     * stored info shows as "(no info)".
     */
    static class CDInfoWrapper {

        CDInfo cdinfo;

        CDInfoWrapper(CDInfo cdinfo) {
            this.cdinfo = cdinfo;
        }

        CDInfo getCDInfo() {
            return this.cdinfo;
        }

        public String toString() {
            return cdinfo == null ? "(no info)" : cdinfo.getCDDBRecord().getTitle();
        }

    }

    static int NUMBER_OF_CD_DRIVES = 2;

    CDCollection cdcol;

    JTextArea cdcolTextPane;

    JList cdcolList;

    /**
     * Updated only when a search prompt is confirmed, so cancelling keeps the previous default.
     */
    String searchPattern = null;

    public JCDColBrowser(SimpleCDCollection cdcol) {
        super("JCDColBrowser", true, true);
        this.cdcol = cdcol;

        this.cdcolTextPane = new JTextArea();
        this.cdcolTextPane.setEditable(false);

        this.cdcolList = new JList();
        updateCdcolList();

        this.cdcolList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.cdcolList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // setListData clears the selection, so the listener can run with nothing selected.
                if (cdcolList.getSelectedValue() == null) return;
                CDInfo cdinfo = ((CDInfoWrapper) cdcolList.getSelectedValue())
                        .getCDInfo();
                if (cdinfo == null) {
                    cdcolTextPane.setText(null);
                    updateStatusText("no info stored on selected item");
                } else {
                    cdcolTextPane.setText(cdinfo.getXmcdContent());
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
        getContentPane().add(createToolBar(), BorderLayout.NORTH);
        pack();
    }

    JToolBar createToolBar() {
        JToolBar tools = new JToolBar();
        ImageIcon icon = new ImageIcon(Settings
                .getResource("com/lanrerel/resource/image/sun/general/Search16.gif"));
        JButton button = new JButton(icon);
        button.setToolTipText("search");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = JOptionPane.showInputDialog(JCDColBrowser.this,
                        "search for:", searchPattern);
                if (s == null) {
                    return;
                }
                searchPattern = s;
                // Both the pattern and the text are lowercased, so the match ignores case; the
                // remembered pattern keeps the user's original case.
                s = s.toLowerCase();
                int index = -1;
                ListModel model = cdcolList.getModel();
                // Starts at the selected row inclusive. With no selection, i begins at -1 and that
                // step is skipped by the check below. Example: if row 3 is selected and still
                // matches, the selection stays on 3.
                for (int i = cdcolList.getSelectedIndex(); i < model.getSize(); i++) {
                    if (i >= 0) {
                        CDInfoWrapper w = (CDInfoWrapper) model
                                .getElementAt(i);
                        if (w.getCDInfo() != null && w.getCDInfo().getXmcdContent().toLowerCase()
                                .indexOf(s) > -1) {
                            index = i;
                            break;
                        }
                    }
                }
                // Only a match found from the selection onward counts; rows above the selection
                // are never searched.
                if (index < 0) {
                    JOptionPane.showMessageDialog(JCDColBrowser.this,
                            "pattern not found");
                } else {
                    cdcolList.setSelectedIndex(index);
                    // Scrolls the list so the found row is on screen.
                    cdcolList.ensureIndexIsVisible(index);
                }
            }
        });

        tools.add(button);
        return tools;
    }

    /**
     * Called only from the constructor here, so the list reflects the collection as it was when
     * the window opened.
     */
    void updateCdcolList() {
        Vector<CDInfoWrapper> v = new Vector<CDInfoWrapper>();
        @SuppressWarnings("unchecked")
        Iterator<CDID> it = cdcol.getCDSet().iterator();
        while (it.hasNext()) {
            v.add(new CDInfoWrapper(cdcol.getCDInfo(it.next())));
        }
        Comparator<CDInfoWrapper> c = new Comparator<CDInfoWrapper>() {
            public int compare(CDInfoWrapper o1, CDInfoWrapper o2) {
                // Entries without info sort under their "(no info)" label, among the titles.
                return String.CASE_INSENSITIVE_ORDER.compare(o1.toString(), o2
                        .toString());
            }
        };
        Collections.sort(v, c);
        this.cdcolList.setListData(v);
        updateStatusText("list refreshed");
    }

}
