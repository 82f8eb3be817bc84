/*
 * Shows a modal dialog that edits one catalog item in place. The constructor keeps the parent
 * window and the item, initComponents builds and lays out the widgets, and init copies the item's
 * fields into them. The OK button writes the edited fields back onto that same item object and
 * tells the parent that the catalog changed. Cancel just closes the dialog and leaves the item as
 * it was. OK stays disabled while the label field is empty, and this is rechecked whenever that
 * field loses focus.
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
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import sk.quadedex.catalog.object.CTItem;
import sk.quadedex.catalog.object.CTItemState;
import sk.quadedex.common.utils.Convertor;
import sk.quadedex.common.utils.Utils;

/**
 * Dialog for edit one item in catalog
 *
 */
public class CTItemEdit extends JDialog {

    /**
     * The dialog is modal, so setVisible(true) blocks the caller until OK or Cancel disposes it.
     * The item passed in is the very object that OK modifies.
     */
    public CTItemEdit(CTMain parent, CTItem item) {
        // Call constructor of super class
        super(parent, true);
        // Store parent
        _parent = parent;
        // Store item which must be edited
        _item = item;
        // Init components
        initComponents();
        // init must run after initComponents, because it fills the fields created there and
        // centers the window using the size fixed by pack().
        init();
    }

    private void init() {
        // getSize() gives a usable value here only because pack() at the end of initComponents has
        // already sized the dialog from the 500x400 main panel plus the button row.
        setLocation(Utils.centerWindow(getSize()));
        // Init controls
        _edtLabel.setText(_item.getLabel());
        // The creation date is shown as text only: the field is read-only and OK never writes it
        // back, so this dialog cannot change it.
        _edtCreationDate.setText(Convertor.dateTimeToString(_item.getCreationDate()));
        _edtDescription.setText(_item.getDescription());
        // The combo was filled with the CTItemState values, so the item's current state is picked
        // directly from that list.
        _cmbState.setSelectedItem(_item.getState());
        _edtStateDescription.setText(_item.getStateDescription());
        // Set enable / disable controls
        setControls();
    }

    /**
     * Set enable / disable controls
     */
    private void setControls() {
        // OK is enabled only for a non-empty label. For example, a label of "" has length 0 and
        // disables OK, while "A" enables it. Whitespace such as " " counts as non-empty.
        _btnOK.setEnabled(_edtLabel.getText().length() > 0);
    }

    // Instance data
    private CTMain _parent = null;
    /**
     * The item being edited; OK writes into it and Cancel never touches it.
     */
    private CTItem _item = null;

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        _pnlMain = new JPanel();
        _txtLabel = new JLabel();
        _edtLabel = new JTextField();
        _txtCreationDate = new JLabel();
        _edtCreationDate = new JTextField();
        _txtDescription = new JLabel();
        _spnDescription = new JScrollPane();
        _edtDescription = new JTextArea();
        _txtState = new JLabel();
        // The model holds the enum values in declaration order, so the selected item is a
        // CTItemState and can be cast back in the OK handler.
        _cmbState = new JComboBox<>(CTItemState.values());
        _txtStateDescription = new JLabel();
        _spnStateDescription = new JScrollPane();
        _edtStateDescription = new JTextArea();
        _pnlButtons = new JPanel();
        _btnOK = new JButton();
        _btnCancel = new JButton();

        // Closing through the window's close button disposes the dialog just as Cancel does,
        // without saving anything.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Each visible text is looked up by key in the CTItemEdit resource bundle, and a missing
        // key makes getString throw MissingResourceException while the dialog is being built.
        setTitle(ResourceBundle.getBundle("sk/quadedex/catalog/CTItemEdit").getString("TITLE")); // NOI18N
        _pnlMain.setLayout(new GridBagLayout());

        // The main panel's preferred size sets the dialog's packed size. Grid rows 0 to 6
        // alternate caption and editor, with captions in column 0 and single-line editors in
        // column 1.
        _pnlMain.setPreferredSize(new Dimension(500, 400));
        _txtLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        _txtLabel.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTItemEdit").getString("txtLabel")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 2, 2);
        _pnlMain.add(_txtLabel, gridBagConstraints);

