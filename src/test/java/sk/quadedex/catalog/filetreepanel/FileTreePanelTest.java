/*
 * Tests FileTreePanel's folder tree against real folders in a temporary directory. Each node holds
 * CheckIconData that wraps a FileTreeNode, and a folder node carries a placeholder child until
 * expand reads the folder and adds one node per sub-folder. The private tree is reached by
 * reflection. One test checks that the nodes added on expansion are inserted on the event thread;
 * the other covers reading, ticking, listing the ticked folders under the selection, and clicks
 * through the tree's cell editor.
 */
package sk.quadedex.catalog.filetreepanel;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanrerel.util.gui.Gui;

/** The folder tree of Read Item: folders open on expansion, ticked folders are the ones left out. */
class FileTreePanelTest {

    @TempDir
    Path tmp;

    /**
     * Returns the direct child whose user object prints as name, or null.
     */
    private static DefaultMutableTreeNode child(DefaultMutableTreeNode node, String name) {
        for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
            DefaultMutableTreeNode c = (DefaultMutableTreeNode) e.nextElement();
            if (c.getUserObject().toString().equals(name)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Unwraps the CheckIconData to the FileTreeNode it carries.
     */
    private static FileTreeNode fileNode(DefaultMutableTreeNode node) {
        return (FileTreeNode) ((CheckIconData) node.getUserObject()).getObject();
    }

    /** Opening a folder changes its nodes on the event thread, where the tree paints and reads them. */
    @Test
    void expandingChangesNodesOnTheEventThread() throws Exception {
        Files.createDirectories(tmp.resolve("disc/films"));
        FileTreePanel panel = new FileTreePanel();
        Field field = FileTreePanel.class.getDeclaredField("_treeMain");
        field.setAccessible(true);
        JTree tree = (JTree) field.get(panel);
        List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
        // Overriding insert records, for each child inserted, whether the insert ran on the event
        // thread.
        DefaultMutableTreeNode discNode = new DefaultMutableTreeNode(new CheckIconData(FileTreePanel.ICON_FOLDER,
                new FileTreeNode(tmp.resolve("disc").toFile(), false))) {
            @Override
            public void insert(MutableTreeNode child, int index) {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
                super.insert(child, index);
            }
        };
        // The Boolean.TRUE child is a placeholder that makes the node expandable before its folder
        // is read.
        discNode.add(new DefaultMutableTreeNode(Boolean.TRUE));
        ((DefaultMutableTreeNode) tree.getModel().getRoot()).add(discNode);
        // Clears the list after setup so only inserts caused by the expansion are counted.
        onEventThread.clear();
        SwingUtilities.invokeAndWait(() -> {
            ((DefaultTreeModel) tree.getModel()).reload();
            tree.expandPath(new TreePath(discNode.getPath()));
        });
        // Polls until an insert is recorded. disc holds one folder, films, so exactly one insert,
        // on the event thread, is expected.
        Gui.waitFor(() -> !onEventThread.isEmpty());
        assertEquals(Arrays.asList(true), onEventThread);
    }

    @Test
    void tickedFoldersUnderTheSelectionAreListed() throws Exception {
        Files.createDirectories(tmp.resolve("disc/extras/deep"));
        Files.createDirectories(tmp.resolve("disc/films"));
        Files.write(tmp.resolve("disc/readme.txt"), new byte[1]);
        File disc = tmp.resolve("disc").toFile();

        FileTreePanel panel = new FileTreePanel();
        Field field = FileTreePanel.class.getDeclaredField("_treeMain");
        field.setAccessible(true);
        JTree tree = (JTree) field.get(panel);
        DefaultMutableTreeNode top = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // The root has one child per file-system root.
        assertEquals(File.listRoots().length, top.getChildCount());

        DefaultMutableTreeNode discNode = new DefaultMutableTreeNode(new CheckIconData(FileTreePanel.ICON_FOLDER,
                FileTreePanel.ICON_EXPANDEDFOLDER, FileTreePanel.ICON_FOLDER_SEL, FileTreePanel.ICON_EXPANDEDFOLDER_SEL,
                new FileTreeNode(disc, false)));
        discNode.add(new DefaultMutableTreeNode(Boolean.TRUE));
        top.add(discNode);
        // The first expand reads the folder and returns true; the second returns false. readme.txt
        // is left out, leaving extras and films.
        assertTrue(fileNode(discNode).expand(discNode));
        assertFalse(fileNode(discNode).expand(discNode), "a folder is read once");
        assertEquals(2, discNode.getChildCount(), "folders only");
        DefaultMutableTreeNode extras = child(discNode, "extras");
        // extras contains deep, so it gets one placeholder child; films has no sub-folder and gets
        // none.
        assertEquals(1, extras.getChildCount(), "a folder with sub-folders gets an expand handle");
        assertEquals(0, child(discNode, "films").getChildCount());

        // With extras ticked and disc selected, getCheckedFiles gives the ticked folders under the
        // selection, here only disc/extras.
        fileNode(extras).setSelected(true);
        tree.setSelectionPath(new TreePath(discNode.getPath()));
        assertEquals(1, panel.getCheckedFiles().size());
        assertEquals(tmp.resolve("disc/extras").toFile(), panel.getCheckedFiles().get(0));
        assertEquals(disc, panel.getSelectedFile());
        assertEquals("disc", panel.getSelectedLabel());

        // Expanding a ticked folder ticks the nodes it adds.
        assertTrue(fileNode(extras).expand(extras));
        assertTrue(fileNode((DefaultMutableTreeNode) extras.getChildAt(0)).isSelected(), "sub-folders of a ticked folder come ticked");

        // a click on a folder's icon ticks it, a click on its name does not
        ((DefaultTreeModel) tree.getModel()).reload();
        DefaultMutableTreeNode films = child(discNode, "films");
        TreePath filmsPath = new TreePath(films.getPath());
        // The reload and this expansion lay out the tree, so getPathBounds gives films a real
        // rectangle.
        tree.expandPath(filmsPath.getParentPath());
        Rectangle bounds = tree.getPathBounds(filmsPath);
        // isCellEditable is called for its side effect. A press near the row's right edge, over
        // the name, leaves the tick off; a press two pixels in from the left, over the icon, turns
        // it on, and a second such press turns it off.
        assertFalse(tree.getCellEditor().isCellEditable(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0,
                bounds.x + bounds.width - 2, bounds.y + 2, 1, false)));
        assertFalse(fileNode(films).isSelected());
        tree.getCellEditor().isCellEditable(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0,
                bounds.x + 2, bounds.y + 2, 1, false));
        assertTrue(fileNode(films).isSelected());
        tree.getCellEditor().isCellEditable(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0,
                bounds.x + 2, bounds.y + 2, 1, false));
        assertFalse(fileNode(films).isSelected());
    }
}
