/*
 * A panel that shows a checkable tree of the file system roots, with the selected path shown in a
 * read-only field below it. The constructor builds the model, then the components, then the
 * renderer, editor and listeners, in that order. Each root starts with a Boolean placeholder
 * child, so it shows an expand handle before its contents are listed. Expanding a node calls its
 * FileTreeNode's expand and reloads that subtree. Selecting a node writes its absolute path to the
 * field, and getSelectedFile reads that path back. getCheckedFiles walks down from the selected
 * node and collects checked files.
 */
package sk.quadedex.catalog.tree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import sk.quadedex.catalog.filetreepanel.CheckIconData;
import sk.quadedex.catalog.filetreepanel.FileTreeCellEditor;
import sk.quadedex.catalog.filetreepanel.FileTreeCellRenderer;
import sk.quadedex.catalog.filetreepanel.FileTreeNode;

/**
 * Panel pre zobrazenie stromovej struktury disku
 * 
 */
public class FileSelectorTreePanel extends JPanel
{

  /**
   * Collapsing does nothing, so children that were already loaded stay in the model.
   */
  class DirExpansionListener implements TreeExpansionListener
  {
    public void treeCollapsed(TreeExpansionEvent event)
    {
    }

    /**
     * The nodes and the model must change on the event thread, where the tree paints and walks
     * them, so expand and the reload are posted there with invokeLater.
     */
    public void treeExpanded(final TreeExpansionEvent event)
    {
		// The node and its file data come from the event path and are held in finals that the
		// runnable reads later.
		final DefaultMutableTreeNode node = getTreeNode(event.getPath());
      final FileTreeNode fdata = getFileNode(node);
      Thread runner = new Thread()
      {
        public void run()
        {
            Runnable runnable = new Runnable()
            {
              public void run()
              {
                // fdata is null for the root and for placeholder nodes; the subtree is reloaded
                // only when expand returns true.
                if (fdata != null && fdata.expand(node))
                {
                  _mdlTree.reload(node);
                }
              }
            };
            SwingUtilities.invokeLater(runnable);
        }
      };
      runner.start();
    }
  }

  class DirSelectionListener implements TreeSelectionListener
  {
    public void valueChanged(TreeSelectionEvent event)
    {
		// The root and placeholder nodes hold no FileTreeNode, so selecting them clears the field.
		DefaultMutableTreeNode node = getTreeNode(event.getPath());
      FileTreeNode fdata = getFileNode(node);
      if (fdata != null)
		{
        _edtSelectedItem.setText(fdata.getFile().getAbsolutePath());
		}
      else
		{
        _edtSelectedItem.setText("");
		}
    }
  }

	/**
	 * The order is required: the JTree in initComponents is built over _mdlTree from
	 * initTreeModel, and init configures _treeMain, which initComponents creates.
	 */
	public FileSelectorTreePanel()
	{
	  initTreeModel();
      initComponents();
      init();		
	}
	
	/** vrati vybrany adresar alebo subor */ 
	public File getSelectedFile()
	{
		File result = null;
				
		// Row 0 is the root Computer node and -1 no selection; the placeholder node leaves the
		// field empty. These have no file, so they yield null.
		if (_treeMain.getMinSelectionRow() > 0 && _edtSelectedItem.getText().length() > 0)
		{
		    result = new File(_edtSelectedItem.getText()); 
		}

		return result;
	}	
	
	

  	/**
  	 * Collection starts from the selected node, not the root; with no selection the list is empty.
  	 */
  	public List<File> getCheckedFiles() 
  	{ 
  		List<File> result = new LinkedList<File>();
  		if (_treeMain != null && _treeMain.getSelectionPath() != null)
  		{
			DefaultMutableTreeNode nodeFrom = getTreeNode(_treeMain.getSelectionPath());
			
			addCheckedFilesForNode(nodeFrom, result);
  		}
  		
  		return result;
  	}
  	
  	
  	/** pridat vsetky vybrane subory do input zoznamu */
  	private void addCheckedFilesForNode(DefaultMutableTreeNode node, List<File> input)
  	{
		FileTreeNode fn = getFileNode(node);
		if (fn != null)
		{		  	    
			// A checked node adds only its own file and its children are not visited; an unchecked
			// node recurses. Example: folder A unchecked with checked children B and C gives [B,
			// C], and with A checked it gives [A] only. Placeholder children hold no file data and
			// add nothing.
			if (fn.isSelected())
			{
				input.add(fn.getFile());
			} 
			else
			{
				int count = node.getChildCount();
				if (count > 0)
				{
					for (int index = 0; index < count; index++)
					{
						addCheckedFilesForNode((DefaultMutableTreeNode) node.getChildAt(index), input);
					}			
				}
			}
		}		
  	}
  	

  /**
   * Returns null for a null node and for any user object that is neither a FileTreeNode nor a
   * CheckIconData wrapping one, such as the Computer root and the Boolean placeholders.
   */
  FileTreeNode getFileNode(DefaultMutableTreeNode node)
  {
    if (node == null)
	{
      return null;
	}
    Object obj = node.getUserObject();
    // Tree nodes normally hold a CheckIconData that wraps the FileTreeNode, so it is unwrapped first.
    if (obj instanceof CheckIconData)
	{
      obj = ((CheckIconData) obj).getObject();
	}
    if (obj instanceof FileTreeNode)
	{
      return (FileTreeNode) obj;
	}
    else
	{
      return null;
	  }
  }

  DefaultMutableTreeNode getTreeNode(TreePath path)
  {
    // The cast relies on every node being a DefaultMutableTreeNode, which is how initTreeModel
    // builds them.
    return (DefaultMutableTreeNode) (path.getLastPathComponent());
  }