        // Whether OK is enabled is recomputed only when the label field loses focus, not on each
        // keystroke.
        _edtLabel.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                _edtLabelFocusLost(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 2, 2, 5);
        _pnlMain.add(_edtLabel, gridBagConstraints);

        _txtCreationDate.setHorizontalAlignment(SwingConstants.TRAILING);
        _txtCreationDate.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTItemEdit").getString("txtCreationDate")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlMain.add(_txtCreationDate, gridBagConstraints);

        _edtCreationDate.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        _pnlMain.add(_edtCreationDate, gridBagConstraints);

        _txtDescription.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTItemEdit").getString("txtDescription")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlMain.add(_txtDescription, gridBagConstraints);

        _edtDescription.setFont(new Font("Monospaced", Font.PLAIN, 12));
        _spnDescription.setViewportView(_edtDescription);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // Both text areas span two columns with weighty 0.5, so extra height is split evenly
        // between description and state description while the single-line rows keep their natural
        // height.
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 2, 5);
        _pnlMain.add(_spnDescription, gridBagConstraints);

        _txtState.setHorizontalAlignment(SwingConstants.TRAILING);
        _txtState.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTItemEdit").getString("txtState")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlMain.add(_txtState, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        _pnlMain.add(_cmbState, gridBagConstraints);

        _txtStateDescription.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTItemEdit").getString("txtStateDescription")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlMain.add(_txtStateDescription, gridBagConstraints);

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
        _pnlMain.add(_spnStateDescription, gridBagConstraints);

        getContentPane().add(_pnlMain, BorderLayout.CENTER);

        // Icons are loaded from the classpath using absolute paths from its root.
        _btnOK.setIcon(new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/button_ok.png"))); // NOI18N
        _btnOK.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTItemEdit").getString("btnOK")); // NOI18N
        _btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnOKActionPerformed(evt);
            }
        });

        _pnlButtons.add(_btnOK);

        _btnCancel.setIcon(new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/button_cancel.png"))); // NOI18N
        _btnCancel.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTItemEdit").getString("btnCancel")); // NOI18N
        _btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnCancelActionPerformed(evt);
            }
        });

        _pnlButtons.add(_btnCancel);

        getContentPane().add(_pnlButtons, BorderLayout.SOUTH);

        // pack() sizes the dialog from the components' preferred sizes, and init then uses that
        // size to center it.
        pack();
    }

        private void _edtLabelFocusLost(FocusEvent evt)             {
            setControls();
        }

        /**
         * Nothing is copied back, so the item keeps all its previous values.
         */
        private void _btnCancelActionPerformed(ActionEvent evt)             {
            // Hide dialog
            setVisible(false);
            // Dispose dialog
            dispose();
        }

        /**
         * Saves in a fixed order: label, description, state, then state description, and marks the
         * parent's catalog as changed before closing. The creation date is left untouched.
         */
        private void _btnOKActionPerformed(ActionEvent evt)             {
            // Save edited values to item
            _item.setLabel(_edtLabel.getText());
            _item.setDescription(_edtDescription.getText());
            // The cast holds because the combo model contains only CTItemState values.
            _item.setState((CTItemState)_cmbState.getSelectedItem());
            _item.setStateDescription(_edtStateDescription.getText());
            // Catalog was changed
            _parent.markChangedFlag();
            // Hide dialog
            setVisible(false);
            // Dispose dialog
            dispose();
        }
    // Variables declaration
    private JButton _btnCancel;
    private JButton _btnOK;
    /**
     * Raw-typed field that holds the CTItemState combo created in initComponents.
     */
    private JComboBox _cmbState;
    private JTextField _edtCreationDate;
    private JTextArea _edtDescription;
    /**
     * Its text decides whether OK is enabled and becomes the item's label when OK is pressed.
     */
    private JTextField _edtLabel;
    private JTextArea _edtStateDescription;
    private JPanel _pnlButtons;
    private JPanel _pnlMain;
    private JScrollPane _spnDescription;
    private JScrollPane _spnStateDescription;
    private JLabel _txtCreationDate;
    private JLabel _txtDescription;
    private JLabel _txtLabel;
    private JLabel _txtState;
    private JLabel _txtStateDescription;

}
