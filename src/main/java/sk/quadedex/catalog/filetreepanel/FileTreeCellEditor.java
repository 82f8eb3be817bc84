/*
 * Tree cell editor that never opens an editor. isCellEditable uses the mouse click itself to
 * toggle the marking flag of a folder's FileTreeNode, and of every FileTreeNode already loaded
 * below it, then repaints. A click counts only on an editable CheckIconData node and only within
 * the icon width from the left edge of the node's bounds.
 */
package sk.quadedex.catalog.filetreepanel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Editor stromu FileTreePanel: klik na ikonku priecinka ho oznaci alebo odznaci
 * (aj s jeho uz nacitanymi podpriecinkami). Disky a koren sa needituju.
 *
 */
public class FileTreeCellEditor implements TreeCellEditor {

	public FileTreeCellEditor( JTree tree) {
		_tree = tree;
	}

	/**
	 * Prepne oznacenie uzla pri kliknuti na jeho ikonku. Editor sa nikdy neotvara,
	 * preto vracia vzdy false.
	 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
	 */
	public boolean isCellEditable( EventObject event) {
		// Keyboard and programmatic edit requests never toggle anything; only mouse clicks can.
		if( !(event instanceof MouseEvent))
			return false;
		MouseEvent e = (MouseEvent)event;
		// The path is null when the click falls below or beside every row.
		TreePath path = _tree.getPathForLocation( e.getX(), e.getY());
		if( path==null)
			return false;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		Object obj = node.getUserObject();
		if( !(obj instanceof CheckIconData) || !((CheckIconData)obj).isEditable()
				|| !(((CheckIconData)obj).getObject() instanceof FileTreeNode))
			return false;
		Rectangle bounds = _tree.getPathBounds( path);
		// Without an icon the width is 0, so the clickable area shrinks to the node's left edge.
		int iconWidth = ((CheckIconData)obj).getIcon()!=null ? ((CheckIconData)obj).getIcon().getIconWidth() : 0;
		if( bounds==null || e.getX() > bounds.x + iconWidth)
			return false;
		// The new state is the opposite of the clicked node's state and is given to all
		// descendants alike. For example, an unmarked node with a marked child makes both marked.
		boolean selected = !((FileTreeNode)((CheckIconData)obj).getObject()).isSelected();
		// The enumeration includes the node itself; placeholder children holding a Boolean fail
		// the type check below and are skipped.
		Enumeration<?> nodes = node.breadthFirstEnumeration();
		while( nodes.hasMoreElements()) {
			Object data = ((DefaultMutableTreeNode)nodes.nextElement()).getUserObject();
			if( data instanceof CheckIconData && ((CheckIconData)data).getObject() instanceof FileTreeNode)
				((FileTreeNode)((CheckIconData)data).getObject()).setSelected( selected);
		}
		// The flags live in the user objects and not in the tree model, so no model event fires;
		// the repaint is what redraws the icons.
		_tree.repaint();
		// Returning false stops JTree from starting an edit session, so the remaining methods only
		// satisfy the interface.
		return false;
	}

	public Component getTreeCellEditorComponent( JTree tree, Object value, boolean isSelected,
			boolean expanded, boolean leaf, int row) {
		return tree.getCellRenderer().getTreeCellRendererComponent( tree, value, isSelected,
				expanded, leaf, row, true);
	}

	public Object getCellEditorValue() {
		return null;
	}

	public boolean shouldSelectCell( EventObject event) {
		return true;
	}

	public boolean stopCellEditing() {
		return true;
	}

	public void cancelCellEditing() {
	}

	public void addCellEditorListener( CellEditorListener listener) {
	}

	public void removeCellEditorListener( CellEditorListener listener) {
	}

	private JTree _tree;
}
