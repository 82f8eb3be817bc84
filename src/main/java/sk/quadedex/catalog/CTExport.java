/*
 * Shows catalog entries in a sortable table and exports them to a file the user picks. The
 * constructor builds the widgets, wraps a CTExportTM model in a TableSorter, fills the table from
 * the parent's catalog in the current show mode, then enables the controls. The three radio
 * buttons change the show mode and refill the table. Export asks for a target file and passes the
 * model rows, the sorter's index order, the two column checkboxes and a mode flag to
 * CTCatalog.exportToExcel inside a SwingWorker; controls stay disabled until the worker's finished
 * step re-enables them and reports any exception.
 */
package sk.quadedex.catalog;

import java.io.File;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import sk.quadedex.catalog.table.CTExportTM;
import sk.quadedex.common.table.TableSorter;
import sk.quadedex.common.utils.SwingWorker;
import sk.quadedex.common.utils.Utils;

public class CTExport extends javax.swing.JDialog 
{
  	/**
  	 * Set to true just before the worker starts and back to false in the worker's finished step.
  	 */
  	private boolean _inProgress = false;
    
    /**
     * Created in initTables, so it stays null until init runs; fillTable, the tooltip handler and
     * the export all read it.
     */
    private CTExportTM _mdlMain = null;
    /**
     * Starts as MODE_MOVIES to match _radVisibleMovies, which initComponents selects by default;
     * changeMode replaces it.
     */
    private CTExportTM.ShowMode _mode = CTExportTM.ShowMode.MODE_MOVIES;
    
    /** Creates new form CTExport */
    public CTExport(CTMain parent) 
    {
        // The dialog is modal. initComponents must come before init because init uses the table,
        // buttons and text fields that initComponents creates, and fillTable reads the catalog
        // through _parent.
        super(parent,true);
        _parent = parent;
        initComponents();
        init();
    }
    
  	/**
  	 * Locks the buttons and both column checkboxes so nothing can change while an export runs;
  	 * setControls undoes exactly these four calls.
  	 */
  	private void disableControls()
  	{
    		_btnExport.setEnabled(false);
            _btnCancel.setEnabled(false);
            _colLength.setEnabled(false);
            _colDate.setEnabled(false);
  	}	

    /**
     * Reloads the model from the parent's catalog for the current mode and sorts it by the first
     * column. It then shows two counts: the rows now in the model, and the model's total row
     * count.
     */
    private void fillTable()
    {
        _mdlMain.fillTable(_parent.getCatalog(),_mode);
        
        _srtMain.sortByColumn(0);
        
        _edtCount.setText(""+_mdlMain.getRowCount());
        _edtAllCount.setText(""+_mdlMain.getAllRowCount());
    }
    
    private void init()
    {
        // Centers using the size that pack() in initComponents has already set.
        this.setLocation(Utils.centerWindow(this.getSize()));
        // Must run before fillTable, because it creates _mdlMain and _srtMain.
        initTables();
        
        fillTable();
        
        setControls();
    }

    /**
     * Builds the chain model, then sorter, then table, so the table shows the sorter's order and
     * clicks on the header re-sort it.
     */
    private void initTables()
    {
      	_mdlMain = new CTExportTM();

      	_srtMain = new TableSorter(_mdlMain);
      	_srtMain.addMouseListenerToHeaderInTable(_tblMain);

      	// Turning this off stops setModel from generating default columns, so only the columns
      	// added by the loop below appear.
      	_tblMain.setAutoCreateColumnsFromModel(false);

      	_tblMain.setModel(_srtMain);
      	_tblMain.getTableHeader().setUpdateTableInRealTime(true);

      	// Each column takes its model index, width, renderer and editor from the matching entry in
      	// CTExportTM.columns, so column idx shows model column idx.
      	for (int idx=0;idx<CTExportTM.columns.length;idx++)
      	{
      		TableColumn col = new TableColumn(idx,CTExportTM.columns[idx].width,CTExportTM.columns[idx].renderer,CTExportTM.columns[idx].editor);
      		this._tblMain.addColumn(col);
      	}

      	// Only one row can be selected at a time.
      	_selMain = new DefaultListSelectionModel();
      	_selMain.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      	_tblMain.setSelectionModel(_selMain);

        // Columns keep the widths given above, and the scroll pane scrolls sideways when they are
        // wider than the view.
        _tblMain.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }
    
    /**
     * Re-enables the four controls that disableControls turns off.
     */
    private void setControls()
    {
        _btnExport.setEnabled(true);
        _btnCancel.setEnabled(true);
        _colLength.setEnabled(true);
        _colDate.setEnabled(true);
    }

