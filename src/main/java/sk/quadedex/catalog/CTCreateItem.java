/*
 * Modal dialog that collects a new catalog item's label, description, state and state note, then
 * adds the item to the parent window's catalog. Pressing OK runs addItem, which builds the CTItem
 * inside a SwingWorker. Its finished step then either reports the failure and re-enables the
 * buttons, or adds the item, refreshes the parent tree, marks unsaved changes and closes. OK stays
 * enabled only while the label field holds text. setControls rechecks this when the dialog opens,
 * when the label loses focus and when the mouse enters the OK button. The construction order
 * matters: initComponents packs the layout, and init then centres the window using that size.
 */
package sk.quadedex.catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import sk.quadedex.catalog.object.CTItem;
import sk.quadedex.catalog.object.CTItemState;
import sk.quadedex.catalog.table.CTRecordEditTM;
import sk.quadedex.common.utils.Convertor;
import sk.quadedex.common.utils.SwingWorker;
import sk.quadedex.common.utils.Utils;

public class CTCreateItem extends JDialog {

    /** Creates new form CTCreateItem */
    public CTCreateItem(CTMain parent) {
        // The true flag makes the dialog modal, so the parent window is blocked until this dialog
        // is hidden and disposed.
        super(parent, true);

        _parent = parent;
        // Must run before init, because init reads the packed size and fills the components
        // created here.
        initComponents();
        // Asks the look and feel to paint the frame-style title bar and border for this dialog.
        getRootPane().setWindowDecorationStyle(JRootPane.FRAME);

        init();
    }

    /**
     * Add new catalog item
     */
    private void addItem() {
        // Stays true from here until the worker's finished step clears it.
        _inProgress = true;
        // An indeterminate bar shows activity without a known end while the worker runs.
        _prgStatus.setIndeterminate(true);
        // Disabling OK and Cancel here, in the event thread before the worker starts, keeps a
        // second click from adding the same item again while the first add is running.
        disableControls();
        SwingWorker worker = new SwingWorker() {
            // Holds any exception thrown while the item is built, so finished can choose between
            // the error path and the add path.
            Exception progressException = null;
            @Override
            public Object construct() {
                try {
                    // If the constructor or a setter throws, the exception is caught below, null
                    // is returned and the catalog is left untouched.
                    CTItem item = new CTItem(_edtLabel.getText(), _edtDescription.getText());
                    // The cast holds because the combo box is filled only from
                    // CTItemState.values().
                    item.setState((CTItemState)_cmbState.getSelectedItem());
                    item.setStateDescription(_edtStateDescription.getText());
                    return item;
                } catch(Exception exc) {
                    progressException = exc;
                }
                return null;
            }
            @Override
            public void finished() {
                // The bar and the flag are reset on both outcomes, before the branch is taken.
                _prgStatus.setIndeterminate(false);
                _inProgress = false;
                if(progressException != null) {
                    // On failure the dialog stays open. Cancel is re-enabled, and OK is re-enabled
                    // only if the label still has text, so the user can retry or leave.
                    setControls();
                    // getThis passes the dialog rather than the anonymous worker as the owner of
                    // the error display, because this inside the worker means the worker.
                    Utils.processError(progressException, getThis());
                } else {
                    // Added here, in the event thread that shows the tree. The tree refresh and
                    // the changed flag follow the add, so the parent shows the new item and knows
                    // there are unsaved changes.
                    _parent.getCatalog().addItem((CTItem) get());
                    _parent.fillTree();
                    _parent.markChangedFlag();
                    setVisible(false);
                    // Hiding and disposing close the modal dialog, which lets the parent window
                    // run again.
                    dispose();
                }
            }
        };

        // Only starts the worker; addItem returns right away, and the outcome is handled entirely
        // in finished.
        worker.start();
    }

    /**
     * Disable dialog controls.
     */
    private void disableControls() {
        _btnCancel.setEnabled(false);
        _btnOK.setEnabled(false);
    }

    /**
     * Return this object.
     *
     * @return this editor object.
     */
    private CTCreateItem getThis() {
        // Used from inner classes, where this refers to the inner object instead of the dialog.
        return this;
    }

    /**
     * Initialization routine.
     */
    private void init() {
        // Centres using getSize, which is valid only because pack already ran in initComponents.
        setLocation(Utils.centerWindow(getSize()));
        // New items start in state OK unless the user picks another.
        _cmbState.setSelectedItem(CTItemState.OK);
        // Filled once with the time the dialog opened. The field is read-only, and addItem does
        // not pass its text to the new item.
        _edtCreationDate.setText(Convertor.dateTimeToString(new Date()));

        initTables();
        // Sets the initial button state; with an empty label, OK starts disabled.
        setControls();
    }