  /**
   * Icons are loaded once, when the class is initialised, from the classpath.
   */
  public static final ImageIcon ICON_COMPUTER = new ImageIcon(FileSelectorTreePanel.class
      .getResource("/sk/quadedex/catalog/images/computer.gif"));
  public static final ImageIcon ICON_DISK = new ImageIcon(FileSelectorTreePanel.class
      .getResource("/sk/quadedex/catalog/images/disk.gif"));
  public static final ImageIcon ICON_FOLDER = new ImageIcon(FileSelectorTreePanel.class
      .getResource("/sk/quadedex/catalog/images/folder.gif"));
  public static final ImageIcon ICON_EXPANDEDFOLDER = new ImageIcon(FileSelectorTreePanel.class
      .getResource("/sk/quadedex/catalog/images/expandedfolder.gif"));
  public static final ImageIcon ICON_FOLDER_SEL = new ImageIcon(FileSelectorTreePanel.class
		  .getResource("/sk/quadedex/catalog/images/folders.gif"));
  public static final ImageIcon ICON_EXPANDEDFOLDER_SEL = new ImageIcon(FileSelectorTreePanel.class
		  .getResource("/sk/quadedex/catalog/images/expandedfolders.gif"));  
  

private DefaultTreeModel _mdlTree;

private void init()
{
  // Angled draws connecting lines in look and feels that honour this client property.
  _treeMain.putClientProperty("JTree.lineStyle", "Angled");
  FileTreeCellRenderer renderer = new FileTreeCellRenderer();
  _treeMain.setCellRenderer(renderer);

  FileTreeCellEditor editor = new FileTreeCellEditor(_treeMain);
  _treeMain.setCellEditor(editor);
  _treeMain.addTreeExpansionListener(new DirExpansionListener());
  _treeMain.addTreeSelectionListener(new DirSelectionListener());

  // Single selection means getSelectionPath and getMinSelectionRow refer to one node.
  _treeMain.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
  _treeMain.setShowsRootHandles(true);
  // Editing must be enabled, or JTree never calls the cell editor installed above.
  _treeMain.setEditable(true);
  
  
}

private void initTreeModel()
{
    // The root wraps the string Computer and not a FileTreeNode, so it has no file.
    DefaultMutableTreeNode top = new DefaultMutableTreeNode(new CheckIconData(ICON_COMPUTER, "Computer"));
    DefaultMutableTreeNode node;

    // One disk node is made for each file system root, for example each drive on Windows or / on
    // Unix-like systems.
    File[] roots = File.listRoots();
    for (int k = 0; k < roots.length; k++)
    {
      node = new DefaultMutableTreeNode(new CheckIconData(ICON_DISK, new FileTreeNode(roots[k], false)));
      top.add(node);
      // The Boolean child makes the root expandable before its contents are read and holds no
      // file.
      node.add(new DefaultMutableTreeNode(new Boolean(true)));
    }
    _mdlTree = new DefaultTreeModel(top);	
}

private JTextField _edtSelectedItem;
private JScrollPane _pnlMain;
private JTree _treeMain;
private JTextArea _txtNote;
private JLabel _txtSelectedItem;

private void initComponents() {
	_pnlMain = new JScrollPane();
	// The tree is created over _mdlTree, so initTreeModel must already have run.
	_treeMain = new JTree(_mdlTree);
	_txtSelectedItem = new JLabel();
	_edtSelectedItem = new JTextField();
	_txtNote = new JTextArea();

	setLayout(new GridBagLayout());

	_pnlMain.setViewportView(_treeMain);

	GridBagConstraints gridBagConstraints;
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	// The tree sits in row 1, spans both columns and takes all spare space; in row 2 only the text
	// field stretches horizontally.
	gridBagConstraints.gridy = 1;
	gridBagConstraints.gridwidth = 2;
	gridBagConstraints.fill = GridBagConstraints.BOTH;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.weighty = 1.0;
	gridBagConstraints.insets = new Insets(5, 5, 2, 5);
	add(_pnlMain, gridBagConstraints);

	_txtSelectedItem.setText(java.util.ResourceBundle.getBundle(
			"sk/quadedex/catalog/tree/FileSelectorTreePanel").getString(
			"txtSelectedItem"));
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.fill = GridBagConstraints.BOTH;
	gridBagConstraints.insets = new Insets(2, 5, 5, 2);
	add(_txtSelectedItem, gridBagConstraints);

	_edtSelectedItem.setEditable(false);
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.fill = GridBagConstraints.BOTH;
	gridBagConstraints.weightx = 1.0;
	gridBagConstraints.insets = new Insets(2, 2, 5, 5);
	add(_edtSelectedItem, gridBagConstraints);

	_txtNote.setBackground(SystemColor.control);
	_txtNote.setEditable(false);
	_txtNote.setFont(new Font("Courier", Font.BOLD, 10));
	_txtNote.setForeground(Color.red);
	_txtNote.setLineWrap(true);
	_txtNote.setText(java.util.ResourceBundle.getBundle(
			"sk/quadedex/catalog/tree/FileSelectorTreePanel").getString(
			"txtNote"));
	// The note is disabled so it takes no focus or selection, and the disabled text colour keeps
	// its text red.
	_txtNote.setDisabledTextColor(Color.red);
	_txtNote.setEnabled(false);
	// A width of 0 leaves the width to the grid fill, while the height asks for 40 pixels.
	_txtNote.setPreferredSize(new Dimension(0, 40));
	gridBagConstraints = new GridBagConstraints();
	gridBagConstraints.gridwidth = 2;
	gridBagConstraints.fill = GridBagConstraints.BOTH;
	gridBagConstraints.insets = new Insets(5, 5, 5, 5);
	add(_txtNote, gridBagConstraints);
}

}
