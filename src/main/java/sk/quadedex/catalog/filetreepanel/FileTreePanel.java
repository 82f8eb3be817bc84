package sk.quadedex.catalog.filetreepanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Stromová komponenta na reprezentaciu adresárovej štruktúry
 *
 */
public class FileTreePanel extends JPanel {
	
	/**
	 * Konštruktor komponenty
	 */
	public FileTreePanel() {
		super();
		// Order matters: initComponents builds the JTree from _mdlTree, and init configures that
		// JTree.
		this.initTreeModel();
		this.initComponents();
		this.init();
	}
	/**
	 * Metóda nastaví listener na komponentu
	 * @param listener objekt, na ktorý sa posielajú eventy
	 */
	public void addPanelListener( FileTreePanelListener listener) {
		// The list is created on first registration. firePanelEvent returns early while it is
		// null.
		if(_listeners==null) {
			_listeners = new Vector<FileTreePanelListener>();
		}
		_listeners.addElement(listener);
	}
	/**
	 * Listener, na ktorý object posiela eventy
	 */
	private transient Vector<FileTreePanelListener> _listeners = null;
	/**
	 * Získanie súboru aktuálnej položky stromu
	 * @return súbor aktuálnej položky stromu
	 */
	public File getSelectedFile() {
		return _selectedFile;
	}
	/**
	 * Získanie textového popisu aktuálnej položky stromu
	 * @return textový popis aktuálnej položky stromu
	 */
	public String getSelectedLabel() {
		return _selectedLabel;
	}
	/**
	 * Získanie zoznamu súborov podľa označenia na strome.
	 * Ak je súbor (priečinok) označený, zaradí sa do zoznamu, ak nie sú označené niektoré
	 * podpoložky, hľadajú sa v ňom označené subsúbory a tie sa zaradia do zoznamu.
	 * @return zoznam súborov (priečinkov) označených na strome
	 */
	public List<File> getCheckedFiles() {
		List<File> checkedFiles = new LinkedList<File>();
		if(_treeMain!=null) {
			// The walk starts at the selected node, not at the root. With no selection, or with
			// the "Computer" node selected, the list is empty because that node holds no
			// FileTreeNode.
			DefaultMutableTreeNode nodeFrom = this.getTreeNode( _treeMain.getSelectionPath()); 
			this.addCheckedFilesForNode( nodeFrom, checkedFiles);
		}
		return checkedFiles;
	}
	/**
	 * Nastaví listenery, renderer, editor a ostatné vlastnosti komponenty
	 *
	 */
	private void init() {
		_treeMain.putClientProperty("JTree.lineStyle", "Angled");
		TreeCellRenderer renderer = new FileTreeCellRenderer();
		_treeMain.setCellRenderer(renderer);

		_treeMain.setCellEditor( new FileTreeCellEditor( _treeMain)); 
		_treeMain.addTreeExpansionListener(new DirExpansionListener());
		_treeMain.addTreeSelectionListener(new DirSelectionListener());

		_treeMain.getSelectionModel().setSelectionMode
				(TreeSelectionModel.SINGLE_TREE_SELECTION);

		_treeMain.setShowsRootHandles(true); 
		_treeMain.setEditable( true);
	}

