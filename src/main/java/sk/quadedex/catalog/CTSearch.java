/*
 * Provides a modal dialog that searches the catalog of the owning CTMain window and lists the
 * matching records in a sortable table. The user chooses either a group search (a CTGroup from the
 * combo) or a text search (text, case flag and which of name, path and description to look in),
 * limited to visible or all records. Pressing search disables the form, runs the catalog query on
 * a worker, then fills the table model, writes the hit count and re-enables the form through
 * setControls. setControls decides which inputs are active from the chosen search type, and init,
 * both search-type radio buttons and the worker's completion all call it. Moving the mouse over a
 * row shows that record's description as a tooltip.
 */
package sk.quadedex.catalog;

import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import sk.quadedex.catalog.object.CTGroup;
import sk.quadedex.catalog.table.CTRecordTO;
import sk.quadedex.catalog.table.CTSearchTM;
import sk.quadedex.common.table.TableSorter;
import sk.quadedex.common.utils.SwingWorker;
import sk.quadedex.common.utils.Utils;

/**
 * Modal search dialog owned by a CTMain; the catalog it queries is reached through that parent on
 * every search.
 */
public class CTSearch extends javax.swing.JDialog {

    /**
     * Constructor
     */
    public CTSearch(CTMain parent) {
        // Passing true makes the dialog modal, so the parent window is blocked while it is shown.
        super(parent, true);
        
        // Kept for the catalog lookups in searchAction, which go through _parent.getCatalog() each
        // time.
        _parent = parent;
        
        initComponents();
        
        // initComponents must run first: init fills _cmbType and initTables wires _tblMain, and
        // both controls are created there.
        init();
    }
    
    /**
     * Turns off the buttons, radio buttons, checkboxes, combo and text field while a search runs;
     * setControls is the counterpart that turns them back on according to the chosen search type.
     */
    private void disableControls() {
        _btnSearch.setEnabled(false);
        _btnCancel.setEnabled(false);
        
        _radType.setEnabled(false);
        _radText.setEnabled(false);
        
        _radAll.setEnabled(false);
        _radVisible.setEnabled(false);
        
        _cmbType.setEnabled(false);
        
        _edtSearch.setEnabled(false);
        
        _colDescription.setEnabled(false);
        _colName.setEnabled(false);
        _colPath.setEnabled(false);
        _chkNoCase.setEnabled(false);
    }
    
    /**
     * Gives the anonymous worker in searchAction a reference to the dialog, since a bare this
     * there means the worker; the dialog is passed as owner when an error is reported.
     */
    private CTSearch getThis() {
        return this;
    }
    
    /** Initialization of screen and controls.
     *
     */
    private void init() {
        // Relies on the size already set by pack() at the end of initComponents, so the centering
        // uses the real dialog size.
        this.setLocation(Utils.centerWindow(this.getSize()));
        
        // Offers every CTGroup constant, in declaration order, as a choice for the group search;
        // searchAction casts the selected item back to CTGroup.
        for (CTGroup group : CTGroup.values()) {
            _cmbType.addItem(group);
        }

        initTables();

        // Runs last so the enabled state matches the default selection, where _radType is selected
        // and the combo is the only active search input.
        setControls();
    }
    
