/*
 * A modal dialog that shows one catalogue record's file details, lets the user change its group
 * and HTML description, and can fill the description from an online movie lookup. The constructor
 * builds the components, creates the reader from the editor's content type and the proxy
 * properties, and then loads the record into the fields. Search fills a map of movie names to
 * links and lists the names in the second combo box. Read takes the selected name's link and
 * replaces the description with what the reader returns. OK writes the group and description back
 * to the record; Cancel discards them.
 */
package sk.quadedex.catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import sk.quadedex.catalog.object.CTGroup;
import sk.quadedex.catalog.reader.IMDBReader;
import sk.quadedex.catalog.table.CTRecordTO;
import sk.quadedex.common.utils.Convertor;
import sk.quadedex.common.utils.SwingWorker;
import sk.quadedex.common.utils.Utils;

// **********************************************************************
/**
 * Class for editing properties of CTRecordTO objects.
 *
 * @see     CTRecordTO
 */
public class CTRecordEdit extends JDialog {

    /**
     * Built once in the constructor and reused by every Search and Read, so the proxy settings are
     * read only when the dialog opens.
     */
    private IMDBReader _IMDBReader = null;
    /**
     * True while a Search or Read is running; setControls disables every input and button while it
     * is set.
     */
    private boolean _inProgress = false;
    /**
     * Movie name to link, as returned by the last successful search; iterating a TreeMap visits
     * keys in sorted order, so the combo lists the names sorted.
     */
    private TreeMap<String, String> _links = null;
    /**
     * Used only when OK is pressed, to set the main window's changed flag.
     */
    private CTMain _parent = null;
    /**
     * Edited in place; only the group and the description are ever written back to it.
     */
    private CTRecordTO _record = null;
    private JButton _btnCancel;
    private JButton _btnOK;
    private JButton _btnRead;
    private JButton _btnSearch;
    private JComboBox _cmbGroup;
    private JComboBox _cmbIMDBMovie;
    private JTextField _edtCreationDate;
    private JEditorPane _edtDescription;
    private JTextField _edtFilename;
    private JTextField _edtLength;
    private JTextField _edtMovie;
    private JTextField _edtPath;
    private JPanel _pnlButtons;
    private JPanel _pnlIMDB;
    private JPanel _pnlIMDBButtons;
    private JPanel _pnlMain;
    private JProgressBar _prgStatus;
    private JScrollPane _spnDescription;
    private JLabel _txtCreationDate;
    private JLabel _txtDescription;
    private JLabel _txtFilename;
    private JLabel _txtGroup;
    private JLabel _txtIMDBMovie;
    private JLabel _txtLength;
    private JLabel _txtMovie;
    private JLabel _txtPath;

    /**
     * The order matters: initComponents must run first, because the editor's content type read
     * next is set there and init fills components that must already exist.
     */
    public CTRecordEdit(CTMain parent, CTRecordTO record) {
        super(parent, true);
        _parent = parent;
        _record = record;
        initComponents();
        // This is "text/html", set on the editor in initComponents, so the reader is told the
        // format in which the description is shown.
        String contentType = _edtDescription.getContentType();
        String proxySet = CTMain.getProperties().getProperty("proxySet");
        String proxyHost = CTMain.getProperties().getProperty("proxyHost");
        String proxyPort = CTMain.getProperties().getProperty("proxyPort");
        _IMDBReader = new IMDBReader(contentType, proxySet, proxyHost, proxyPort);
        init();
    }

    /**
     * Inside the anonymous workers, `this` is the worker, so they call this method to get the
     * dialog as the parent for error messages.
     */
    public CTRecordEdit getThis() {
        return this;
    }

    /**
     * Unlike setControls, this ignores the current state and disables everything, including OK and
     * Cancel, so the dialog cannot be confirmed or cancelled by its buttons while a lookup runs.
     */
    private void disableControls() {
        _btnCancel.setEnabled(false);
        _btnOK.setEnabled(false);
        _btnRead.setEnabled(false);
        _btnSearch.setEnabled(false);
        _cmbGroup.setEnabled(false);
        _cmbIMDBMovie.setEnabled(false);
        _edtCreationDate.setEnabled(false);
        _edtDescription.setEnabled(false);
        _edtFilename.setEnabled(false);
        _edtLength.setEnabled(false);
        _edtMovie.setEnabled(false);
        _edtPath.setEnabled(false);
    }

