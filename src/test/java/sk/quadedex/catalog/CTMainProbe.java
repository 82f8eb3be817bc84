/*
 * Drives the catalog's main window in a JVM of its own and prints key=value lines for the parent
 * test to read. It starts the application, finds windows by polling Window.getWindows, reaches
 * private fields and methods by reflection, and presses buttons through the event queue. The steps
 * run in a fixed order on one shared main window and catalog: About, print preview, a folder's
 * group, Edit Record's Search, Search, then Add Item up to and past the item limit. System.exit
 * ends the process.
 */
package sk.quadedex.catalog;

import java.awt.Window;
import java.io.File;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import sk.quadedex.catalog.object.CTGroup;
import sk.quadedex.catalog.object.CTItem;
import sk.quadedex.catalog.object.CTItemState;
import sk.quadedex.catalog.table.CTRecordTM;
import sk.quadedex.catalog.table.CTRecordTO;

/**
 * Test helper run by CTMainTest in a JVM of its own, in a folder of its own (CTMain reads and
 * writes ./catalog.properties). It works the main window as a user would and prints what it saw.
 */
public class CTMainProbe {

    /**
     * Looks only in the object's own class, not its superclasses, so the field must be declared
     * there.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Polls every 50 ms for up to 200 rounds, about ten seconds, and returns the first showing
     * window of the type, otherwise throws.
     */
    static <T extends Window> T await(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("no " + type.getSimpleName());
    }

