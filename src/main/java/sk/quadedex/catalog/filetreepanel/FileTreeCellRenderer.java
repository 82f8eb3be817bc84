/*
 * Renders each FileTreePanel node as one reused opaque label. The icon is picked from the node's
 * CheckIconData by two flags, marked and expanded, the text is the user object's toString, and the
 * colours follow the tree's selection.
 */
package sk.quadedex.catalog.filetreepanel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Vykresli uzol stromu FileTreePanel: ikonku podla oznacenia a rozlozenia uzla a text
 *
 */
public class FileTreeCellRenderer extends JLabel implements TreeCellRenderer {

	public FileTreeCellRenderer() {
		// The label must be opaque, otherwise setBackground would not paint the selection colour.
		setOpaque( true);
	}

	/**
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		Object obj = ((DefaultMutableTreeNode)value).getUserObject();
		// The icon is reset first because the same label is reused for every row; nodes without
		// CheckIconData, such as the Boolean placeholders, get no icon.
		setIcon( null);
		if( obj instanceof CheckIconData) {
			CheckIconData data = (CheckIconData)obj;
			boolean checked = data.getObject() instanceof FileTreeNode
					&& ((FileTreeNode)data.getObject()).isSelected();
			Icon icon;
			// For example, a marked and expanded folder gets getSelectedExpandedIcon, and an
			// unmarked collapsed one gets getIcon.
			if( checked)
				icon = expanded ? data.getSelectedExpandedIcon() : data.getSelectedIcon();
			else
				icon = expanded ? data.getExpandedIcon() : data.getIcon();
			setIcon( icon);
		}
		setText( obj!=null ? obj.toString() : "");
		setFont( tree.getFont());
		Color background = sel ? UIManager.getColor( "Tree.selectionBackground") : tree.getBackground();
		Color foreground = sel ? UIManager.getColor( "Tree.selectionForeground") : tree.getForeground();
		// When the look and feel has no selection colour, the tree's own colour is used instead.
		setBackground( background!=null ? background : tree.getBackground());
		setForeground( foreground!=null ? foreground : tree.getForeground());
		return this;
	}
}