    /**
     * Runs after pack(), so getSize() already holds the packed size used for centering.
     */
    private void init() {
        setLocation(Utils.centerWindow(this.getSize()));
        _edtPath.setText(_record.getPath());
        _edtFilename.setText(_record.getFilename());
        // A null length is shown as "0" rather than as an empty field.
        _edtLength.setText(_record.getLength() == null ? "0" : _record.getLength().toString());
        _edtCreationDate.setText(Convertor.dateTimeToString(_record.getCreationDate()));
        _edtDescription.setText(_record.getDescription());
        // On a combo that is not editable, a group missing from the list leaves the selection
        // unchanged, while a null group clears it.
        _cmbGroup.setSelectedItem(_record.getGroup());
        _edtMovie.setText(_record.getMovie(true));
        setControls();
    }

    /**
     * Derives every enabled state from _inProgress plus two conditions. Read needs at least one
     * link: after a search returning three names it is enabled, but after a search returning an
     * empty map it stays disabled. Search needs a non-empty movie text.
     */
    private void setControls() {
        _btnCancel.setEnabled(!_inProgress);
        _btnOK.setEnabled(!_inProgress);
        _btnRead.setEnabled(!_inProgress && _links != null && _links.size() > 0);
        // The enabled state is recomputed only when setControls runs: at init, after a worker
        // finishes, and when the movie field loses focus.
        _btnSearch.setEnabled(!_inProgress && _edtMovie.getText().length() > 0);
        _cmbGroup.setEnabled(!_inProgress);
        _cmbIMDBMovie.setEnabled(!_inProgress);
        _edtCreationDate.setEnabled(!_inProgress);
        _edtDescription.setEnabled(!_inProgress);
        _edtFilename.setEnabled(!_inProgress);
        _edtLength.setEnabled(!_inProgress);
        _edtMovie.setEnabled(!_inProgress);
        _edtPath.setEnabled(!_inProgress);
    }

