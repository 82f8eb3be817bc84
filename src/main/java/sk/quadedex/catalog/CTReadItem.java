package sk.quadedex.catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import sk.quadedex.catalog.filetreepanel.FileTreeNode;
import sk.quadedex.catalog.filetreepanel.FileTreePanel;
import sk.quadedex.catalog.filetreepanel.FileTreePanelEvent;
import sk.quadedex.catalog.filetreepanel.FileTreePanelListener;
import sk.quadedex.catalog.object.CTItem;
import sk.quadedex.catalog.reader.CDDBReader;
import sk.quadedex.common.utils.SwingWorker;
import sk.quadedex.common.utils.Utils;

/**
 * Dialog for reading new catalog item.
 */
public class CTReadItem extends JDialog {


    // private fields -------------------------------------------------

    /**
     * Reader used for getting information about CD from CDDB
     */
    private CDDBReader _CDDBReader = null;

    /**
     * Info about running action
     */
    private boolean _inProgress = false;

    /**
     * Reference to a parent.
     */
    private CTMain _parent = null;

    /**
     * Info about reading CD information from CDDB database
     */
    private boolean _readCDDB = false;
    // Gui components ---------------------------------------------
  private JButton _btnAdd;
  private JButton _btnCancel;
  private JCheckBox _chkReadCDDB;
  private JTextField _edtLabel;
  private JTextField _edtSelectedItem;
  private JPanel _pnlButtons;
  private FileTreePanel _pnlFileTree;
  private JPanel _pnlMain;
  private JProgressBar _prgStatus;
  private JLabel _txtLabel;
  private JLabel _txtSelectedItem;

    /**
     * Creates new form CTReadItem
     *
     * @param parent A parent component.
     */
    public CTReadItem(CTMain parent) {
        // Modal, so the parent window is blocked until this dialog is hidden and disposed.
        super(parent, true);
        _parent = parent;

        // read properties for reading CDDB info
        _readCDDB =
                _parent.getProperties().getProperty("readCDDB").equalsIgnoreCase(Boolean.TRUE.toString());
        // create CDDB reader
        if (_readCDDB) {
            // The reader is built up front only when the "readCDDB" property is "true" (case
            // ignored); otherwise addItem creates it when the user ticks the box.
            _CDDBReader =
                    new CDDBReader(_parent.getProperties().getProperty("proxySet"),
                            _parent.getProperties().getProperty("proxyHost"),
                            _parent.getProperties().getProperty("proxyPort"));
        }

        // initComponents must run before init: init uses the components it creates and centres the
        // dialog on the size that pack() sets.
        initComponents();
        // use frame decorations for the dialog
        this.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
        init();
    }

    /**
     * Reads information about new catalog item.
     */
    private void addItem() {
        // The controls are disabled here, in the event thread, before the worker starts.
        _inProgress = true;
        _prgStatus.setIndeterminate(true);
        disableControls();
        // add item in separate thread
        SwingWorker worker =
                new SwingWorker() {

                    // Filled by construct() and read by finished(); a null value there means the
                    // add succeeded.
                    Exception progressException = null;

                    @Override
                    public Object construct() {
                        try {
                            // get catalog item to add
                            File mainFile =
                                    _pnlFileTree.getSelectedFile();
                            CTItem item =
                                    new CTItem(mainFile, _pnlFileTree.getCheckedFiles(),
                                    _edtLabel.getText());
                            // The CDDB lookup runs only when the box is ticked, the main file is a
                            // tree root, and the item is audio that has no CDDB data yet.
                            if ((_chkReadCDDB.isSelected()) && (FileTreeNode.isRoot(mainFile))
                                    && (item.isAudioWithoutCDDB())) {
                                // reader is missing when CDDB reading was switched on only in this dialog
                                if (_CDDBReader == null) {
                                    // Built here when the property was off at construction but the
                                    // box was ticked. The reader is kept in the field, so later
                                    // adds reuse it.
                                    _CDDBReader =
                                            new CDDBReader(_parent.getProperties().getProperty("proxySet"),
                                                    _parent.getProperties().getProperty("proxyHost"),
                                                    _parent.getProperties().getProperty("proxyPort"));
                                }
                                _CDDBReader.fillCDDBInfo(item);
                            }
                            return item;
                        } catch (Exception exc) {
                            // Any failure is kept rather than thrown, so finished() can report it
                            // and leave the dialog open.
                            progressException = exc;
                        }

                        return null;
                    }

                    /**
                     * Runs after finishing background calculation.
                     */
                    @Override
                    public void finished() {
                        _prgStatus.setIndeterminate(false);
                        _inProgress = false;
                        if (progressException != null) {
                            // On failure, Add is enabled again if both fields still hold text, so
                            // the user can retry without reselecting.
                            setControls();
                            Utils.processError(progressException, getThis());
                        } else {
                            // add item to catalog, here in the event thread that shows the tree;
                            // the dialog closes only after a successful add.
                            _parent.getCatalog().addItem((CTItem) get());
                            _parent.fillTree();
                            _parent.markChangedFlag();
                            setVisible(false);
                            dispose();
                        }
                    }
                }; // worker

        // start adding
        worker.start();
    } // addItem()

    /**
     * Disables controls when action is running.
     */
    private void disableControls() {
        // Add and Cancel are disabled and the window does not close, so the same item cannot be
        // queued twice and the dialog is not closed as cancelled while the item is still added.
        _btnCancel.setEnabled(false);
        _btnAdd.setEnabled(false);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    } // disableControls()