    /**
     * Initialize tables objects.
     */
    private void initTables() {
        // The model gets the parent window, so it can reach application state through it.
        _mdlMain = new CTRecordEditTM(_parent);
        // Must be off before setModel. Otherwise setModel would build default columns, and the
        // ones added below would appear twice.
        _tblMain.setAutoCreateColumnsFromModel(false);
        _tblMain.setModel(_mdlMain);
        _tblMain.getTableHeader().setUpdateTableInRealTime(true);
        // Each TableColumn binds a model column index to the width, renderer and editor declared
        // in CTRecordEditTM.columns. Table columns therefore match model columns one to one, in
        // order.
        for (int index = 0; index < CTRecordEditTM.columns.length; index++) {
            TableColumn column = new TableColumn(index, CTRecordEditTM.columns[index].width,
                    CTRecordEditTM.columns[index].renderer, CTRecordEditTM.columns[index].editor);

            _tblMain.addColumn(column);
        }
        _selMain = new DefaultListSelectionModel();
        // Only one row can be selected, so getSelectedRow identifies the whole selection.
        _selMain.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _selMain.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent evt) {
                tblMainSelChange(evt);
            }
        });
        _tblMain.setSelectionModel(_selMain);
        // With auto resize off, the column widths set above are kept and the table scrolls
        // sideways inside its scroll pane.
        _tblMain.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    /**
     * Set dialog controls.
     */
    private void setControls() {
        _btnCancel.setEnabled(true);
        // An empty label disables OK; for example, typing "A" and moving focus away enables it.
        // Whitespace-only text still counts as non-empty.
        if(_edtLabel.getText().length() > 0) {
            _btnOK.setEnabled(true);
        } else {
            _btnOK.setEnabled(false);
        }
    }

    /**
     * Row selection has changed event.
     *
     * @param evt event object.
     */
    private void tblMainSelChange(ListSelectionEvent evt) {
        int rowIndex = _tblMain.getSelectedRow();

        // getSelectedRow returns -1 when nothing is selected, for example after the selection is
        // cleared, so the model is queried only for a real row.
        if(rowIndex != -1) {
            _mdlMain.getObject(rowIndex);
        }
    }

    /**
     * Build the dialog components and layout.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        _pnlMain = new JPanel();
        _prgStatus = new JProgressBar();
        _pnlItem = new JPanel();
        _txtLabel = new JLabel();
        _edtLabel = new JTextField();
        _txtCreationDate = new JLabel();
        _edtCreationDate = new JTextField();
        _txtDescription = new JLabel();
        _spnDescription = new JScrollPane();
        _edtDescription = new JTextArea();
        _txtState = new JLabel();
        // The combo box is built directly from the enum values, which makes the cast in addItem
        // hold.
        _cmbState = new JComboBox<>(CTItemState.values());
        _txtStateDescription = new JLabel();
        _spnStateDescription = new JScrollPane();
        _edtStateDescription = new JTextArea();
        _pnlTable = new JScrollPane();
        _tblMain = new JTable();
        _pnlButtons = new JPanel();
        _btnOK = new JButton();
        _btnCancel = new JButton();

        // Closing the window through its frame disposes the dialog without adding anything, just
        // like Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Every text comes from the same bundle; a missing key throws while the dialog is being
        // built.
        setTitle(ResourceBundle.getBundle("sk/quadedex/catalog/CTCreateItem").getString("TITLE"));

        _pnlMain.setLayout(new GridBagLayout());
        // The preferred sizes feed pack at the end of this method and so decide the dialog's
        // initial size.
        _pnlMain.setPreferredSize(new Dimension(600, 500));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 5, 5);
        // The progress bar sits in the third row of the main panel, below the record table.
        _pnlMain.add(_prgStatus, gridBagConstraints);

        _pnlItem.setLayout(new GridBagLayout());
        _pnlItem.setPreferredSize(new Dimension(500, 400));

        _txtLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        _txtLabel.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTCreateItem").getString("txtLabel"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 2, 2);
        _pnlItem.add(_txtLabel, gridBagConstraints);

        // Leaving the label field is one of the points where the OK button state is rechecked.
        _edtLabel.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                _edtLabelFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The field column takes all spare width, so the labels in column 0 keep their natural
        // width.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 2, 2, 5);
        _pnlItem.add(_edtLabel, gridBagConstraints);

        _txtCreationDate.setHorizontalAlignment(SwingConstants.TRAILING);
        _txtCreationDate.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTCreateItem").getString("txtCreationDate"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlItem.add(_txtCreationDate, gridBagConstraints);

        // Display only: the creation time is set in init and cannot be typed over.
        _edtCreationDate.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        _pnlItem.add(_edtCreationDate, gridBagConstraints);

        _txtDescription.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTCreateItem").getString("txtDescription"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlItem.add(_txtDescription, gridBagConstraints);

        _edtDescription.setFont(new Font("Monospaced", Font.PLAIN, 12));
        _spnDescription.setViewportView(_edtDescription);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // Spanning both columns lets the text area use the full panel width. Its weighty of 0.5
        // shares the vertical space equally with the state note area.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 2, 5);
        _pnlItem.add(_spnDescription, gridBagConstraints);

        _txtState.setHorizontalAlignment(SwingConstants.TRAILING);
        _txtState.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTCreateItem").getString("txtState"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlItem.add(_txtState, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        _pnlItem.add(_cmbState, gridBagConstraints);

        _txtStateDescription.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTCreateItem").getString("txtStateDescription"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlItem.add(_txtStateDescription, gridBagConstraints);

        _edtStateDescription.setFont(new Font("Monospaced", Font.PLAIN, 12));
        _spnStateDescription.setViewportView(_edtStateDescription);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 5, 5);
        _pnlItem.add(_spnStateDescription, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 2, 5);
        _pnlMain.add(_pnlItem, gridBagConstraints);

        _pnlTable.setViewportView(_tblMain);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // The only main-panel child with weighty 1.0, so the record table takes extra height when
        // the dialog is resized.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 5, 5, 5);
        _pnlMain.add(_pnlTable, gridBagConstraints);

        getContentPane().add(_pnlMain, BorderLayout.CENTER);

        _btnOK.setIcon(new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/button_ok.png")));
        _btnOK.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTCreateItem").getString("btnOK"));
        _btnOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnOKActionPerformed(evt);
            }
        });
        // Moving the mouse onto OK rechecks the label. This covers text typed without the label
        // ever losing focus.
        _btnOK.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                _btnOKMouseEntered(evt);
            }
        });
        _pnlButtons.add(_btnOK);

        _btnCancel.setIcon(new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/button_cancel.png")));
        _btnCancel.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTCreateItem").getString("btnCancel"));
        _btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _btnCancelActionPerformed(evt);
            }
        });
        _pnlButtons.add(_btnCancel);

        getContentPane().add(_pnlButtons, BorderLayout.SOUTH);

        // Sizes the dialog from the preferred sizes, which init then uses to centre it.
        pack();
    }

    /**
     * Mouse entered OK button event.
     *
     * @param evt event object.
     */
    private void _btnOKMouseEntered(MouseEvent evt) {
        // Lets the button enable itself as soon as the mouse reaches it after typing a label.
        setControls();
    }

    /**
     * Label field lost focus event.
     *
     * @param evt event object.
     */
    private void _edtLabelFocusLost(FocusEvent evt) {
        setControls();
    }

    /**
     * Cancel button event.
     *
     * @param evt event object.
     */
    private void _btnCancelActionPerformed(ActionEvent evt) {
        // Closes without touching the catalog, the tree or the changed flag.
        setVisible(false);
        dispose();
    }

    /**
     * OK button event.
     *
     * @param evt event object.
     */
    private void _btnOKActionPerformed(ActionEvent evt) {
        // The button is enabled only while the label holds text, so this path always starts with a
        // non-empty label.
        addItem();
    }

    /** Table model */
    private CTRecordEditTM _mdlMain = null;
    /** Table selection model */
    private DefaultListSelectionModel _selMain = null;
    /** Parent object */
    private CTMain _parent = null;
    /** Selected item */
    private CTItem _selectedItem = null;
    /** In progress flag */
    private boolean _inProgress = false;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton _btnCancel;
    private javax.swing.JButton _btnOK;
    /**
     * Holds CTItemState values only; its selection becomes the new item's state.
     */
    private javax.swing.JComboBox _cmbState;
    private javax.swing.JTextField _edtCreationDate;
    private javax.swing.JTextArea _edtDescription;
    /**
     * Its text becomes the item label and is the only field that gates the OK button.
     */
    private javax.swing.JTextField _edtLabel;
    private javax.swing.JTextArea _edtStateDescription;
    private javax.swing.JPanel _pnlButtons;
    private javax.swing.JPanel _pnlItem;
    private javax.swing.JPanel _pnlMain;
    private javax.swing.JScrollPane _pnlTable;
    /**
     * Indeterminate while the add is running and reset in the worker's finished step.
     */
    private javax.swing.JProgressBar _prgStatus;
    private javax.swing.JScrollPane _spnDescription;
    private javax.swing.JScrollPane _spnStateDescription;
    /**
     * Rows come from _mdlMain, and its columns are added by hand in initTables.
     */
    private javax.swing.JTable _tblMain;
    private javax.swing.JLabel _txtCreationDate;
    private javax.swing.JLabel _txtDescription;
    private javax.swing.JLabel _txtLabel;
    private javax.swing.JLabel _txtState;
    private javax.swing.JLabel _txtStateDescription;
    // End of variables declaration//GEN-END:variables
}