    /**
     * Polls the same way for a showing dialog whose content pane has a JOptionPane as its first
     * component, as message dialogs do.
     */
    static JOptionPane awaitMessage() throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                }
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("no message");
    }

    /** Types the text into the field and leaves it, as its focus listeners see it. */
    static void type(JTextField f, String text) {
        f.setText(text);
        // Calls each listener directly with a FOCUS_LOST event, so code that runs on leaving the
        // field works without real focus.
        for (FocusListener l : f.getFocusListeners()) {
            l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
        }
    }

    public static void main(String[] args) throws Exception {
        CTMain.main(new String[0]);
        final CTMain main = await(CTMain.class);
        System.out.println("title=" + main.getTitle());
        // The click is posted with invokeLater, not invokeAndWait, because it opens a dialog that
        // can block that event; await then polls for the dialog.
        SwingUtilities.invokeLater(((JButton) field(main, "_btnAbout"))::doClick);
        AboutDialog about = await(AboutDialog.class);
        StringBuilder texts = new StringBuilder();
        // The About dialog's first content component holds only JLabels, whose texts are joined in
        // order, each followed by '|'.
        for (java.awt.Component c : ((java.awt.Container) about.getContentPane().getComponent(0)).getComponents()) {
            texts.append(((JLabel) c).getText()).append('|');
        }
        System.out.println("about=" + texts);
        SwingUtilities.invokeAndWait(about::dispose);

        // Adds an item and refills the tree on the event thread, then selects row 1 so Print Item
        // has an item to act on.
        main.getCatalog().addItem(new CTItem("COVER", "Sample cover"));
        SwingUtilities.invokeAndWait(() -> {
            main.fillTree();
            try {
                ((JTree) field(main, "_treeMain")).setSelectionRow(1);
            } catch (Exception exc) {
                throw new RuntimeException(exc);
            }
        });
        SwingUtilities.invokeLater(((JButton) field(main, "_btnPrintItem"))::doClick);
        CTPrintPreview preview = await(CTPrintPreview.class);
        System.out.println("preview=" + preview.getTitle());
        SwingUtilities.invokeAndWait(preview::dispose);

        // Folders and Set Group on "/film" leave its sibling "/film2" alone
        File films = new File("films").getAbsoluteFile();
        // Builds film/a.avi, film/sub/b.avi and film2/c.avi under the films folder. film2 shares
        // the prefix "film" but is not below it.
        for (String name : new String[] { "film/a.avi", "film/sub/b.avi", "film2/c.avi" }) {
            new File(films, name).getParentFile().mkdirs();
            new File(films, name).createNewFile();
        }
        main.getCatalog().addItem(new CTItem(films, new ArrayList<File>(), "FILMS"));
        SwingUtilities.invokeAndWait(() -> {
            try {
                main.fillTree();
                ((JTree) field(main, "_treeMain")).setSelectionRow(2);
                CTRecordTM records = (CTRecordTM) field(main, "_mdlMain");
                records.setVisibleAll(true);
                for (int row = 0; row < records.getRowCount(); row++) {
                    // A folder row is a record with no file name; this one has the path /film.
                    // Turning off its subfolder column and applying MOVIE_DRAMA through
                    // setGroupForDir is expected to hide b.avi and give it that group, while c.avi
                    // in film2 stays as it was.
                    if (records.getObject(row).getFilename() == null && records.getObject(row).getPath().equals(File.separator + "film")) {
                        records.setValueAt(false, row, CTRecordTM.COL_SUBDIRS);
                        records.setValueAt(CTGroup.MOVIE_DRAMA, row, CTRecordTM.COL_GROUP);
                        records.setGroupForDir(row);
                    }
                }
                for (CTRecordTO r : main.getCatalog().getItems().get(1).getRecords()) {
                    if (r.getFilename() != null) {
                        System.out.println(r.getFilename() + " shown=" + r.getShowRecord() + " group=" + (r.getGroup() == null ? null : r.getGroup().name()));
                    }
                }
            } catch (Exception exc) {
                throw new RuntimeException(exc);
            }
        });

        CTRecordTO record = new CTRecordTO();
        record.setPath(""); // no film name, so Search is off until one is typed
        SwingUtilities.invokeLater(() -> new CTRecordEdit(main, record).setVisible(true));
        CTRecordEdit edit = await(CTRecordEdit.class);
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Typing a film name and leaving the field should turn Search on.
                type((JTextField) field(edit, "_edtMovie"), "Harbour Lights");
            } catch (Exception exc) {
                throw new RuntimeException(exc);
            }
        });
        System.out.println("search=" + ((JButton) field(edit, "_btnSearch")).isEnabled());
        SwingUtilities.invokeAndWait(edit::dispose);

        SwingUtilities.invokeLater(() -> new CTSearch(main).setVisible(true));
        CTSearch search = await(CTSearch.class);
        CountDownLatch found = new CountDownLatch(1);
        ((TableModel) field(search, "_mdlMain")).addTableModelListener(e -> {
            System.out.println("found in event thread=" + SwingUtilities.isEventDispatchThread());
            found.countDown();
        });
        SwingUtilities.invokeLater(((JButton) field(search, "_btnSearch"))::doClick);
        // Waits ten seconds at most and ignores the outcome, so a missing event shows only as a
        // missing line.
        found.await(10, TimeUnit.SECONDS);
        SwingUtilities.invokeAndWait(search::dispose);

        // actionCreateItem is private, so it is called by reflection. It opens a dialog, so
        // clickAdd is posted with invokeLater.
        final Method addItem = CTMain.class.getDeclaredMethod("actionCreateItem");
        addItem.setAccessible(true);
        Runnable clickAdd = () -> {
            try {
                addItem.invoke(main);
            } catch (Exception exc) {
                throw new RuntimeException(exc);
            }
        };

        // Pads the catalog to 29 items; the first padded label is DISC102, because two items are
        // already present.
        while (main.getCatalog().getItems().size() < 29) {
            main.getCatalog().addItem(new CTItem("DISC" + (100 + main.getCatalog().getItems().size()), null));
        }
        ((JTree) field(main, "_treeMain")).addPropertyChangeListener(JTree.TREE_MODEL_PROPERTY,
                e -> System.out.println("tree filled in event thread=" + SwingUtilities.isEventDispatchThread()));
        SwingUtilities.invokeLater(clickAdd);
        CTCreateItem create = await(CTCreateItem.class);
        JButton ok = (JButton) field(create, "_btnOK");
        JTextField label = (JTextField) field(create, "_edtLabel");
        // Checked before anything is typed, while the label is still empty.
        System.out.println("empty label ok=" + ok.isEnabled());
        SwingUtilities.invokeAndWait(() -> {
            type(label, "DISC030");
            try {
                ((JComboBox<?>) field(create, "_cmbState")).setSelectedItem(CTItemState.LOST);
                ((JTextArea) field(create, "_edtStateDescription")).setText("left on the train");
            } catch (Exception exc) {
                throw new RuntimeException(exc);
            }
        });
        System.out.println("label ok=" + ok.isEnabled());
        SwingUtilities.invokeLater(ok::doClick);
        // Waits up to about ten seconds for the Add Item dialog to close after OK.
        for (int i = 0; i < 200 && create.isShowing(); i++) {
            Thread.sleep(50);
        }
        // the item is added once the dialog has closed, in the event that opened it
        SwingUtilities.invokeAndWait(() -> {
            // Expects 30 items and a title ending in " *" once the new item is in.
            System.out.println("items=" + main.getCatalog().getItems().size() + " changed=" + main.getTitle().endsWith(" *"));
            for (CTItem item : main.getCatalog().getItems()) {
                if (item.getLabel().equals("DISC030")) {
                    System.out.println("state=" + item.getState().name() + " note=" + item.getStateDescription());
                }
            }
        });

        // With 30 items, Add Item is expected to show a message instead of the dialog; the window
        // list shows what is still open.
        SwingUtilities.invokeLater(clickAdd);
        JOptionPane message = awaitMessage();
        System.out.println("message=" + message.getMessage());
        for (Window w : Window.getWindows()) {
            System.out.println("open=" + (w.isShowing() ? w.getClass().getSimpleName() : ""));
        }
        // Ends the process, which the open windows would otherwise keep alive.
        System.exit(0);
    }
}