    /** Table initialization
     * 
     */
    private void initTables() {
        // Table definition
        _mdlMain = new CTSearchTM();
        
        // The sorter wraps the model and the table shows the sorter, so table row indexes may
        // differ from model row indexes once a header is clicked; showTableTooltip converts them
        // with getRowInModel.
        _srtMain = new TableSorter(_mdlMain);
	_srtMain.addMouseListenerToHeaderInTable(_tblMain);

	// Columns are built by hand below, so automatic creation is switched off before setModel;
	// otherwise setModel would rebuild default columns from the model.
	_tblMain.setAutoCreateColumnsFromModel(false);
	_tblMain.setModel(_srtMain);
	_tblMain.getTableHeader().setUpdateTableInRealTime(true);

	// Column k takes its width, renderer and editor from entry k of CTSearchTM.columns and is
	// bound to model column k, so the array order must match the model's column order.
	for (int k = 0; k < CTSearchTM.columns.length; k++)
	{
	    TableCellRenderer renderer = CTSearchTM.columns[k].renderer;
	    TableCellEditor editor = CTSearchTM.columns[k].editor;
	    TableColumn column = new TableColumn(k, CTSearchTM.columns[k].width, renderer, editor);
	    _tblMain.addColumn( column );
	}

        _selMain = new DefaultListSelectionModel();
        // At most one result row can be selected at a time.
        _selMain.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
        _tblMain.setSelectionModel(_selMain);
	// With auto-resize off the columns keep the widths from CTSearchTM.columns, and the scroll
	// pane scrolls sideways when they are wider than the view.
	_tblMain.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }
    
    /**
     * Starts one background search and shows its matches; the progress bar turns indeterminate and
     * the count is reset to 0 until finished() writes the real row count.
     */
    private void searchAction() {
        // All controls are disabled for the whole search, here in the event thread before the
        // worker starts, so the search parameters cannot change and no second search can start.
        _inProgress = true;
        _prgStatus.setIndeterminate(true);
        disableControls();
        _edtCount.setText("0");

        SwingWorker worker = new SwingWorker() {
            
            // Set by construct() on the worker side and read by finished(); null means the search
            // ended without an exception.
            Exception progressException = null;
            
            // Only the search runs here; finished() shows its result in the event thread. Any
            // exception is held and reported in finished() instead of being thrown.
            public Object construct() {
                try {
                    // A text search passes the visible-only flag, the search text, the _chkNoCase
                    // flag and the path, name and description flags, in that order; a group search
                    // passes only the visible-only flag and the chosen CTGroup.
                    if (_radText.isSelected()) {
                        return _parent.getCatalog().searchText(_radVisible.isSelected(), _edtSearch.getText(), _chkNoCase.isSelected(), _colPath.isSelected(), _colName.isSelected(), _colDescription.isSelected());
                    } else {
                        // The cast is needed because the raw JComboBox returns Object; init adds
                        // nothing but CTGroup values to it.
                        return _parent.getCatalog().searchGroup(_radVisible.isSelected(), ((CTGroup) _cmbType.getSelectedItem()));
                    }
                } catch (Exception exc) {
                    // Kept for reporting in finished()
                    progressException = exc;
                }

                // A null result, here or returned by the catalog, makes finished() skip filling
                // the table, so the rows of any earlier search stay in place.
                return null;
            }

            public void finished() {
                // Stops the progress animation before the table is touched.
                _prgStatus.setIndeterminate(false);
 
                _inProgress = false;

                // get() returns the value produced by construct(); only a non-null list replaces
                // the table rows. Example: a list of 3 records fills 3 rows and the count field
                // then shows 3.
                if (get() != null) {
                    _mdlMain.fillTable((List<CTRecordTO>) get());
                    // The count is read back from the model after filling, so it reflects what the
                    // table actually holds.
                    _edtCount.setText(""+_mdlMain.getRowCount());
                }
                
                // Re-enables the form according to the current search type, undoing
                // disableControls.
                setControls();
                
                // Reported last, with the dialog as owner, so the form is already usable again
                // when the error message appears.
                if (progressException != null)
                {
                    Utils.processError(progressException, getThis());
                }
            }
        };

        // Launches the worker; searchAction then returns, and the result reaches the table only
        // through finished().
        worker.start();
    }
    