	/**
	 * Inicializuje koreň modelu stromu zoznamom diskov v počítači
	 */
	private void initTreeModel() {
		// Set up the tree
		DefaultMutableTreeNode top = new DefaultMutableTreeNode( new CheckIconData(
				ICON_COMPUTER, "Computer"));
		// One node per file system root, for example one per drive letter on Windows or a single
		// "/" on Unix.
		File[] roots = File.listRoots();
		for( int k=0; k<roots.length; k++) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode( 
				new CheckIconData( ICON_DISK, new FileTreeNode( roots[k], false)));
			top.add( node); 
			// A placeholder child gives each disk an expand handle before its contents are read.
			// getFileNode returns null for it, so getCheckedFiles skips it.
			node.add( new DefaultMutableTreeNode( new Boolean( true)));
		}
		_mdlTree = new DefaultTreeModel( top);
	}
	
	/**
	 * Vráti súborový uzol priradený k uzlu stromu
	 * @param node aktuálny uzol stromu
	 * @return súborový uzol alebo null, ak uzol stromu nereprezentuje súbor
	 */
	FileTreeNode getFileNode( DefaultMutableTreeNode node) {
		if( node==null)
			return null;
		Object obj = node.getUserObject();
		// Unwraps CheckIconData first. The root's string and the placeholder Boolean both end up
		// returning null.
		if(obj instanceof CheckIconData)
			obj = ((CheckIconData)obj).getObject();
	    if(obj instanceof FileTreeNode)
	      return (FileTreeNode)obj;
	    else
	      return null;
	}

	/**
	 * Vráti posledný uzol zadanej cesty
	 * @param selPath vybraná cesta
	 * @return uzol stromu, ktorý cesta určuje
	 */
	DefaultMutableTreeNode getTreeNode( TreePath selPath) {
		if( selPath==null)
			return null;
		return (DefaultMutableTreeNode)selPath.getLastPathComponent();
	}

	/**
	 * Zaradí do zoznamu označené súbory pre uzol stromu a jeho podpoložky
	 *
	 */
	private void addCheckedFilesForNode( DefaultMutableTreeNode node, List<File>checkedFiles) {
		FileTreeNode fn = this.getFileNode( node);  
		
		if(fn==null) // Ak to nie je subor, vrati sa o uroven vyssie
			return;

		// A checked node is added whole and its children are not visited, so a checked folder
		// never also lists its checked contents.
		if( fn.isSelected()) { // Ak je vybrany, zaradi ho do zoznamu
			checkedFiles.add( fn.getFile());
		}
		else { // Ak nie je vybrany, rozlozi ho a hlada vybrane subsubory
			int count = node.getChildCount();
			if(count>0) {  
				for( int index = 0; index<count; index++)
					this.addCheckedFilesForNode(
							(DefaultMutableTreeNode)node.getChildAt( index), checkedFiles);
			}
		}
	}
	/**
	 * Listener pre rozlozenie podadresarovej struktury
	 */
	class DirExpansionListener implements TreeExpansionListener {
		/**
		 * Metoda bude spustená pri zatvorení stromu, nič sa v tejto metóde nemá vykonať
		 * @see javax.swing.event.TreeExpansionListener#treeCollapsed(javax.swing.event.TreeExpansionEvent)
		 */
		public void treeCollapsed(TreeExpansionEvent event) {
		}
		/**
		 * Metoda je spustená pri expandovanie stromu
		 * @see javax.swing.event.TreeExpansionListener#treeExpanded(javax.swing.event.TreeExpansionEvent)
		 */
		public void treeExpanded(TreeExpansionEvent event) {
			final DefaultMutableTreeNode node = getTreeNode(event.getPath());
		    final FileTreeNode fnode = getFileNode(node);
		    
			// The folder's nodes are changed on the event thread, where the tree paints and walks
			// them, so expand is posted there with invokeLater. The reload happens only when
			// expand returns true.
			Thread runner = new Thread( ) {
			    public void run() {
			        Runnable runnable = new Runnable() {
			          public void run() {
			            if(fnode!=null && fnode.expand(node))
			                _mdlTree.reload(node);
			          }
			        };
			        SwingUtilities.invokeLater(runnable);
			    }
		    };
		    runner.start();
		}
	}

	class DirSelectionListener implements TreeSelectionListener {
		public void valueChanged( TreeSelectionEvent event) {
			DefaultMutableTreeNode  node = getTreeNode( event.getPath());
			FileTreeNode  fnode = getFileNode( node);
			if(!(fnode==null)) {
				_selectedFile = fnode.getFile();
				// Uses the file name when the node has no label of its own.
				_selectedLabel = (fnode.getLabel()!=null ? fnode.getLabel() : fnode.getFile().getName());
			}
			else {
				_selectedFile = null;
				_selectedLabel = null;
			}
			// Fires on every selection change, also for nodes that are not files, in which case
			// file and label are null.
			firePanelEvent( FileTreePanelListener.ACTION_SELECT_CHANGE);
		}
	}
	/**
	 * Vygeneruje event pre listener
	 * @param action akcia, ktora spustila event
	 */
	protected void firePanelEvent( String action) {
	    if( this._listeners==null)
	    	return;
	    // Make a copy of the listener list
	    Vector<FileTreePanelListener> listeners = this.getCloneListeners();
	    for(FileTreePanelListener listener : listeners) {
		    // Only ACTION_SELECT_CHANGE produces an event; any other action string is ignored.
		    if(action.equals( FileTreePanelListener.ACTION_SELECT_CHANGE)) {
		    	FileTreePanelEvent event = new FileTreePanelEvent( this, 
		    			ActionEvent.ACTION_PERFORMED, action, this._selectedFile, 
		    			this._selectedLabel);
		    	listener.onSelectChange( event);
		    }
	    }
	}
	/**
	 * Vrati kopiu listeneru, nastaveneho na komponentu
	 * @return vrati kopiu listeneru, nastaveneho na komponentu
	 */
	protected synchronized Vector<FileTreePanelListener> getCloneListeners() { 
	    Vector<FileTreePanelListener> listeners = null; 
	    if(_listeners!=null) { 
	      listeners = new Vector<FileTreePanelListener>();
	      for(FileTreePanelListener listener : _listeners) {
	    	  listeners.addElement( listener.clone());
	      }
	    }
	    // Returns null when no listener is registered, which firePanelEvent guards against.
	    return listeners;  
	}

	private DefaultTreeModel _mdlTree = null;
	private File _selectedFile = null;
	private String _selectedLabel = null;

	/**
	 * The leading slash makes the path absolute on the classpath.
	 */
	public static final ImageIcon ICON_COMPUTER = new ImageIcon(FileTreePanel.class
			.getResource("/sk/quadedex/catalog/images/computer.gif"));

	public static final ImageIcon ICON_DISK = new ImageIcon(FileTreePanel.class
			.getResource("/sk/quadedex/catalog/images/disk.gif"));

	public static final ImageIcon ICON_FOLDER = new ImageIcon(FileTreePanel.class
			.getResource("/sk/quadedex/catalog/images/folder.gif"));

	public static final ImageIcon ICON_EXPANDEDFOLDER = new ImageIcon(FileTreePanel.class
			.getResource("/sk/quadedex/catalog/images/expandedfolder.gif"));

	public static final ImageIcon ICON_FOLDER_SEL = new ImageIcon(FileTreePanel.class
			.getResource("/sk/quadedex/catalog/images/folders.gif"));

	public static final ImageIcon ICON_EXPANDEDFOLDER_SEL = new ImageIcon(FileTreePanel.class
			.getResource("/sk/quadedex/catalog/images/expandedfolders.gif"));

	/**
	 * Vytvorí a rozloží komponenty panelu
	 */
	private void initComponents() {
		_pnlMain = new JScrollPane();
		_treeMain = new JTree( this._mdlTree);
		_txtNote = new javax.swing.JTextArea();
		this.setLayout(new java.awt.GridBagLayout());
		java.awt.GridBagConstraints gridBagConstraints;

		_pnlMain.setViewportView( _treeMain);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 2, 5);
		this.add(_pnlMain, gridBagConstraints);
		_txtNote.setBackground(SystemColor.control);
		_txtNote.setEditable(false);
		_txtNote.setFont(new java.awt.Font("Courier", java.awt.Font.BOLD, 10));
		_txtNote.setForeground(java.awt.Color.red);
		_txtNote.setLineWrap(true);
		_txtNote.setText(ResourceBundle.getBundle("sk/quadedex/catalog/filetreepanel/FileTreePanel").getString("txtNote"));
		// The text area is disabled below, so the disabled text colour must be red too or the note
		// would turn grey.
		_txtNote.setDisabledTextColor(java.awt.Color.red);
		_txtNote.setEnabled(false);
		// Zero preferred width keeps the note from widening the panel; the tree, weighted 1.0,
		// takes all extra space.
		_txtNote.setPreferredSize(new java.awt.Dimension(0, 40));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		this.add(_txtNote, gridBagConstraints);
	}

	private JTree _treeMain;
	private javax.swing.JScrollPane _pnlMain;
	private javax.swing.JTextArea _txtNote;

}
