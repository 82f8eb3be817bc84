/*
 * Runs the catalog's main window. The left side is a tree of the catalog's items; the right side
 * shows the selected item's details above a table of its records and a status bar with counts and
 * total size. Class loading fills in default settings, reads catalog.properties and sets the
 * default locale before any frame exists, so bundle texts follow the stored locale. Toolbar
 * buttons, menus and popups all lead to shared action methods, which change the catalog, the
 * selected item or the dirty flag. They then call setControls to refresh the title, counters and
 * enabled states. Tree selection drives the table, and closing the window offers to save before
 * settings are written back.
 */
package sk.quadedex.catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import sk.quadedex.catalog.object.CTItem;
import sk.quadedex.catalog.object.CTItemState;
import sk.quadedex.catalog.object.User;
import sk.quadedex.catalog.table.CTRecordTM;
import sk.quadedex.catalog.table.CTRecordTO;
import sk.quadedex.common.utils.Convertor;
import sk.quadedex.common.utils.Utils;

/**
 * Main frame that holds the catalog being edited, the item picked in the tree and the
 * unsaved-changes flag; every action method reads or updates these three fields and then refreshes
 * the controls.
 */
public class CTMain extends JFrame
{
    /**
     * Refills the record table and the item details when the tree selection changes, walking every
     * node on the path from the root down to the new lead.
     */
    class TreeSelectionListener implements javax.swing.event.TreeSelectionListener
    {
        public void valueChanged( TreeSelectionEvent evt )
        {
            if( CTMain.this._tblMain != null )
            {
                // Cleared first, so a path with no CTItem on it leaves nothing selected and
                // setControls then disables the edit and delete commands.
                CTMain.this._selectedItem = null;
                // The lead of the new selection; when the last selected node was deselected, the
                // root stands for it, so nothing is selected and the table and details are empty.
                TreePath path = evt.getNewLeadSelectionPath();
                Object[] nodes = path == null ? new Object[] { CTMain.this._treeMain.getModel().getRoot() } : path.getPath();
                // Each node on the path overwrites the table in turn, so the table ends up with
                // the last node's records, or empty when that node holds no CTItem, while
                // _selectedItem keeps the last CTItem met. Example: for the path root then item A,
                // the first pass empties the table and the second fills it with A's records.
                for( int k = 0; k < nodes.length; k++ )
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[k];
                    if( node.getUserObject() instanceof CTItem )
                    {
                        CTMain.this._selectedItem = (CTItem)node.getUserObject();
                        CTMain.this._mdlMain.fillTable(CTMain.this._selectedItem.getRecords());
                    }
                    else
                    {
                        // Nodes that are not items share the one empty NULL_RECORDS list instead
                        // of a new list per call.
                        CTMain.this._mdlMain.fillTable(CTMain.NULL_RECORDS);
                    }
                    // Called on every pass, so after the loop the detail fields match whatever
                    // _selectedItem ended as.
                    CTMain.this.fillItemDescription();
                }
                // Run once after the loop, so the title, counters and enabled states reflect only
                // the final selection.
                CTMain.this.setControls();
            }
        }
    }

    /**
     * The order matters: init reads the components that initComponents creates, and it loads the
     * catalog into them.
     */
    public CTMain()
    {
        this.initComponents();
        this.init();
    }

    /**
     * @param args the command line arguments
     */
    public static void main( String args[] )
    {
        // Tries the Windows look and feel; on any failure the exception is dropped and Swing keeps
        // its default look.
        try
        {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch( Exception exc )
        {
        }
        // The frame is built on the event thread. By the time this runs, the static block has
        // already loaded the settings and set the locale that the bundle lookups in initComponents
        // use.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                (new CTMain()).setVisible(true);
            }
        });
    }

    /**
     * Creates and lays out every widget and connects each control to its handler, without touching
     * catalog data. Each listener forwards to a small handler that calls the shared action method,
     * so a toolbar button and a menu entry for the same command behave alike.
     */
    private void initComponents()
    {
        this._mnuTable = new JPopupMenu();
        this._mnuSetGroup = new JMenuItem();
        this._mnuEditRecord = new JMenuItem();
        this._mnuTree = new JPopupMenu();
        this._mnuReadItem = new JMenuItem();
        this._mnuCreateItem = new JMenuItem();
        this._mnuEditItem = new JMenuItem();
        this._mnuPrintItem = new JMenuItem();
        this._mnuDeleteItem = new JMenuItem();
        this._grpMode = new ButtonGroup();
        this._tlbMain = new JToolBar();
        this._btnNew = new JButton();
        this._btnOpen = new JButton();
        this._btnSave = new JButton();
        this._btnSaveAs = new JButton();
        this._btnProperties = new JButton();
        this._pnlSpacerSearch = new JPanel();
        this._btnSearch = new JButton();
        this._btnExport = new JButton();
        this._pnlSpacerItems = new JPanel();
        this._btnReadItem = new JButton();
        this._btnCreateItem = new JButton();
        this._btnEditItem = new JButton();
        this._btnPrintItem = new JButton();
        this._btnDeleteItem = new JButton();
        this._pnlSpacerAbout = new JPanel();
        this._btnAbout = new JButton();
        this._panMain = new JSplitPane();
        this._spnlTree = new JScrollPane();
        this._treeMain = new JTree();
        this._pnlDetails = new JPanel();
        this._pnlItemDetails = new JPanel();
        this._txtLabel = new JLabel();
        this._edtLabel = new JTextField();
        this._txtCreationDate = new JLabel();
        this._edtCreationDate = new JTextField();
        this._txtDescription = new JLabel();
        this._spnDescription = new JScrollPane();
        this._edtDescription = new JTextArea();
        this._txtState = new JLabel();
        this._edtState = new JTextField();
        this._txtStateDescription = new JLabel();
        this._spnStateDescription = new JScrollPane();
        this._edtStateDescription = new JTextArea();
        this._pnlTable = new JPanel();
        this._pnlMode = new JPanel();
        this._radVisible = new JRadioButton();
        this._radAll = new JRadioButton();
        this._spnlTable = new JScrollPane();
        this._tblMain = new JTable();
        this._pnlStatus = new JPanel();
        this._txtCount = new JLabel();
        this._edtCount = new JTextField();
        this._txtAllCount = new JLabel();
        this._edtAllCount = new JTextField();
        this._txtSize = new JLabel();
        // Starting with a Long value makes the formatted field hold Long values, matching what
        // setControls later passes to setValue.
        this._edtSize = new JFormattedTextField(Long.valueOf(0L));
        this._mnuMain = new JMenuBar();
        this._mnuFile = new JMenu();
        this._mnuNew = new JMenuItem();
        this._mnuOpen = new JMenuItem();
        this._mnuSave = new JMenuItem();
        this._mnuSaveAs = new JMenuItem();
        this._mnuProperties = new JMenuItem();
        this._mnuData = new JMenu();
        this._mnuSearch = new JMenuItem();
        this._mnuExport = new JMenuItem();
        this._mnuSeparator = new JSeparator();
        this._mnuReadItem2 = new JMenuItem();
        this._mnuCreateItem2 = new JMenuItem();
        this._mnuEditItem2 = new JMenuItem();
        this._mnuPrintItem2 = new JMenuItem();
        this._mnuDeleteItem2 = new JMenuItem();
        this._mnuHelp = new JMenu();
        this._mnuAbout = new JMenuItem();
        // The table popup holds only Set group and Edit record, and both act on the table's
        // selected row.
        this._mnuSetGroup.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK));
        this._mnuSetGroup.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/yast_defaultgroup.png")));
        this._mnuSetGroup.setMnemonic('G');
        this._mnuSetGroup.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuSetGroup"));
        this._mnuSetGroup.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuSetGroupActionPerformed(evt);
            }
        });
        this._mnuTable.add(this._mnuSetGroup);
        this._mnuEditRecord.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
        this._mnuEditRecord.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/kedit.png")));
        this._mnuEditRecord.setMnemonic('E');
        this._mnuEditRecord.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuEditRecord"));
        this._mnuEditRecord.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuEditRecordActionPerformed(evt);
            }
        });
        this._mnuTable.add(this._mnuEditRecord);
        // The tree popup gathers the item commands; the same commands appear again in the Data
        // menu and on the toolbar, wired to the same handlers.
        this._mnuReadItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
        this._mnuReadItem.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/download_manager.png")));
        this._mnuReadItem.setMnemonic('I');
        this._mnuReadItem.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuReadItem"));
        this._mnuReadItem.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuReadItemActionPerformed(evt);
            }
        });
        this._mnuTree.add(this._mnuReadItem);
        this._mnuCreateItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
        this._mnuCreateItem.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/filenew.png")));
        this._mnuCreateItem.setMnemonic('V');
        this._mnuCreateItem.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuAddItem"));
        this._mnuCreateItem.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuCreateItemActionPerformed(evt);
            }
        });
        this._mnuTree.add(this._mnuCreateItem);
        this._mnuEditItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        this._mnuEditItem.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/edit.png")));
        this._mnuEditItem.setMnemonic('P');
        this._mnuEditItem.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuEditItem"));
        this._mnuEditItem.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuEditItemActionPerformed(evt);
            }
        });
        this._mnuTree.add(this._mnuEditItem);
        this._mnuPrintItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
        this._mnuPrintItem.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/fileprint.png")));
        this._mnuPrintItem.setMnemonic('T');
        this._mnuPrintItem.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuPrint"));
        this._mnuPrintItem.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuPrintItemActionPerformed(evt);
            }
        });
        this._mnuTree.add(this._mnuPrintItem);
        // Delete gets no accelerator or mnemonic in either menu, unlike the other item commands.
        this._mnuDeleteItem.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/editdelete.png")));
        this._mnuDeleteItem.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuDeleteItem"));
        this._mnuDeleteItem.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuDeleteItemActionPerformed(evt);
            }
        });
        this._mnuTree.add(this._mnuDeleteItem);
        // The closing listener below runs first, then the JVM exits whatever the outcome of the
        // save.
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setTitle(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("TITLE"));
        // formWindowClosing may open a Save As dialog when the catalog has changes but no file
        // yet.
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing( WindowEvent evt )
            {
                CTMain.this.formWindowClosing(evt);
            }
        });
        // Each toolbar button carries only an icon, and its tooltip reuses the text of the
        // matching menu entry from the bundle.
        this._btnNew.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/document-new.png")));
        this._btnNew.setToolTipText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuNew"));
        this._btnNew.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._btnNewActionPerformed(evt);
            }
        });
        this._tlbMain.add(this._btnNew);
        this._btnOpen.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/fileopen.png")));
        this._btnOpen.setToolTipText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuOpen"));
        this._btnOpen.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._btnOpenActionPerformed(evt);
            }
        });
        this._tlbMain.add(this._btnOpen);
        this._btnSave.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/filesave.png")));
        this._btnSave.setToolTipText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuSave"));
        this._btnSave.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._btnSaveActionPerformed(evt);
            }
        });
        this._tlbMain.add(this._btnSave);
        this._btnSaveAs.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/filesaveas.png")));
        this._btnSaveAs.setToolTipText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuSaveAs"));
        this._btnSaveAs.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._btnSaveAsActionPerformed(evt);
            }
        });
        this._tlbMain.add(this._btnSaveAs);
        this._btnProperties.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/preferences-system.png")));
        this._btnProperties.setToolTipText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuProperties"));
        this._btnProperties.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._btnPropertiesActionPerformed(evt);
            }
        });
        this._tlbMain.add(this._btnProperties);
        // The fixed 20 by 20 panels open gaps between the file, data, item and help groups of
        // toolbar buttons.
        this._pnlSpacerSearch.setMaximumSize(new Dimension(20, 20));
        this._pnlSpacerSearch.setMinimumSize(new Dimension(20, 20));
        this._pnlSpacerSearch.setPreferredSize(new Dimension(20, 20));
        this._tlbMain.add(this._pnlSpacerSearch);
        this._btnSearch.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/filefind.png")));
        this._btnSearch.setToolTipText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuSearch"));
        this._btnSearch.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._btnSearchActionPerformed(evt);
            }
        });
        this._tlbMain.add(this._btnSearch);
        this._btnExport.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/msexcel_xls.png")));
        this._btnExport.setToolTipText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuExport"));
        this._btnExport.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._btnExportActionPerformed(evt);
            }
        });
        this._tlbMain.add(this._btnExport);
        this._pnlSpacerItems.setMaximumSize(new Dimension(20, 20));
        this._pnlSpacerItems.setMinimumSize(new Dimension(20, 20));
        this._pnlSpacerItems.setPreferredSize(new Dimension(20, 20));
        this._tlbMain.add(this._pnlSpacerItems);
        this._btnReadItem.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/download_manager.png")));
        this._btnReadItem.setToolTipText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuReadItem"));
        this._btnReadItem.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._btnReadItemActionPerformed(evt);
            }
        });
        this._tlbMain.add(this._btnReadItem);
        this._btnCreateItem.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/filenew.png")));
        this._btnCreateItem.setToolTipText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuAddItem"));
        this._btnCreateItem.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._btnCreateItemActionPerformed(evt);
            }
        });
        this._tlbMain.add(this._btnCreateItem);
        this._btnEditItem.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/edit.png")));
        this._btnEditItem.setToolTipText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuEditItem"));
        this._btnEditItem.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._btnEditItemActionPerformed(evt);
            }
        });
        this._tlbMain.add(this._btnEditItem);
        this._btnPrintItem.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/fileprint.png")));
        this._btnPrintItem.setToolTipText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuPrint"));
        this._btnPrintItem.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._btnPrintItemActionPerformed(evt);
            }
        });
        this._tlbMain.add(this._btnPrintItem);
        this._btnDeleteItem.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/editdelete.png")));
        this._btnDeleteItem.setToolTipText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuDeleteItem"));
        this._btnDeleteItem.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._btnDeleteItemActionPerformed(evt);
            }
        });
        this._tlbMain.add(this._btnDeleteItem);
        this._pnlSpacerAbout.setMaximumSize(new Dimension(20, 20));
        this._pnlSpacerAbout.setMinimumSize(new Dimension(20, 20));
        this._pnlSpacerAbout.setPreferredSize(new Dimension(20, 20));
        this._tlbMain.add(this._pnlSpacerAbout);
        this._btnAbout.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/help_index.png")));
        this._btnAbout.setToolTipText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuAbout"));
        this._btnAbout.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._btnAboutActionPerformed(evt);
            }
        });
        this._tlbMain.add(this._btnAbout);
        this.getContentPane().add(this._tlbMain, BorderLayout.NORTH);
        // The tree column starts 200 pixels wide; the 900 by 600 preferred size is what pack uses
        // for the first window size.
        this._panMain.setDividerLocation(200);
        this._panMain.setPreferredSize(new Dimension(900, 600));
        // The scroll-pane listener catches clicks on the empty area below the last tree row and
        // the tree listener catches clicks on rows. Both press and release are checked because
        // platforms differ in which of the two is the popup trigger.
        this._spnlTree.addMouseListener(new MouseAdapter()
        {
            public void mousePressed( MouseEvent evt )
            {
                CTMain.this.showTreePopup(evt);
            }

            public void mouseReleased( MouseEvent evt )
            {
                CTMain.this.showTreePopup(evt);
            }
        });
        this._treeMain.addMouseListener(new MouseAdapter()
        {
            public void mousePressed( MouseEvent evt )
            {
                CTMain.this.showTreePopup(evt);
            }

            public void mouseReleased( MouseEvent evt )
            {
                CTMain.this.showTreePopup(evt);
            }
        });
        this._spnlTree.setViewportView(this._treeMain);
        this._panMain.setLeftComponent(this._spnlTree);

        // The details panel stacks three rows in one column: the item fields at row 0, the mode
        // and table panel at row 1, and the status bar at row 2.
        this._pnlDetails.setLayout(new GridBagLayout());
        this._pnlItemDetails.setLayout(new GridBagLayout());
        // The labels sit against their fields.
        this._txtLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        this._txtLabel.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("txtlabel"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 2, 2);
        // With gridx and gridy left relative, this first label lands in cell 0,0; later cells are
        // placed explicitly.
        this._pnlItemDetails.add(this._txtLabel, gridBagConstraints);
        this._edtLabel.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 2, 2, 5);
        this._pnlItemDetails.add(this._edtLabel, gridBagConstraints);
        this._txtCreationDate.setHorizontalAlignment(SwingConstants.TRAILING);
        this._txtCreationDate.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("txtCreationDate"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        this._pnlItemDetails.add(this._txtCreationDate, gridBagConstraints);
        this._edtCreationDate.setEditable(false);
        this._edtCreationDate.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // Vertical fill with a west anchor keeps the date field at its preferred 150 pixels
        // instead of stretching across the column.
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        this._pnlItemDetails.add(this._edtCreationDate, gridBagConstraints);
        this._txtDescription.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("txtDescription"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        this._pnlItemDetails.add(this._txtDescription, gridBagConstraints);
        this._edtDescription.setEditable(false);
        this._edtDescription.setFont(new Font("Monospaced", Font.PLAIN, 12));
        // Disabled as well as not editable, so the text area takes no focus and its text cannot be
        // selected.
        this._edtDescription.setEnabled(false);
        this._spnDescription.setViewportView(this._edtDescription);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // Spans both columns; weighty 0.5 here and on the state description splits the panel's
        // spare height evenly between the two text areas.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 2, 5);
        this._pnlItemDetails.add(this._spnDescription, gridBagConstraints);
        this._txtState.setHorizontalAlignment(SwingConstants.TRAILING);
        this._txtState.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("txtState"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        this._pnlItemDetails.add(this._txtState, gridBagConstraints);
        this._edtState.setEditable(false);
        this._edtState.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        this._pnlItemDetails.add(this._edtState, gridBagConstraints);
        this._txtStateDescription.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("txtStateDescription"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        this._pnlItemDetails.add(this._txtStateDescription, gridBagConstraints);
        this._edtStateDescription.setEditable(false);
        this._edtStateDescription.setFont(new Font("Monospaced", Font.PLAIN, 12));
        this._edtStateDescription.setEnabled(false);
        this._spnStateDescription.setViewportView(this._edtStateDescription);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 5, 5);
        this._pnlItemDetails.add(this._spnStateDescription, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 2, 5);
        // With no weighty, this row does not grow with the window, so the table row below takes
        // all the spare height.
        this._pnlDetails.add(this._pnlItemDetails, gridBagConstraints);

        this._pnlTable.setLayout(new GridBagLayout());

        this._pnlMode.setLayout(new GridBagLayout());
        this._pnlMode.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("pnlMode")));
        // The button group keeps exactly one mode selected. Visible starts selected, and the
        // changeMode call from initTables then hides columns 1 to 3 to match.
        this._grpMode.add(this._radVisible);
        this._radVisible.setSelected(true);
        this._radVisible.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("radVisible"));
        this._radVisible.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this.changeMode(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 2);
        this._pnlMode.add(this._radVisible, gridBagConstraints);
        this._grpMode.add(this._radAll);
        this._radAll.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("radAll"));
        this._radAll.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this.changeMode(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(5, 2, 5, 5);
        this._pnlMode.add(this._radAll, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 2, 5);
        this._pnlTable.add(this._pnlMode, gridBagConstraints);

        // Same split as for the tree: the scroll pane catches clicks below the last row and the
        // table catches clicks on rows.
        this._spnlTable.addMouseListener(new MouseAdapter()
        {
            public void mousePressed( MouseEvent evt )
            {
                CTMain.this.showTablePopup(evt);
            }

            public void mouseReleased( MouseEvent evt )
            {
                CTMain.this.showTablePopup(evt);
            }
        });

        // The tooltip is recomputed on every mouse move, so it follows the row under the pointer.
        this._tblMain.addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseMoved( MouseEvent evt )
            {
                CTMain.this.showTableTooltip(evt);
            }
        });
        this._tblMain.addMouseListener(new MouseAdapter()
        {
            public void mousePressed( MouseEvent evt )
            {
                CTMain.this.showTablePopup(evt);
            }

            public void mouseReleased( MouseEvent evt )
            {
                CTMain.this.showTablePopup(evt);
            }
        });
        this._spnlTable.setViewportView(this._tblMain);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 5, 5, 5);
        // Weight 1.0 in both directions lets the table fill all the space the mode panel above
        // does not need.
        this._pnlTable.add(this._spnlTable, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 5, 2, 5);
        // Weighty 1.0 makes this the only row of the details panel that grows when the window is
        // resized.
        this._pnlDetails.add(this._pnlTable, gridBagConstraints);
        this._pnlStatus.setBorder(BorderFactory.createEtchedBorder());
        this._txtCount.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("txtCount"));
        this._pnlStatus.add(this._txtCount);
        this._edtCount.setEditable(false);
        // The numbers are right-aligned.
        this._edtCount.setHorizontalAlignment(SwingConstants.RIGHT);
        this._edtCount.setPreferredSize(new Dimension(100, 20));
        this._pnlStatus.add(this._edtCount);
        this._txtAllCount.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("txtAllCount"));
        this._pnlStatus.add(this._txtAllCount);
        this._edtAllCount.setEditable(false);
        this._edtAllCount.setHorizontalAlignment(SwingConstants.RIGHT);
        this._edtAllCount.setPreferredSize(new Dimension(100, 20));
        this._pnlStatus.add(this._edtAllCount);
        this._txtSize.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("txtSize"));
        this._pnlStatus.add(this._txtSize);
        this._edtSize.setEditable(false);
        this._edtSize.setHorizontalAlignment(SwingConstants.RIGHT);
        this._edtSize.setPreferredSize(new Dimension(150, 22));
        this._pnlStatus.add(this._edtSize);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(4, 5, 5, 5);
        // The status bar sits at row 2 with no weights, so it keeps its preferred height at the
        // bottom.
        this._pnlDetails.add(this._pnlStatus, gridBagConstraints);

        this._panMain.setRightComponent(this._pnlDetails);
        this.getContentPane().add(this._panMain, BorderLayout.CENTER);

        // The File menu title is a fixed string, not a bundle text, so it does not follow the
        // locale.
        this._mnuFile.setText("Menu");
        this._mnuNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        this._mnuNew.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/document-new.png")));
        this._mnuNew.setMnemonic('N');
        this._mnuNew.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuNew"));
        this._mnuNew.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuNewActionPerformed(evt);
            }
        });
        this._mnuFile.add(this._mnuNew);
        this._mnuOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        this._mnuOpen.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/fileopen.png")));
        this._mnuOpen.setMnemonic('O');
        this._mnuOpen.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuOpen"));
        this._mnuOpen.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuOpenActionPerformed(evt);
            }
        });
        this._mnuFile.add(this._mnuOpen);
        this._mnuSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        this._mnuSave.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/filesave.png")));
        this._mnuSave.setMnemonic('S');
        this._mnuSave.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuSave"));
        this._mnuSave.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuSaveActionPerformed(evt);
            }
        });
        this._mnuFile.add(this._mnuSave);
        this._mnuSaveAs.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/filesaveas.png")));
        this._mnuSaveAs.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuSaveAs"));
        this._mnuSaveAs.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuSaveAsActionPerformed(evt);
            }
        });
        this._mnuFile.add(this._mnuSaveAs);
        this._mnuProperties.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
        this._mnuProperties.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/preferences-system.png")));
        this._mnuProperties.setMnemonic('R');
        this._mnuProperties.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuProperties"));
        this._mnuProperties.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuPropertiesActionPerformed(evt);
            }
        });
        this._mnuFile.add(this._mnuProperties);
        this._mnuMain.add(this._mnuFile);
        this._mnuData.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuAction"));
        this._mnuSearch.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
        this._mnuSearch.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/filefind.png")));
        this._mnuSearch.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuSearch"));
        this._mnuSearch.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuSearchActionPerformed(evt);
            }
        });
        this._mnuData.add(this._mnuSearch);
        this._mnuExport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
        this._mnuExport.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/fileexport.png")));
        this._mnuExport.setMnemonic('X');
        this._mnuExport.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuExport"));
        this._mnuExport.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuExportActionPerformed(evt);
            }
        });
        this._mnuData.add(this._mnuExport);
        this._mnuData.add(this._mnuSeparator);
        // The Data menu items call the same handlers as the tree popup and carry the same
        // accelerators as their popup counterparts.
        this._mnuReadItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
        this._mnuReadItem2.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/download_manager.png")));
        this._mnuReadItem2.setMnemonic('I');
        this._mnuReadItem2.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuReadItem"));
        this._mnuReadItem2.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuReadItemActionPerformed(evt);
            }
        });
        this._mnuData.add(this._mnuReadItem2);
        this._mnuCreateItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
        this._mnuCreateItem2.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/filenew.png")));
        this._mnuCreateItem2.setMnemonic('V');
        this._mnuCreateItem2.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuAddItem"));
        this._mnuCreateItem2.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuCreateItemActionPerformed(evt);
            }
        });
        this._mnuData.add(this._mnuCreateItem2);
        this._mnuEditItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        this._mnuEditItem2.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/edit.png")));
        this._mnuEditItem2.setMnemonic('P');
        this._mnuEditItem2.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuEditItem"));
        this._mnuEditItem2.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuEditItemActionPerformed(evt);
            }
        });
        this._mnuData.add(this._mnuEditItem2);
        this._mnuPrintItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
        this._mnuPrintItem2.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/fileprint.png")));
        this._mnuPrintItem2.setMnemonic('T');
        this._mnuPrintItem2.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuPrint"));
        this._mnuPrintItem2.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuPrintItemActionPerformed(evt);
            }
        });
        this._mnuData.add(this._mnuPrintItem2);
        this._mnuDeleteItem2.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/editdelete.png")));
        this._mnuDeleteItem2.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuDeleteItem"));
        this._mnuDeleteItem2.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuDeleteItemActionPerformed(evt);
            }
        });
        this._mnuData.add(this._mnuDeleteItem2);
        this._mnuMain.add(this._mnuData);
        this._mnuHelp.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuHelp"));
        this._mnuAbout.setIcon(new ImageIcon(this.getClass().getResource("/sk/quadedex/catalog/images/help_index.png")));
        this._mnuAbout.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("mnuAbout"));
        this._mnuAbout.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                CTMain.this._mnuAboutActionPerformed(evt);
            }
        });
        this._mnuHelp.add(this._mnuAbout);
        this._mnuMain.add(this._mnuHelp);

        this.setJMenuBar(this._mnuMain);
        // pack sizes the window from the preferred sizes, chiefly the split pane's 900 by 600;
        // init centers the window using this size.
        this.pack();
    }

    /**
     * This handler and those below only forward to the action methods and ignore the event, which
     * is why trySaveCatalog can pass null.
     */
    private void _btnAboutActionPerformed( ActionEvent evt )
    {
        this.actionAbout();
    }

    private void _btnDeleteItemActionPerformed( ActionEvent evt )
    {
        this.actionDeleteItem();
    }

    private void _btnPrintItemActionPerformed( ActionEvent evt )
    {
        this.actionPrintItem();
    }

    private void _btnEditItemActionPerformed( ActionEvent evt )
    {
        this.actionEditItem();
    }

    private void _btnCreateItemActionPerformed( ActionEvent evt )
    {
        this.actionCreateItem();
    }

    private void _btnReadItemActionPerformed( ActionEvent evt )
    {
        this.actionReadItem();
    }

    private void _btnExportActionPerformed( ActionEvent evt )
    {
        this.actionExport();
    }

    private void _btnSearchActionPerformed( ActionEvent evt )
    {
        this.actionSearch();
    }

    private void _btnSaveAsActionPerformed( ActionEvent evt )
    {
        this.actionSaveAs();
    }

    private void _btnSaveActionPerformed( ActionEvent evt )
    {
        this.actionSave();
    }

    private void _btnOpenActionPerformed( ActionEvent evt )
    {
        this.actionOpen();
    }

    private void _btnNewActionPerformed( ActionEvent evt )
    {
        this.actionNew();
    }

    private void _btnPropertiesActionPerformed( ActionEvent evt )
    {
        this.actionProperties();
    }

    private void _mnuPropertiesActionPerformed( ActionEvent evt )
    {
        this.actionProperties();
    }

    private void _mnuAboutActionPerformed( ActionEvent evt )
    {
        this.actionAbout();
    }

    private void _mnuPrintItemActionPerformed( ActionEvent evt )
    {
        this.actionPrintItem();
    }

    private void _mnuCreateItemActionPerformed( ActionEvent evt )
    {
        this.actionCreateItem();
    }

    /**
     * Sets the table tooltip to the description of the record under the pointer, or to an empty
     * string when there is none.
     */
    private void showTableTooltip( MouseEvent evt )
    {
        // rowAtPoint returns -1 past the last row. No row sorter is installed, so the view row
        // index is passed straight to the model.
        int tableRow = this._tblMain.rowAtPoint(evt.getPoint());
        if( tableRow == -1 )
        {
            this._tblMain.setToolTipText("");
            return;
        }
        String description = this._mdlMain.getObject(tableRow).getDescription();
        if( description != null && description.length() > 0 )
        {
            this._tblMain.setToolTipText(description);
        }
        else
        {
            this._tblMain.setToolTipText("");
        }
    }

    private void _mnuEditRecordActionPerformed( ActionEvent evt )
    {
        this.editRecord();
    }

    private void _mnuSetGroupActionPerformed( ActionEvent evt )
    {
        this.setGroup();
    }

    private void _mnuEditItemActionPerformed( ActionEvent evt )
    {
        this.actionEditItem();
    }

    /**
     * Shows or hides columns 1, 2 and 3 by setting their minimum, maximum and preferred widths all
     * to 30 pixels in the all mode or to 0 otherwise. All three are set because a preferred width
     * is clamped between the minimum and maximum. The event is never read, so initTables can call
     * this with null.
     */
    private void changeMode( ActionEvent evt )
    {
        // columns 1 to 3 are shown only in the "all" mode
        int width = 0;
        if( this._radAll.isSelected() )
        {
            width = 30;
        }
        // The column model must hold at least four columns, or getColumn fails for the higher
        // indexes.
        for( int index = 1; index < 4; index++ )
        {
            this._tblMain.getColumnModel().getColumn(index).setMinWidth(width);
            this._tblMain.getColumnModel().getColumn(index).setMaxWidth(width);
            this._tblMain.getColumnModel().getColumn(index).setPreferredWidth(width);
        }
        // The model switches its row set to match the mode. setControls follows because the
        // counters it shows come from that row set.
        this._mdlMain.setVisibleAll(this._radAll.isSelected());
        this.setControls();
    }

    private void _mnuExportActionPerformed( ActionEvent evt )
    {
        this.actionExport();
    }

    private void _mnuSearchActionPerformed( ActionEvent evt )
    {
        this.actionSearch();
    }

    /**
     * Settings are written after trySaveCatalog, so a Save As done here also stores the new
     * catalog path and folder in catalog.properties.
     */
    private void formWindowClosing( WindowEvent evt )
    {
        this.trySaveCatalog();
        saveProperties();
    }

    private void _mnuDeleteItemActionPerformed( ActionEvent evt )
    {
        this.actionDeleteItem();
    }

    private void _mnuNewActionPerformed( ActionEvent evt )
    {
        this.actionNew();
    }

    private void _mnuSaveAsActionPerformed( ActionEvent evt )
    {
        this.actionSaveAs();
    }

    private void _mnuSaveActionPerformed( ActionEvent evt )
    {
        this.actionSave();
    }

    private void _mnuOpenActionPerformed( ActionEvent evt )
    {
        this.actionOpen();
    }

    private void _mnuReadItemActionPerformed( ActionEvent evt )
    {
        this.actionReadItem();
    }

    /**
     * Shows the tree popup only on the platform's popup trigger and only while _enabled is set.
     */
    private void showTreePopup( MouseEvent evt )
    {
        if( evt.isPopupTrigger() && this._enabled )
        {
            this._mnuTree.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    private void showTablePopup( MouseEvent evt )
    {
        if( evt.isPopupTrigger() && this._enabled )
        {
            this._mnuTable.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    /**
     * Replaces the tree model with one rooted at the catalog's root and selects row 0. That
     * selection fires TreeSelectionListener, which refills the table, the details and the
     * controls. Does nothing when no catalog is loaded.
     */
    public void fillTree()
    {
        if( this._catalog != null )
        {
            this._treeMain.setModel(new DefaultTreeModel(this._catalog.getRoot()));
            this._treeMain.setSelectionRow(0);
        }
    }

    /**
     * Returns the catalog being edited; init assigns a catalog on every path, so the value is set
     * once the window exists.
     */
    public sk.quadedex.catalog.object.CTCatalog getCatalog()
    {
        return this._catalog;
    }

    /**
     * Lets callers outside this class record unsaved changes; setControls then appends " *" to the
     * title, and trySaveCatalog will offer to save before the catalog is replaced or the window
     * closes.
     */
    public void markChangedFlag()
    {
        this._changed = true;
        this.setControls();
    }

    /**
     * Returns the one shared settings object, not a copy, so a caller's setProperty changes what
     * saveProperties later writes.
     */
    public static Properties getProperties()
    {
        return PROPERTIES;
    }

    private void actionAbout()
    {
        (new AboutDialog(this)).setVisible(true);
    }

    /**
     * The error appears only when User.FULL is false and the catalog already holds
     * MAX_TRIAL_RECORDS or more items. Example: an unregistered user with 30 items gets
     * TrialVersionException, while with 29 items the create dialog opens. A registered user always
     * gets the dialog.
     */
    private void actionCreateItem()
    {
        if( ! User.FULL && ( User.FULL || this.getCatalog().getItems().size() >= MAX_TRIAL_RECORDS ) )
        {
            ErrorUtils.error(new TrialVersionException(), this);
        }
        else
        {
            (new CTCreateItem(this)).setVisible(true);
            // Refreshes the title and counters after the dialog has been shown.
            this.setControls();
        }
    }

    private void actionDeleteItem()
    {
        // With nothing selected, the command does nothing; setControls also disables it in that
        // case.
        if( this._selectedItem != null )
        {
            // The catalog is marked changed before the item is removed. The tree is rebuilt, and
            // its row-0 selection lets the listener recompute _selectedItem and the controls.
            this._changed = true;
            this._catalog.deleteItem(this._selectedItem);
            this.fillTree();
        }
    }

    private void actionNew()
    {
        // Any unsaved change is offered for saving first; the old catalog is then dropped whatever
        // the outcome of that save.
        this.trySaveCatalog();
        this._catalog = new sk.quadedex.catalog.object.CTCatalog();
        this.fillTree();
    }

    private void actionProperties()
    {
        (new CTSettings(this)).setVisible(true);
    }

    private void actionOpen()
    {
        // Offers to save the current catalog before the file chooser replaces it.
        this.trySaveCatalog();
        JFileChooser fileDialog = new JFileChooser();
        fileDialog.setMultiSelectionEnabled(false);
        fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        try
        {
            // An unusable stored folder makes the File or chooser call throw; the exception is
            // ignored and the chooser keeps its default directory.
            fileDialog.setCurrentDirectory(new File(PROPERTIES.getProperty(WORKING_DIR_OPEN)));
        }
        catch( Exception exc )
        {
        }
        if( fileDialog.showOpenDialog(this) == JFileChooser.APPROVE_OPTION )
        {
            // Both settings are stored before the load. A file that then fails to load is still
            // recorded as the catalog file, and init tries it again at the next start, falling
            // back to an empty catalog.
            PROPERTIES.setProperty(WORKING_DIR_OPEN, fileDialog.getCurrentDirectory().getPath());
            PROPERTIES.setProperty(CONFIG_FILE, fileDialog.getSelectedFile().getPath());
            try
            {
                this._catalog = new sk.quadedex.catalog.object.CTCatalog(fileDialog.getSelectedFile());
                this.fillTree();
                // Cleared after fillTree because a freshly opened catalog has nothing unsaved, and
                // setControls then drops the " *" from the title.
                this._changed = false;
                this.setControls();
            }
            catch( Exception exc )
            {
                ErrorUtils.error(exc, this);
            }
        }
    }

    private void actionSave()
    {
        try
        {
            // Writes to the catalog's current file. On failure the error is shown and _changed
            // stays set, so the next close or open offers to save again.
            this._catalog.saveCatalog();
            this._changed = false;
            // Makes the table redraw its rows after the save.
            this._mdlMain.fireTableDataChanged();
            this.setControls();
        }
        catch( Exception exc )
        {
            ErrorUtils.error(exc, this);
        }
    }

    private void actionSaveAs()
    {
        JFileChooser fileDialog = new JFileChooser();
        fileDialog.setMultiSelectionEnabled(false);
        fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        try
        {
            // As in actionOpen, a failing stored folder is ignored and the chooser keeps its
            // default directory; the save folder is remembered separately from the open folder.
            fileDialog.setCurrentDirectory(new File(PROPERTIES.getProperty(WORKING_DIR_SAVE)));
        }
        catch( Exception exc )
        {
        }
        if( fileDialog.showSaveDialog(this) == JFileChooser.APPROVE_OPTION )
        {
            PROPERTIES.setProperty(WORKING_DIR_SAVE, fileDialog.getCurrentDirectory().getPath());
            try
            {
                // The path is remembered and the catalog pointed at the new file before writing,
                // so after a failed write both still refer to that file.
                PROPERTIES.setProperty(CONFIG_FILE, fileDialog.getSelectedFile().getPath());
                this._catalog.setFile(fileDialog.getSelectedFile());
                this._catalog.saveCatalog();
                this._changed = false;
                this._mdlMain.fireTableDataChanged();
                this.setControls();
            }
            catch( Exception exc )
            {
                ErrorUtils.error(exc, this);
            }
        }
    }

    private void actionSearch()
    {
        (new CTSearch(this)).setVisible(true);
    }

    private void actionExport()
    {
        (new CTExport(this)).setVisible(true);
    }

    private void actionReadItem()
    {
        (new CTReadItem(this)).setVisible(true);
        // Refreshes the title and counters after the read dialog has been shown.
        this.setControls();
    }

    private void actionEditItem()
    {
        // Needs an item picked in the tree; the details are refilled afterwards so edits made in
        // the dialog show up.
        if( this._selectedItem != null )
        {
            (new CTItemEdit(this, this._selectedItem)).setVisible(true);
            this.fillItemDescription();
        }
    }

    private void actionPrintItem()
    {
        // Needs an item picked in the tree; the details are refilled after the preview dialog.
        if( this._selectedItem != null )
        {
            (new CTPrintPreview(this, this._selectedItem)).setVisible(true);
            this.fillItemDescription();
        }
    }

    private void editRecord()
    {
        // Single selection mode makes this the only selected row, or -1 when none is selected.
        int rowIndex = this._tblMain.getSelectedRow();
        if( rowIndex != -1 )
        {
            (new CTRecordEdit(this, this._mdlMain.getObject(rowIndex))).setVisible(true);
            this.fillItemDescription();
        }
    }

    /**
     * Copies the selected item's fields into the read-only detail widgets, blanking all five when
     * no item is selected; the state code is shown as the text that CTItemState gives for it.
     */
    private void fillItemDescription()
    {
        this._edtLabel.setText(this._selectedItem == null ? "" : this._selectedItem.getLabel());
        this._edtCreationDate.setText(this._selectedItem == null ? ""
                : Convertor.dateTimeToString(this._selectedItem.getCreationDate()));
        this._edtDescription.setText(this._selectedItem == null ? "" : this._selectedItem.getDescription());
        this._edtState.setText(this._selectedItem == null ? "" : CTItemState.getDescription(this._selectedItem.getState()));
        this._edtStateDescription.setText(this._selectedItem == null ? "" : this._selectedItem.getStateDescription());
    }

    private void init()
    {
        // Centers using the size that pack set at the end of initComponents.
        this.setLocation(Utils.centerWindow(this.getSize()));
        this._treeMain.setShowsRootHandles(true);
        this._treeMain.setEditable(false);
        this._treeMain.setCellRenderer(new CTMainTreeRenderer());
        this._treeMain.addTreeSelectionListener(new TreeSelectionListener());
        // Must run before fillTree, because the selection that fillTree makes reaches the
        // listener, which uses _mdlMain.
        this.initTables();
        // getProperty falls back to DEFAULT_PROPERTIES, so a settings file without this key still
        // gives a value.
        if( PROPERTIES.getProperty(CONFIG_FILE).length() == 0 )
        {
            this._catalog = new sk.quadedex.catalog.object.CTCatalog();
        }
        else
        {
            // A catalog file that fails to load is replaced by an empty catalog without any
            // message.
            try
            {
                this._catalog = new sk.quadedex.catalog.object.CTCatalog(new File(PROPERTIES.getProperty(CONFIG_FILE)));
            }
            catch( Exception exc )
            {
                this._catalog = new sk.quadedex.catalog.object.CTCatalog();
            }
        }
        // The Create item entries are hidden in both menus; the toolbar button stays visible.
        this._mnuCreateItem.setVisible(false);
        this._mnuCreateItem2.setVisible(false);
        // The tree listener was registered above, so this first fill also fills the table and
        // details.
        this.fillTree();
        this.setControls();
    }

    private void initTables()
    {
        // The model receives this frame.
        this._mdlMain = new CTRecordTM(this);
        // With automatic column creation off, setModel builds no default columns; the columns come
        // only from CTRecordTM.columns below.
        this._tblMain.setAutoCreateColumnsFromModel(false);
        this._tblMain.setModel(this._mdlMain);
        this._tblMain.getTableHeader().setUpdateTableInRealTime(true);
        for( int index = 0; index < CTRecordTM.columns.length; index++ )
        {
            // The model index equals the array index, with the width, renderer and editor taken
            // from the same column entry.
            TableColumn column = new TableColumn(index, CTRecordTM.columns[index].width,
                    CTRecordTM.columns[index].renderer, CTRecordTM.columns[index].editor);
            this._tblMain.addColumn(column);
        }
        this._selMain = new DefaultListSelectionModel();
        // Single selection keeps getSelectedRow meaningful for editRecord, setGroup and
        // tblMainSelChange.
        this._selMain.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this._selMain.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged( ListSelectionEvent evt )
            {
                CTMain.this.tblMainSelChange(evt);
            }
        });
        this._tblMain.setSelectionModel(this._selMain);
        // Auto-resize is off, so the fixed widths set by changeMode hold and a wide table scrolls
        // sideways.
        this._tblMain.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Applies the starting mode, Visible, which hides columns 1 to 3.
        this.changeMode(null);
    }

    /**
     * Fills PROPERTIES from catalog.properties in the process's working directory, or from the
     * defaults when the file is missing, and sets User.FULL in both cases.
     */
    private static void readProperties()
    {
        try
        {
            File propertiesFile = new File("catalog.properties");
            if( propertiesFile.exists() )
            {
                // Loaded keys take precedence; keys missing from the file fall back to
                // DEFAULT_PROPERTIES.
                PROPERTIES = new Properties(DEFAULT_PROPERTIES);
                java.io.FileInputStream fis = new java.io.FileInputStream(propertiesFile);
                PROPERTIES.load(fis);
                fis.close();
                // The registration check on the stored email and license key decides User.FULL,
                // which actionCreateItem uses for the trial limit.
                User.FULL = User.checkRegistration(PROPERTIES.getProperty(EMAIL), PROPERTIES.getProperty(LICENSE_KEY));
            }
            else
            {
                // Without a settings file, PROPERTIES becomes the default object itself, not a
                // copy, so later setProperty calls change DEFAULT_PROPERTIES too. The defaults are
                // saved at once, which creates the file for the next start, and the install is
                // then reported through User.pingLink with the stored email.
                User.FULL = false;
                PROPERTIES = DEFAULT_PROPERTIES;
                saveProperties();
                User.pingLink("http://www.vendor.example/medialibrary_install.php?version=%VERSION%&email=%EMAIL%", PROPERTIES.getProperty(EMAIL));
            }
        }
        catch( Exception exc )
        {
            // Errors are shown with no parent window, since this runs during class loading before
            // any frame exists.
            ErrorUtils.error(exc, null);
        }
    }

    /**
     * Overwrites catalog.properties in the working directory with every key now in PROPERTIES;
     * failures are shown with no parent window.
     */
    public static void saveProperties()
    {
        try
        {
            java.io.FileOutputStream fos = new java.io.FileOutputStream("catalog.properties");
            PROPERTIES.store(fos, "Catalog properties");
            fos.close();
        }
        catch( Exception exc )
        {
            ErrorUtils.error(exc, null);
        }
    }

    public void setControls()
    {
        // Rebuilds the title from the bundle text on every call, so the version and file name are
        // never appended twice.
        String title = ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("TITLE");

        // Save is enabled only when the catalog has a file. Example: for a changed catalog in
        // music.ctl, the title reads the bundle title, a space, the version, " - music.ctl", then
        // " *".
        if( (this._catalog != null) && (this._catalog.getFile() != null) )
        {
            this._mnuSave.setEnabled(true);
            this._btnSave.setEnabled(true);
            title += " " + User.getVersion() + " - " + this._catalog.getFile().getName();
        }
        else
        {
            this._mnuSave.setEnabled(false);
            this._btnSave.setEnabled(false);
        }
        if( this._changed )
        {
            title += " *";
        }
        this.setTitle(title);

        // With an item selected, the counters come from the table model and edit and delete are
        // enabled; without one, the counters read zero and both commands are disabled. The print
        // and read entries are never changed here.
        if( this._selectedItem != null )
        {
            this._edtCount.setText("" + this._mdlMain.getCount());
            this._edtAllCount.setText("" + this._mdlMain.getAllCount());
            this._edtSize.setValue(this._mdlMain.getAllSize());
            this._mnuDeleteItem.setEnabled(true);
            this._mnuEditItem.setEnabled(true);
            this._mnuDeleteItem2.setEnabled(true);
            this._mnuEditItem2.setEnabled(true);
            this._btnDeleteItem.setEnabled(true);
            this._btnEditItem.setEnabled(true);
        }
        else
        {
            this._edtCount.setText("0");
            this._edtAllCount.setText("0");
            this._edtSize.setValue(0L);
            this._mnuDeleteItem.setEnabled(false);
            this._mnuEditItem.setEnabled(false);
            this._mnuDeleteItem2.setEnabled(false);
            this._mnuEditItem2.setEnabled(false);
            this._btnDeleteItem.setEnabled(false);
            this._btnEditItem.setEnabled(false);
        }
    }

    private void setGroup()
    {
        // Needs a selected row; the model applies the group change for that row.
        int rowIndex = this._tblMain.getSelectedRow();
        if( rowIndex != -1 )
        {
            this._mdlMain.setGroupForDir(rowIndex);
        }
    }

    /**
     * Enables Set group only in the all mode and only for a row with no filename but with a group.
     */
    private void tblMainSelChange( ListSelectionEvent evt )
    {
        int rowIndex = this._tblMain.getSelectedRow();
        // When the selection is cleared, the row index is -1 and Set group keeps its last enabled
        // state.
        if( rowIndex != -1 )
        {
            CTRecordTO record = this._mdlMain.getObject(rowIndex);
            if( this._radAll.isSelected() && record.getFilename() == null && record.getGroup() != null )
            {
                this._mnuSetGroup.setEnabled(true);
            }
            else
            {
                this._mnuSetGroup.setEnabled(false);
            }
        }
    }

    /**
     * Saves only when there are unsaved changes: to the current file when there is one, otherwise
     * through the Save As dialog. If that dialog is cancelled or the save fails, _changed stays
     * set and the caller carries on regardless.
     */
    private void trySaveCatalog()
    {
        if( this._changed )
        {
            if( (this._catalog != null) && (this._catalog.getFile() != null) )
            {
                this._mnuSaveActionPerformed(null);
            }
            else
            {
                this._mnuSaveAsActionPerformed(null);
            }
        }
    }

    /**
     * The catalog being edited; replaced by actionNew and actionOpen and shown by fillTree.
     */
    private sk.quadedex.catalog.object.CTCatalog _catalog = null;
    /**
     * Set by edits and deletions, cleared by a successful save or a fresh open; setControls shows
     * it as " *" in the title.
     */
    private boolean _changed = false;
    /**
     * Gates both popup menus in showTreePopup and showTablePopup.
     */
    private boolean _enabled = true;
    /**
     * Table model for the selected item's records; it also supplies the counts and total size
     * shown in the status bar.
     */
    private CTRecordTM _mdlMain = null;
    /**
     * The item picked in the tree, or null; the item commands and the details panel all read it.
     */
    private CTItem _selectedItem = null;
    private DefaultListSelectionModel _selMain = null;
    /**
     * The item count at which an unregistered user can no longer create items.
     */
    private static int MAX_TRIAL_RECORDS = 30;
    /**
     * The settings in use, assigned by readProperties during class loading and written back by
     * saveProperties.
     */
    private static Properties PROPERTIES = null;
    /**
     * One shared empty list shown in the table for tree nodes that hold no item.
     */
    private static final List<CTRecordTO> NULL_RECORDS = new LinkedList<CTRecordTO>();
    /**
     * Fallback values for every settings key, filled in by the static block below.
     */
    private static final Properties DEFAULT_PROPERTIES = new Properties();

    /**
     * Settings key for the path of the last catalog file opened or saved.
     */
    private static final String CONFIG_FILE = "catalog.file";
    /**
     * Settings keys for the folders the open and save dialogs start in; kept separately for each
     * dialog.
     */
    public static final String WORKING_DIR_OPEN = "working.dir.open";
    public static final String WORKING_DIR_SAVE = "working.dir.save";
    /**
     * Settings keys read outside this class; here they only receive defaults.
     */
    public static final String USE_PROXY = "proxySet";
    public static final String PROXY_HOST = "proxyHost";
    public static final String PROXY_PORT = "proxyPort";
    public static final String READ_CDDB = "readCDDB";
    /**
     * Settings key for the language code that the static block turns into the default locale.
     */
    public static final String LOCALE = "locale";
    /**
     * The email and license key that readProperties passes to the registration check.
     */
    public static final String EMAIL = "email";
    public static final String LICENSE_KEY = "licenseKey";
    /**
     * Language codes; EN is the default locale setting.
     */
    protected static final String SK = "sk";
    protected static final String EN = "en";

    private JButton _btnAbout;
    private JButton _btnCreateItem;
    private JButton _btnDeleteItem;
    private JButton _btnEditItem;
    private JButton _btnExport;
    private JButton _btnNew;
    private JButton _btnOpen;
    private JButton _btnPrintItem;
    private JButton _btnProperties;
    private JButton _btnReadItem;
    private JButton _btnSave;
    private JButton _btnSaveAs;
    private JButton _btnSearch;
    private JTextField _edtAllCount;
    private JTextField _edtCount;
    private JTextField _edtCreationDate;
    private JTextArea _edtDescription;
    private JTextField _edtLabel;
    private JFormattedTextField _edtSize;
    private JTextField _edtState;
    private JTextArea _edtStateDescription;
    private ButtonGroup _grpMode;
    private JMenuItem _mnuAbout;
    private JMenuItem _mnuCreateItem;
    private JMenuItem _mnuCreateItem2;
    private JMenu _mnuData;
    private JMenuItem _mnuDeleteItem;
    private JMenuItem _mnuDeleteItem2;
    private JMenuItem _mnuEditItem;
    private JMenuItem _mnuEditItem2;
    private JMenuItem _mnuEditRecord;
    private JMenuItem _mnuExport;
    private JMenu _mnuFile;
    private JMenu _mnuHelp;
    private JMenuBar _mnuMain;
    private JMenuItem _mnuNew;
    private JMenuItem _mnuOpen;
    private JMenuItem _mnuPrintItem;
    private JMenuItem _mnuPrintItem2;
    private JMenuItem _mnuProperties;
    private JMenuItem _mnuReadItem;
    private JMenuItem _mnuReadItem2;
    private JMenuItem _mnuSave;
    private JMenuItem _mnuSaveAs;
    private JMenuItem _mnuSearch;
    private JSeparator _mnuSeparator;
    private JMenuItem _mnuSetGroup;
    private JPopupMenu _mnuTable;
    private JPopupMenu _mnuTree;
    private JSplitPane _panMain;
    private JPanel _pnlDetails;
    private JPanel _pnlItemDetails;
    private JPanel _pnlMode;
    private JPanel _pnlStatus;
    private JPanel _pnlTable;
    private JRadioButton _radAll;
    private JRadioButton _radVisible;
    private JScrollPane _spnDescription;
    private JScrollPane _spnStateDescription;
    private JScrollPane _spnlTable;
    private JScrollPane _spnlTree;
    private JTable _tblMain;
    private JTree _treeMain;
    private JLabel _txtAllCount;
    private JLabel _txtCount;
    private JLabel _txtCreationDate;
    private JLabel _txtDescription;
    private JLabel _txtLabel;
    private JLabel _txtSize;
    private JLabel _txtState;
    private JLabel _txtStateDescription;
    private JPanel _pnlSpacerSearch;
    private JPanel _pnlSpacerAbout;
    private JPanel _pnlSpacerItems;
    private JToolBar _tlbMain;

    /**
     * Runs once when the class loads, after the static fields above are initialized, so
     * DEFAULT_PROPERTIES exists. It finishes before any CTMain is built, so init sees the loaded
     * settings and the bundle lookups use the chosen locale.
     */
    static
    {
        DEFAULT_PROPERTIES.setProperty(CONFIG_FILE, "");
        DEFAULT_PROPERTIES.setProperty(WORKING_DIR_OPEN, "");
        DEFAULT_PROPERTIES.setProperty(WORKING_DIR_SAVE, "");
        DEFAULT_PROPERTIES.setProperty(USE_PROXY, "false");
        DEFAULT_PROPERTIES.setProperty(PROXY_HOST, "");
        DEFAULT_PROPERTIES.setProperty(PROXY_PORT, "");
        DEFAULT_PROPERTIES.setProperty(READ_CDDB, "true");
        DEFAULT_PROPERTIES.setProperty(EMAIL, "");
        DEFAULT_PROPERTIES.setProperty(LICENSE_KEY, "");
        DEFAULT_PROPERTIES.setProperty(LOCALE, EN);

        // Needs the defaults above to be in place, since readProperties either chains to them or
        // uses them directly.
        readProperties();
        // set locale
        try
        {
            // Sets the default locale from the stored language code; if this throws, English is
            // used instead.
            Locale.setDefault(new Locale(PROPERTIES.getProperty(LOCALE)));
        }
        catch( Exception exc )
        {
            Locale.setDefault(Locale.ENGLISH);
        }
    }
}