    /**
     * Lays out the main panel as a two-column grid: labels in column 0, fields in column 1, rows 0
     * to 5, then the description at row 6 and the lookup panel at row 7, with OK and Cancel in a
     * separate panel below.
     */
    private void initComponents() {
        _pnlMain = new JPanel();
        _txtPath = new JLabel();
        _edtPath = new JTextField();
        _txtFilename = new JLabel();
        _edtFilename = new JTextField();
        _txtCreationDate = new JLabel();
        _edtCreationDate = new JTextField();
        _txtLength = new JLabel();
        _edtLength = new JTextField();
        _txtGroup = new JLabel();
        // The group combo is filled with every value returned by CTGroup.values(), so
        // setSelectedItem in init can select the record's group directly.
        _cmbGroup = new JComboBox<CTGroup>(CTGroup.values());
        _txtDescription = new JLabel();
        _spnDescription = new JScrollPane();
        _edtDescription = new JEditorPane();
        _pnlIMDB = new JPanel();
        _txtMovie = new JLabel();
        _edtMovie = new JTextField();
        _txtIMDBMovie = new JLabel();
        _cmbIMDBMovie = new JComboBox<String>();
        _pnlIMDBButtons = new JPanel();
        _btnSearch = new JButton();
        _btnRead = new JButton();
        _prgStatus = new JProgressBar();
        _pnlButtons = new JPanel();
        _btnOK = new JButton();
        _btnCancel = new JButton();
        // Closing the window by its frame behaves like Cancel: the dialog is disposed and nothing
        // is written to the record.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(ResourceBundle.getBundle("sk/quadedex/catalog/CTItemEdit").getString("TITLE"));
        _pnlMain.setLayout(new GridBagLayout());
        // This preferred size is what pack() uses for the main panel, and so it sets the dialog
        // size that init centres.
        _pnlMain.setPreferredSize(new Dimension(600, 600));
        _txtPath.setHorizontalAlignment(SwingConstants.TRAILING);
        _txtPath.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTRecordEdit").getString("txtPath"));
        // These first constraints leave gridx and gridy at their RELATIVE defaults, so the path
        // label and field are placed one after the other on the first row.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 2, 2);
        _pnlMain.add(_txtPath, gridBagConstraints);
        _edtPath.setEditable(false);
        // Leaving the movie field recomputes whether Search is enabled; typing alone does not.
        _edtMovie.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                _edtMovieFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 2, 2, 5);
        _pnlMain.add(_edtPath, gridBagConstraints);
        _txtFilename.setHorizontalAlignment(SwingConstants.TRAILING);
        _txtFilename.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTRecordEdit").getString("txtFilename"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlMain.add(_txtFilename, gridBagConstraints);
        _edtFilename.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        _pnlMain.add(_edtFilename, gridBagConstraints);
        _txtCreationDate.setHorizontalAlignment(SwingConstants.TRAILING);
        _txtCreationDate.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTItemEdit").getString("txtCreationDate"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlMain.add(_txtCreationDate, gridBagConstraints);
        _edtCreationDate.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        _pnlMain.add(_edtCreationDate, gridBagConstraints);
        _txtLength.setHorizontalAlignment(SwingConstants.TRAILING);
        _txtLength.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTRecordEdit").getString("txtLength"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlMain.add(_txtLength, gridBagConstraints);
        _edtLength.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        _pnlMain.add(_edtLength, gridBagConstraints);
        _txtGroup.setHorizontalAlignment(SwingConstants.TRAILING);
        _txtGroup.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTRecordEdit").getString("txtGroup"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlMain.add(_txtGroup, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        _pnlMain.add(_cmbGroup, gridBagConstraints);
        _txtDescription.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTRecordEdit").getString("txtDescription"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlMain.add(_txtDescription, gridBagConstraints);
        // Set before the constructor reads the content type, so the reader gets "text/html" rather
        // than the editor's default.
        _edtDescription.setContentType("text/html");
        _spnDescription.setViewportView(_edtDescription);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // This is the only non-zero weighty in the main panel, so the description area takes all
        // extra vertical space when the dialog grows.
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(2, 5, 2, 5);
        _pnlMain.add(_spnDescription, gridBagConstraints);
        _pnlIMDB.setLayout(new GridBagLayout());
        _pnlIMDB.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("sk/quadedex/catalog/CTRecordEdit").getString("pnlIMDB")));
        _txtMovie.setHorizontalAlignment(SwingConstants.TRAILING);
        _txtMovie.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTRecordEdit").getString("txtMovie"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlIMDB.add(_txtMovie, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        _pnlIMDB.add(_edtMovie, gridBagConstraints);
        _txtIMDBMovie.setHorizontalAlignment(SwingConstants.TRAILING);
        _txtIMDBMovie.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTRecordEdit").getString("txtIMDBMovie"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 2);
        _pnlIMDB.add(_txtIMDBMovie, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        _pnlIMDB.add(_cmbIMDBMovie, gridBagConstraints);
        _pnlIMDBButtons.setLayout(new GridBagLayout());
        _btnSearch.setIcon(new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/search.png")));
        _btnSearch.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTRecordEdit").getString("btnSearch"));
        _btnSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnSearchActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 2);
        _pnlIMDBButtons.add(_btnSearch, gridBagConstraints);
        _btnRead.setIcon(new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/web.png")));
        _btnRead.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTRecordEdit").getString("btnRead"));
        _btnRead.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnReadActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 2, 5, 2);
        _pnlIMDBButtons.add(_btnRead, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        // The progress bar takes all spare width in the button row and only fills horizontally, so
        // it keeps its normal height.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 2, 5, 5);
        _pnlIMDBButtons.add(_prgStatus, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(4, 5, 5, 5);
        _pnlIMDB.add(_pnlIMDBButtons, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        _pnlMain.add(_pnlIMDB, gridBagConstraints);
        // The main panel goes in the centre of the content pane and the OK and Cancel panel in the
        // south.
        getContentPane().add(_pnlMain, BorderLayout.CENTER);
        _btnOK.setIcon(new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/button_ok.png")));
        _btnOK.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTRecordEdit").getString("btnOK"));
        _btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnOKActionPerformed(evt);
            }
        });
        _pnlButtons.add(_btnOK);
        _btnCancel.setIcon(new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/button_cancel.png")));
        _btnCancel.setText(ResourceBundle.getBundle("sk/quadedex/catalog/CTRecordEdit").getString("btnCancel"));
        _btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnCancelActionPerformed(evt);
            }
        });
        _pnlButtons.add(_btnCancel);
        getContentPane().add(_pnlButtons, BorderLayout.SOUTH);
        // Packing here gives the dialog its size before init centres it.
        pack();
    }

    /**
     * Starts a background lookup of the selected movie's details and leaves the dialog disabled
     * until finished() runs.
     */
    private void _btnReadActionPerformed(ActionEvent evt) {
        // The flag is raised before disabling the controls and is cleared in finished(). Both
        // happen here, in the event thread, so a second click finds Read disabled.
        _inProgress = true;
        _prgStatus.setIndeterminate(true);
        disableControls();
        SwingWorker worker = new SwingWorker() {
            Exception progressException = null;
            public Object construct() {
                String info = null;
                try {
                    // The selected display name is matched against the map keys. If nothing is
                    // selected or no key matches, link stays null, no request is made and the
                    // description is left as it is.
                    String movieName = (String) _cmbIMDBMovie.getSelectedItem();
                    String link = null;
                    for (String name : _links.keySet()) {
                        if (name.equals(movieName)) {
                            link = _links.get(name);
                            break;
                        }
                    }
                    if (link != null) {
                        // The reader returns the text that finished() puts into the description
                        // editor.
                        info = _IMDBReader.getInfo(link);
                    }
                } catch (Exception exc) {
                    // The exception is kept rather than reported at once, so that finished() can
                    // restore the controls before showing the error.
                    progressException = exc;
                }
                return info;
            }

            // The flag is cleared before setControls, otherwise every control would stay disabled;
            // the error dialog comes last, once the form is usable again.
            public void finished() {
                _prgStatus.setIndeterminate(false);
                _inProgress = false;
                // get() returns the value construct() produced, which is null when there was no
                // link or the request failed.
                String info = (String) get();
                if (info != null) {
                    // Only a non-null result replaces the description, so a failed lookup never
                    // erases what the user had.
                    _edtDescription.setText(info);
                }
                setControls();
                if (progressException != null) {
                    Utils.processError(progressException, getThis());
                }
            }
        };
        worker.start();
    }

    /**
     * Starts a background search for the typed movie name; the returned names fill the second
     * combo box when finished() runs.
     */
    private void _btnSearchActionPerformed(ActionEvent evt) {
        // The flag is raised before disabling the controls and is cleared in finished(). Both
        // happen here, in the event thread, so a second click finds Search disabled.
        _inProgress = true;
        _prgStatus.setIndeterminate(true);
        disableControls();
        SwingWorker worker = new SwingWorker() {
            Exception progressException = null;
            public Object construct() {
                try {
                    // The whole map is replaced only when the call returns. If a later search
                    // throws, the previous map stays, and finished() lists its names again.
                    _links = _IMDBReader.getLinks(_edtMovie.getText());
                } catch (Exception exc) {
                    progressException = exc;
                }
                return null;
            }

            public void finished() {
                _prgStatus.setIndeterminate(false);
                _inProgress = false;
                // Cleared first so that names from an earlier search do not pile up alongside the
                // new ones.
                _cmbIMDBMovie.removeAllItems();
                // links stay null when the first search failed
                if (_links != null) {
                    for (String movieName : _links.keySet()) {
                        _cmbIMDBMovie.addItem(movieName);
                    }
                    if (_links.size() > 0) {
                        // Selects the first name in key order; with keys "Alien" and "Aliens",
                        // "Alien" is preselected, so Read can be pressed without choosing.
                        _cmbIMDBMovie.setSelectedIndex(0);
                    }
                }
                setControls();
                if (progressException != null) {
                    Utils.processError(progressException, getThis());
                }
            }
        };
        worker.start();
    }

    /**
     * Keeps the Search button in step with the movie text once the user leaves the field.
     */
    private void _edtMovieFocusLost(FocusEvent evt) {
        setControls();
    }

    /**
     * Discards all edits: nothing is copied back to the record, and the parent's changed flag is
     * left alone.
     */
    private void _btnCancelActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Copies back only the group and the description; path, filename, length and date are
     * read-only, and the movie text is never stored.
     */
    private void _btnOKActionPerformed(ActionEvent evt) {
        // do not check, if movie was changed
        _record.setGroup((CTGroup) _cmbGroup.getSelectedItem());
        _record.setDescription(_edtDescription.getText());
        // The parent's changed flag is set and the record marked modified only when its status
        // reports hasCurrentState(); otherwise the new values are written without marking.
        if (_record._dbStatus.hasCurrentState()) {
            _parent.markChangedFlag();
            _record.markModifiedState();
        }
        // Hiding before dispose returns control to the caller of the modal dialog, which can then
        // read the updated record.
        setVisible(false);
        dispose();
    }

}