    /**
     * Return reference to this form for using in inner classes.
     *
     * @return This form.
     */
    private CTReadItem getThis() {
        // Inside the anonymous worker, "this" is the worker, so the error dialog needs this form
        // as its owner.
        return this;
    }

    /**
     * Initializes components in panel.
     */
    private void init() {
        // Uses the size pack() set in initComponents; calling it before pack() would centre a
        // zero-sized window.
        setLocation(Utils.centerWindow(this.getSize()));
        // add selection listener to tree panel
        _pnlFileTree.addPanelListener(new FileTreePanelListener() {

            /**
             * Copies the selection to the edit fields.
             *
             * @param evt An event generated by tree panel.
             */
            @Override
            public void onSelectChange(FileTreePanelEvent evt) {
                // Clearing the selection empties both fields, which disables Add through
                // setControls.
                if (evt.getSelectedFile() != null) {
                    _edtSelectedItem.setText(evt.getSelectedFile().getAbsolutePath());
                } else {
                    _edtSelectedItem.setText("");
                }
                if (evt.getSelectedLabel() != null) {
                    _edtLabel.setText(evt.getSelectedLabel());
                } else {
                    _edtLabel.setText("");
                }
                setControls();
            }
        });
        // The checkbox starts from the stored property, but the user can change it for this dialog
        // only.
        _chkReadCDDB.setSelected(_readCDDB);
        setControls();
    } // init()

    /**
     * Sets components in panel to right status.
     */
    private void setControls() {
        // While an add runs, a selection change leaves Add and Cancel disabled.
        _btnCancel.setEnabled(!_inProgress);
        setDefaultCloseOperation(_inProgress ? DO_NOTHING_ON_CLOSE : DISPOSE_ON_CLOSE);
        // Add needs both a selected path and a non-empty label.
        if (!_inProgress && (_edtSelectedItem.getText().length() > 0) && (_edtLabel.getText().length() > 0)) {
            _btnAdd.setEnabled(true);
        } else {
            _btnAdd.setEnabled(false);
        }
    } // setControls()

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
      _pnlMain = new JPanel();
      _pnlFileTree = new FileTreePanel();
      _txtSelectedItem = new JLabel();
      _edtSelectedItem = new JTextField();
      _txtLabel = new JLabel();
      _edtLabel = new JTextField();
      _chkReadCDDB = new JCheckBox();
      _prgStatus = new JProgressBar();
      _pnlButtons = new JPanel();
      _btnAdd = new JButton();
      _btnCancel = new JButton();

      // Closing the window frees it, just as the Cancel button does.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setTitle(ResourceBundle.getBundle("sk/quadedex/catalog/CTReadItem").getString("TITLE")); // NOI18N

      _pnlMain.setLayout(new GridBagLayout());

      // pack() uses this preferred size, so this sets the dialog's starting size.
      _pnlMain.setPreferredSize(new Dimension(600, 500));
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      // The file tree spans both columns and takes all extra space in both directions, so it grows
      // when the dialog is resized.
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      _pnlMain.add(_pnlFileTree, gridBagConstraints);

      _txtSelectedItem.setHorizontalAlignment(SwingConstants.TRAILING);
      _txtSelectedItem.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTReadItem").getString("txtSelectedItem")); // NOI18N
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(2, 5, 2, 2);
      _pnlMain.add(_txtSelectedItem, gridBagConstraints);

      // Read-only; its text comes only from the tree selection listener.
      _edtSelectedItem.setEditable(false);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      // Only the right-hand column takes extra width, so the labels on the left keep their
      // preferred width.
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(2, 2, 2, 5);
      _pnlMain.add(_edtSelectedItem, gridBagConstraints);

      _txtLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      _txtLabel.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTReadItem").getString("txtLabel")); // NOI18N
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(2, 5, 2, 2);
      _pnlMain.add(_txtLabel, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(2, 2, 2, 5);
      _pnlMain.add(_edtLabel, gridBagConstraints);

      _chkReadCDDB.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTReadItem").getString("chkReadCDDB")); // NOI18N
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(2, 5, 2, 5);
      _pnlMain.add(_chkReadCDDB, gridBagConstraints);

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(2, 5, 5, 5);
      _pnlMain.add(_prgStatus, gridBagConstraints);

      getContentPane().add(_pnlMain, BorderLayout.CENTER);

      _btnAdd.setIcon(new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/ok.gif"))); // NOI18N
      _btnAdd.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTReadItem").getString("btnAdd")); // NOI18N
      _btnAdd.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          _btnAddActionPerformed(evt);
        }
      });
      _pnlButtons.add(_btnAdd);

      _btnCancel.setIcon(new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/cancel.gif"))); // NOI18N
      _btnCancel.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTReadItem").getString("btnCancel")); // NOI18N
      _btnCancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          _btnCancelActionPerformed(evt);
        }
      });
      _pnlButtons.add(_btnCancel);

      getContentPane().add(_pnlButtons, BorderLayout.SOUTH);

      // Sizes the dialog from the preferred sizes above; init() relies on this size to centre it.
      pack();
    }

    private void _btnCancelActionPerformed(ActionEvent evt) {
      setVisible(false);
    dispose();
    }

    private void _btnAddActionPerformed(ActionEvent evt) {
      addItem();
    }
}