    /**
     * Both buttons and all four radio buttons are enabled every time; the rest depends on the
     * search type: group search enables only the combo, text search enables the text field, the
     * three column checkboxes and _chkNoCase and disables the combo.
     */
    private void setControls() {
        _btnSearch.setEnabled(true);
        _btnCancel.setEnabled(true);
        
        _radType.setEnabled(true);
        _radText.setEnabled(true);
        
        _radAll.setEnabled(true);
        _radVisible.setEnabled(true);
        
        if (_radType.isSelected()) {
            _cmbType.setEnabled(true);
            
            _edtSearch.setEnabled(false);
            
            _colDescription.setEnabled(false);
            _colName.setEnabled(false);
            _colPath.setEnabled(false);
            
            _chkNoCase.setEnabled(false);
        } else {
            _cmbType.setEnabled(false);
            
            _edtSearch.setEnabled(true);
            
            _colDescription.setEnabled(true);
            _colName.setEnabled(true);
            _colPath.setEnabled(true);
            
            _chkNoCase.setEnabled(true);
        }
    }
    
    /** Search is in progress.
     * 
     */
    private boolean _inProgress = false;
    
    /** Table definition
     * 
     */
    private CTSearchTM _mdlMain = null;
    
    /** Parent window.
     * 
     */
    private CTMain _parent = null;
    
    /** Selection handle.
     * 
     */
    private DefaultListSelectionModel _selMain = null;
    
    /** Sorter for main table.
     * 
     */
    private TableSorter _srtMain = null;
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Every control is created before any is configured, because later steps link them to each
        // other, such as adding radio buttons to groups and panels.
        _grpFilter = new javax.swing.ButtonGroup();
        _grpSearchType = new javax.swing.ButtonGroup();
        _pnlMain = new javax.swing.JSplitPane();
        _pnlForm = new javax.swing.JPanel();
        _pnlVisibility = new javax.swing.JPanel();
        _radVisible = new javax.swing.JRadioButton();
        _radAll = new javax.swing.JRadioButton();
        _btnSearch = new javax.swing.JButton();
        _pnlType = new javax.swing.JPanel();
        _txtType = new javax.swing.JLabel();
        _cmbType = new javax.swing.JComboBox();
        _pnlText = new javax.swing.JPanel();
        _pnlColumns = new javax.swing.JPanel();
        _colName = new javax.swing.JCheckBox();
        _colPath = new javax.swing.JCheckBox();
        _colDescription = new javax.swing.JCheckBox();
        _txtSearch = new javax.swing.JLabel();
        _edtSearch = new javax.swing.JTextField();
        _chkNoCase = new javax.swing.JCheckBox();
        _radType = new javax.swing.JRadioButton();
        _radText = new javax.swing.JRadioButton();
        _pnlTable = new javax.swing.JPanel();
        _panTable = new javax.swing.JScrollPane();
        _tblMain = new javax.swing.JTable();
        _pnlStatus = new javax.swing.JPanel();
        _prgStatus = new javax.swing.JProgressBar();
        _txtCount = new javax.swing.JLabel();
        _edtCount = new javax.swing.JTextField();
        _pnlButtons = new javax.swing.JPanel();
        _btnCancel = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog, the same end state as the cancel
        // button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // All visible texts come from the CTSearch resource bundle; a missing key makes getString
        // throw MissingResourceException while the dialog is being built.
        setTitle(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("TITLE"));
        // In a vertical split the left component is the top one, so the form sits above the
        // results, with the divider 320 pixels from the top.
        _pnlMain.setDividerLocation(320);
        _pnlMain.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        _pnlMain.setPreferredSize(new java.awt.Dimension(700, 700));
        _pnlForm.setLayout(new java.awt.GridBagLayout());

        _pnlVisibility.setLayout(new java.awt.GridLayout(1, 0));