  /** This method is called from within the constructor to
   * initialize the form.
   */
    private void initComponents() {//GEN-BEGIN:initComponents
        _grpMode = new javax.swing.ButtonGroup();
        _pnlMain = new javax.swing.JPanel();
        _pnlTableMode = new javax.swing.JPanel();
        _radVisibleMovies = new javax.swing.JRadioButton();
        _radVisible = new javax.swing.JRadioButton();
        _radAll = new javax.swing.JRadioButton();
        _pnlTable = new javax.swing.JScrollPane();
        _tblMain = new javax.swing.JTable();
        _pnlColumns = new javax.swing.JPanel();
        _colLength = new javax.swing.JCheckBox();
        _colDate = new javax.swing.JCheckBox();
        _pnlStatus = new javax.swing.JPanel();
        _prgStatus = new javax.swing.JProgressBar();
        _txtCount = new javax.swing.JLabel();
        _edtCount = new javax.swing.JTextField();
        _txtAllCount = new javax.swing.JLabel();
        _edtAllCount = new javax.swing.JTextField();
        _pnlButtons = new javax.swing.JPanel();
        _btnExport = new javax.swing.JButton();
        _btnCancel = new javax.swing.JButton();

        // Closing the window disposes the dialog, as the Cancel button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTExport").getString("TITLE"));
        _pnlMain.setLayout(new java.awt.GridBagLayout());

        // This preferred size is what pack() uses to size the dialog.
        _pnlMain.setPreferredSize(new java.awt.Dimension(800, 600));
        _pnlTableMode.setBorder(javax.swing.BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTExport").getString("_pnlTableMode")));
        // All three radio buttons share _grpMode, so exactly one is selected, and each one calls
        // changeMode.
        _grpMode.add(_radVisibleMovies);
        _radVisibleMovies.setSelected(true);
        _radVisibleMovies.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTExport").getString("radVisibleMovies"));
        _radVisibleMovies.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeMode(evt);
            }
        });

        _pnlTableMode.add(_radVisibleMovies);

        _grpMode.add(_radVisible);
        _radVisible.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTExport").getString("radVisible"));
        _radVisible.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeMode(evt);
            }
        });

        _pnlTableMode.add(_radVisible);

        _grpMode.add(_radAll);
        _radAll.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTExport").getString("radAll"));
        _radAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeMode(evt);
            }
        });

        _pnlTableMode.add(_radAll);

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 2, 5);
        _pnlMain.add(_pnlTableMode, gridBagConstraints1);

        // The tooltip is recomputed on every mouse move, so it follows the row under the cursor.
        _tblMain.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                showTableTooltip(evt);
            }
        });

        _pnlTable.setViewportView(_tblMain);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(2, 5, 2, 5);
        _pnlMain.add(_pnlTable, gridBagConstraints1);

        _pnlColumns.setBorder(javax.swing.BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTExport").getString("pnlColumns")));
        _colLength.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTExport").getString("colLength"));
        _pnlColumns.add(_colLength);

        _colDate.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTExport").getString("colDate"));
        _pnlColumns.add(_colDate);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(2, 5, 2, 5);
        _pnlMain.add(_pnlColumns, gridBagConstraints1);

        _pnlStatus.setLayout(new java.awt.GridBagLayout());

        _pnlStatus.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(2, 5, 2, 5);
        _pnlStatus.add(_prgStatus, gridBagConstraints1);

        _txtCount.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTExport").getString("txtCount"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(5, 2, 5, 2);
        _pnlStatus.add(_txtCount, gridBagConstraints1);

        _edtCount.setEditable(false);
        _edtCount.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        _edtCount.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(5, 2, 5, 2);
        _pnlStatus.add(_edtCount, gridBagConstraints1);

        _txtAllCount.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTExport").getString("txtAllCount"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(5, 2, 5, 2);
        _pnlStatus.add(_txtAllCount, gridBagConstraints1);

        _edtAllCount.setEditable(false);
        _edtAllCount.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        _edtAllCount.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(5, 2, 5, 5);
        _pnlStatus.add(_edtAllCount, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(4, 5, 5, 5);
        _pnlMain.add(_pnlStatus, gridBagConstraints1);

        getContentPane().add(_pnlMain, java.awt.BorderLayout.CENTER);

        // Button icons are loaded as classpath resources.
        _btnExport.setIcon(new javax.swing.ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/msexcel_xls.png")));
        _btnExport.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTExport").getString("btnExport"));
        _btnExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                _btnExportActionPerformed(evt);
            }
        });

        _pnlButtons.add(_btnExport);

        _btnCancel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/button_cancel.png")));
        _btnCancel.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTExport").getString("btnCancel"));
        _btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                _btnCancelActionPerformed(evt);
            }
        });

        _pnlButtons.add(_btnCancel);

        getContentPane().add(_pnlButtons, java.awt.BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

    /**
     * Converts the view row under the pointer to a model row through the sorter, because sorting
     * makes the two differ. Then it shows that entry's description. A null or empty description
     * sets an empty tooltip.
     */
    private void showTableTooltip(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_showTableTooltip
        int row = _srtMain.getRowInModel(_tblMain.rowAtPoint(evt.getPoint()));
        String toolText = _mdlMain.getObject(row).getDescription();        
        if ((toolText!=null) && (toolText.length()>0))
            _tblMain.setToolTipText(toolText);
        else
            _tblMain.setToolTipText("");
    }//GEN-LAST:event_showTableTooltip

    /**
     * Reads which radio button is selected rather than the event source. If neither _radVisible
     * nor _radVisibleMovies is selected, the mode is MODE_ALL. Every change refills the table.
     */
    private void changeMode(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_changeMode
        if (_radVisible.isSelected())
            _mode = CTExportTM.ShowMode.MODE_VISIBLE;
        else
        if (_radVisibleMovies.isSelected())
            _mode = CTExportTM.ShowMode.MODE_MOVIES;
        else
            _mode = CTExportTM.ShowMode.MODE_ALL;
        
        fillTable();
    }//GEN-LAST:event_changeMode

    /**
     * Hides and disposes the dialog without exporting.
     */
    private void _btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        this.setVisible(false);
        this.dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    /**
     * Opens a save dialog that accepts one file only.
     */
    private void _btnExportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnExportActionPerformed
    	JFileChooser fd = new JFileChooser();
        	fd.setMultiSelectionEnabled(false);
        	fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
        	// Starts in the directory saved under the property working.dir.save. Any exception is
        	// ignored, for example the NullPointerException that new File(null) throws when the
        	// property is absent, and the chooser then opens in its default directory.
        	try
        	{
                        fd.setCurrentDirectory(new java.io.File(_parent.getProperties().getProperty("working.dir.save")));
        	}
        	catch (Exception exc)
        	{
        	}
        	// Exports only when the user approves a file. The chooser's current directory is saved
        	// back to working.dir.save first, so the next export starts there.
        	if (fd.showSaveDialog(this)==JFileChooser.APPROVE_OPTION)
        	{
                        _parent.getProperties().setProperty("working.dir.save",fd.getCurrentDirectory().getPath());
        		exportToExcel(fd.getSelectedFile());
        	}                
    }//GEN-LAST:event_btnExportActionPerformed

    /**
     * Returns the dialog for code inside the anonymous SwingWorker, where this means the worker.
     */
    private CTExport getThis()
    {
    	return this;
    }
    
    /**
     * Runs one export. Call it only from the export button handler, after a file is chosen.
     */
    private void exportToExcel(final File file)
    {
    	// turn off all accessible controls, in the event thread before the worker starts
    	_inProgress = true;
    	// An indeterminate bar shows activity because no progress count is reported.
    	_prgStatus.setIndeterminate(true);
    	disableControls();
    	final SwingWorker worker = new SwingWorker()
    	{
    		// Keeps any exception from construct so that finished can report it.
    		Exception progressException = null;

    		public Object construct()
    	 	{
				try
				{
                                        // Passing the sorter's index array makes the rows follow
                                        // the order shown on screen. The last argument is false
                                        // only in MODE_ALL; for example, MODE_VISIBLE and
                                        // MODE_MOVIES both pass true.
                                        sk.quadedex.catalog.object.CTCatalog.exportToExcel(file,_mdlMain.getRows(),_srtMain.getIndexes(),_colLength.isSelected(),_colDate.isSelected(),!_mode.equals(CTExportTM.ShowMode.MODE_ALL));
				}
				catch (Exception exc)
				{
					progressException = exc;
				}
    			// The result is not used; only progressException carries an outcome.
    			return null;
    		}
    		
    		// Clears the busy bar and the flag and re-enables the controls before showing any
    		// error, so the dialog can be used again whether or not the export failed.
    		public void finished()
    	 	{
    			_prgStatus.setIndeterminate(false);
                        _inProgress = false;
                        setControls();
                                
	   	   		if (progressException != null)
	   	   			Utils.processError(progressException,getThis());
    		}
    	};

    	// Nothing else happens here; the controls stay disabled until finished runs.
    	worker.start();    	
    }
    
  	/**
  	 * Set in the constructor; supplies the catalog for fillTable and the properties that hold the
  	 * save directory.
  	 */
  	private CTMain _parent = null;
  	/**
  	 * Single-selection model installed on the table in initTables.
  	 */
  	private DefaultListSelectionModel _selMain = null;
  	/**
  	 * Sits between the model and the table. fillTable sorts it, the tooltip handler uses it to map
  	 * rows, and the export reads its indexes.
  	 */
  	private TableSorter _srtMain = null;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton _btnCancel;
    private javax.swing.JButton _btnExport;
    private javax.swing.JCheckBox _colDate;
    private javax.swing.JCheckBox _colLength;
    private javax.swing.JTextField _edtAllCount;
    private javax.swing.JTextField _edtCount;
    private javax.swing.ButtonGroup _grpMode;
    private javax.swing.JPanel _pnlButtons;
    private javax.swing.JPanel _pnlColumns;
    private javax.swing.JPanel _pnlMain;
    private javax.swing.JPanel _pnlStatus;
    private javax.swing.JScrollPane _pnlTable;
    private javax.swing.JPanel _pnlTableMode;
    private javax.swing.JProgressBar _prgStatus;
    private javax.swing.JRadioButton _radAll;
    private javax.swing.JRadioButton _radVisible;
    private javax.swing.JRadioButton _radVisibleMovies;
    private javax.swing.JTable _tblMain;
    private javax.swing.JLabel _txtAllCount;
    private javax.swing.JLabel _txtCount;
    // End of variables declaration//GEN-END:variables
    
}
