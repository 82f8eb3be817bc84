package sk.quadedex.catalog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import sk.quadedex.catalog.object.CTItem;
import sk.quadedex.catalog.object.CTItemState;

/**
 * Class for drawing cell in item's row on left panel in form
 *
 */
public class CTMainTreeRenderer extends JLabel implements TreeCellRenderer {

    /** Creates a new instance of CTMainTreeRenderer */
    public CTMainTreeRenderer() {
        // Set main colors for cell in selected / nonselected state

        _colorTextSelection = UIManager.getColor("Tree.selectionForeground");
        _colorTextNonSelection = UIManager.getColor("Tree.textForeground");
        _colorBackgroundSelection = UIManager.getColor("Tree.selectionBackground");
        _colorBackgroundNonSelection = UIManager.getColor("Tree.textBackground");
        _colorBorderSelection = UIManager.getColor("Tree.selectionBorderColor");

        // Non-opaque so JLabel does not fill the whole cell. paint() fills only the text area
        // behind the icon.
        setOpaque(false);
    }

    /**
     * Prepare parameters and text for paint cell (use overriding base class method)
     * @param tree - JTree for drawing
     * @param value - object for paint
     * @param selected - if node is selected
     * @param expanded - if node is expanded
     * @param leaf - if is leaf (no children)
     * @param row - index of row
     * @param hasFocus - if row has focus
     * @return Component - object which draw cell
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                  boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Store parameter selected to instance
        _selected = selected;

        // Assumes every tree node is a DefaultMutableTreeNode with a non-null user object. Other
        // nodes throw here, and a null object throws at toString().
        DefaultMutableTreeNode        node = (DefaultMutableTreeNode) value;
        Object              obj = node.getUserObject ();

        // Set text result from toString() object method
        setText(obj.toString());

        // Depend on class type set corresponding icon
        if (obj instanceof CTItem)
        {
            CTItem      itemObj = (CTItem) obj;
            // Checked in order BAD, LOST, LEND. Any other state gets the plain item icon, and a
            // null state throws.
            if (itemObj.getState().equals(CTItemState.BAD))
            {
                setIcon(itemBadIcon);
            }
            else
            {
                if (itemObj.getState().equals(CTItemState.LOST))
                {
                    setIcon(itemLostIcon);
                }
                else
                {
                    if (itemObj.getState().equals(CTItemState.LEND))
                    {
                        setIcon(itemLendIcon);
                    }
                    else
                    {
                        setIcon(itemIcon);
                    }
                }
            }
        }
        else
            setIcon(catalogIcon);

        // Set font, foreground and background color
        setFont(tree.getFont());
        // Colors were read from UIManager once, at construction, so a later look-and-feel change
        // is not reflected.
        setForeground(_selected ? _colorTextSelection : _colorTextNonSelection);
        setBackground(_selected ? _colorBackgroundSelection : _colorBackgroundNonSelection);
        return this;
    }

    /**
     * Paint cell (use method of superclass)
     * @param g - graphics object
     */
    public void paint(Graphics g) {
        // Retrieve background color
        Color bColor = getBackground();
        // Retrieve icon
        Icon icon = getIcon();
        // Set paint color
        g.setColor(bColor);
        // Paint row area
        int offset = 0;
        // Skips the icon and the gap so only the text area is highlighted. For example, a 16 px
        // icon with a 4 px gap gives offset 20, and a 120 px cell is filled 99 px wide from x=20.
        if(icon != null && getText() != null)
            offset = (icon.getIconWidth() + getIconTextGap());
        // The width and height are reduced by 1 because drawRect covers width+1 pixels, and the
        // border must stay inside the cell.
        g.fillRect(offset,0,getWidth()-1-offset,getHeight()-1);
        // If cell is selected draw border around cell
        if (_selected)
        {
            g.setColor(_colorBorderSelection);
            g.drawRect(offset,0,getWidth()-1-offset,getHeight()-1);
        }
        // Paint cell with text and icon
        super.paint(g);
    }

    // Instance data
    // Colors
    private Color _colorBackgroundNonSelection     = null;
    private Color _colorBackgroundSelection        = null;
    private Color _colorBorderSelection            = null;
    private Color _colorTextNonSelection           = null;
    private Color _colorTextSelection              = null;
    // If row is selected
    private boolean         _selected                      = false;
    // Constant values
    public static final long      serialVersionUID               = 2005090715000009L;
    /**
     * Loaded once and shared by every renderer instance.
     */
    public static final ImageIcon catalogIcon         = new ImageIcon(CTMainTreeRenderer.class.getResource("/sk/quadedex/catalog/images/catalog.gif"));
    public static final ImageIcon itemIcon            = new ImageIcon(CTMainTreeRenderer.class.getResource("/sk/quadedex/catalog/images/item.gif"));
    public static final ImageIcon itemLostIcon        = new ImageIcon(CTMainTreeRenderer.class.getResource("/sk/quadedex/catalog/images/itemlost.gif"));
    public static final ImageIcon itemLendIcon        = new ImageIcon(CTMainTreeRenderer.class.getResource("/sk/quadedex/catalog/images/itemlend.gif"));
    public static final ImageIcon itemBadIcon         = new ImageIcon(CTMainTreeRenderer.class.getResource("/sk/quadedex/catalog/images/itembad.gif"));
}