        _pnlVisibility.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // _radVisible and _radAll share _grpFilter, so exactly one of them is selected;
        // _radVisible starts selected, and searchAction passes _radVisible.isSelected() as the
        // visible-only flag.
        _grpFilter.add(_radVisible);
        _radVisible.setSelected(true);
        _radVisible.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("radVisible"));
        _pnlVisibility.add(_radVisible);

        _grpFilter.add(_radAll);
        _radAll.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("radAll"));
        _pnlVisibility.add(_radAll);

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 2, 5);
        _pnlForm.add(_pnlVisibility, gridBagConstraints1);

        _btnSearch.setIcon(new javax.swing.ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/search.png")));
        _btnSearch.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("btnSearch"));
        _btnSearch.setSelected(true);
        _btnSearch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                _btnSearchActionPerformed(evt);
            }
        });

        // Form layout: the visibility panel takes the first row, then _radType at row 1, _pnlType
        // at 2, _radText at 3, _pnlText at 4 and the search button at row 6.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        _pnlForm.add(_btnSearch, gridBagConstraints1);

        _pnlType.setLayout(new java.awt.GridBagLayout());

        _pnlType.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        _txtType.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("txtType"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 2);
        _pnlType.add(_txtType, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(5, 2, 5, 5);
        _pnlType.add(_cmbType, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(2, 5, 2, 5);
        _pnlForm.add(_pnlType, gridBagConstraints1);

        _pnlText.setLayout(new java.awt.GridBagLayout());

        _pnlText.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        _pnlColumns.setBorder(javax.swing.BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("pnlColumns")));
        // Name and path start checked and description unchecked; searchAction passes these three
        // states straight to the text search.
        _colName.setSelected(true);
        _colName.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("colName"));
        _pnlColumns.add(_colName);

        _colPath.setSelected(true);
        _colPath.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("colPath"));
        _pnlColumns.add(_colPath);

        _colDescription.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("colDescription"));
        _pnlColumns.add(_colDescription);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 2, 5);
        _pnlText.add(_pnlColumns, gridBagConstraints1);

        _txtSearch.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("txtSearch"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(2, 5, 2, 2);
        _pnlText.add(_txtSearch, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(2, 2, 2, 5);
        _pnlText.add(_edtSearch, gridBagConstraints1);

        // _chkNoCase starts checked, and its state is passed to the text search.
        _chkNoCase.setSelected(true);
        _chkNoCase.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("chkNoCase"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(2, 5, 5, 5);
        _pnlText.add(_chkNoCase, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(2, 5, 2, 5);
        _pnlForm.add(_pnlText, gridBagConstraints1);

        // _radType and _radText share _grpSearchType; _radType starts selected, so the dialog
        // opens in group-search mode.
        _grpSearchType.add(_radType);
        _radType.setSelected(true);
        _radType.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("radType"));
        // Each search-type radio only reruns setControls, which switches the set of enabled
        // inputs.
        _radType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                _radTypeActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(2, 5, 2, 5);
        _pnlForm.add(_radType, gridBagConstraints1);

        _grpSearchType.add(_radText);
        _radText.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("radText"));
        _radText.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                _radTextActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(2, 5, 2, 5);
        _pnlForm.add(_radText, gridBagConstraints1);

        _pnlMain.setLeftComponent(_pnlForm);

        _pnlTable.setLayout(new java.awt.GridBagLayout());

        // The tooltip text is reset on every mouse move over the table, so it follows the row
        // under the cursor.
        _tblMain.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                showTableTooltip(evt);
            }
        });

        _panTable.setViewportView(_tblMain);

        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.weighty = 1.0;
        gridBagConstraints2.insets = new java.awt.Insets(5, 5, 2, 5);
        _pnlTable.add(_panTable, gridBagConstraints2);

        _pnlStatus.setLayout(new java.awt.GridBagLayout());

        _pnlStatus.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new java.awt.Insets(2, 5, 2, 2);
        _pnlStatus.add(_prgStatus, gridBagConstraints2);

        _txtCount.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("txtCount"));
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.insets = new java.awt.Insets(5, 2, 5, 2);
        _pnlStatus.add(_txtCount, gridBagConstraints2);

        // Read-only, right-aligned hit counter starting at 0; searchAction and finished() are the
        // only writers after construction.
        _edtCount.setEditable(false);
        _edtCount.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        _edtCount.setText("0");
        _edtCount.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.insets = new java.awt.Insets(5, 2, 5, 5);
        _pnlStatus.add(_edtCount, gridBagConstraints2);

        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.insets = new java.awt.Insets(4, 5, 5, 5);
        _pnlTable.add(_pnlStatus, gridBagConstraints2);

        // The results table and status bar form the bottom half of the split.
        _pnlMain.setRightComponent(_pnlTable);

        getContentPane().add(_pnlMain, java.awt.BorderLayout.CENTER);

        _btnCancel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/button_cancel.png")));
        _btnCancel.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSearch").getString("btnCancel"));
        _btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                _btnCancelActionPerformed(evt);
            }
        });

        _pnlButtons.add(_btnCancel);

        // Only the cancel button sits in the bottom bar; the search button is part of the form.
        getContentPane().add(_pnlButtons, java.awt.BorderLayout.SOUTH);

        // Sizes the dialog from the split pane's preferred 700 by 700 plus the button bar; init
        // then centers the window using this size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Maps the table row under the cursor to its model row through the sorter, then shows that
     * record's description, or an empty tooltip when the description is null or empty.
     */
    private void showTableTooltip(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_showTableTooltip
        int row = _srtMain.getRowInModel(_tblMain.rowAtPoint(evt.getPoint()));
        
        String description = _mdlMain.getObject(row).getDescription();
        
        if (description != null && description.length() > 0) {
            _tblMain.setToolTipText(description);
        } else {
            // An empty text replaces the previous row's description, so it does not linger over a
            // row that has none.
            _tblMain.setToolTipText("");
        }
    }//GEN-LAST:event_showTableTooltip

    /**
     * Hides the dialog and releases its window resources; the frame's close button reaches the
     * same state through DISPOSE_ON_CLOSE.
     */
    private void _btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        this.setVisible(false);
        this.dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    /**
     * The search button is the only control in this dialog that starts a search.
     */
    private void _btnSearchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSearchActionPerformed
        searchAction();
    }//GEN-LAST:event_btnSearchActionPerformed

    /**
     * Both search-type radios react the same way, by recomputing the enabled inputs.
     */
    private void _radTextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radTextActionPerformed
        setControls();
    }//GEN-LAST:event_radTextActionPerformed

    private void _radTypeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_radTypeActionPerformed
        setControls();
    }//GEN-LAST:event_radTypeActionPerformed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton _btnCancel;
    private javax.swing.JButton _btnSearch;
    private javax.swing.JCheckBox _chkNoCase;
    /**
     * Raw JComboBox holding only the CTGroup values added in init.
     */
    private javax.swing.JComboBox _cmbType;
    private javax.swing.JCheckBox _colDescription;
    private javax.swing.JCheckBox _colName;
    private javax.swing.JCheckBox _colPath;
    private javax.swing.JTextField _edtCount;
    private javax.swing.JTextField _edtSearch;
    private javax.swing.ButtonGroup _grpFilter;
    private javax.swing.ButtonGroup _grpSearchType;
    private javax.swing.JScrollPane _panTable;
    private javax.swing.JPanel _pnlButtons;
    private javax.swing.JPanel _pnlColumns;
    private javax.swing.JPanel _pnlForm;
    private javax.swing.JSplitPane _pnlMain;
    private javax.swing.JPanel _pnlStatus;
    private javax.swing.JPanel _pnlTable;
    private javax.swing.JPanel _pnlText;
    private javax.swing.JPanel _pnlType;
    private javax.swing.JPanel _pnlVisibility;
    private javax.swing.JProgressBar _prgStatus;
    private javax.swing.JRadioButton _radAll;
    private javax.swing.JRadioButton _radText;
    private javax.swing.JRadioButton _radType;
    private javax.swing.JRadioButton _radVisible;
    /**
     * Shows _srtMain rather than _mdlMain, so row indexes taken from it must go through _srtMain
     * before being used with _mdlMain.
     */
    private javax.swing.JTable _tblMain;
    private javax.swing.JLabel _txtCount;
    private javax.swing.JLabel _txtSearch;
    private javax.swing.JLabel _txtType;
    // End of variables declaration//GEN-END:variables
    
}
