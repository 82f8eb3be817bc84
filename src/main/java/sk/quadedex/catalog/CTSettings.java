/*
 * Modal settings dialog that shows the owner frame's properties, lets the user edit language,
 * proxy and CDDB options, and writes them back. The constructor builds the widgets, then init
 * copies property values into them. OK runs saveSettings, which stores the edits, asks the frame
 * to persist them, switches the default Locale and closes. Cancel or closing the window just
 * disposes. Email and registration key are shown read-only and are never written back, and the
 * frame's property set is the shared state both directions go through.
 */
package sk.quadedex.catalog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.ImageIcon;

import sk.quadedex.common.utils.Utils;

public class CTSettings extends javax.swing.JDialog
{
	/**
	 * Because the dialog is modal, showing it blocks the caller until it is disposed.
	 * initComponents must run before init, since init fills the widgets created there.
	 */
	public CTSettings(CTMain frame)
	{
		super(frame, true);
		_frame = frame;
        initComponents();
        init();
	}

	//------------------------------------------------------------------------------------------
	// Private methods and members
	//------------------------------------------------------------------------------------------
	private static final String LNG_ENGLISH = "English";
	/**
	 * Together with the English label above, these strings are both the combo items and the keys
	 * saveSettings compares against, mapping to the locale codes sk and en.
	 */
	private static final String LNG_SLOVAK = "Slovak";
	
	//------------------------------------------------------------------------------------------
	private void init()
	{
		
		// Overrides the size pack() chose in initComponents. The centered location is computed
		// from this size, so the two calls must stay in this order.
		setSize(400, 300);
		setLocation(Utils.centerWindow(getSize()));
		// The locale, proxySet and readCDDB values below are dereferenced directly, so those keys
		// must be present in the frame's properties before the dialog is built.
		_edtEmail.setText(_frame.getProperties().getProperty("email"));
		_edtRegistrationKey.setText(_frame.getProperties().getProperty("licenseKey"));
		
		// The first item added to an empty combo becomes its selection, so English stays selected
		// when the stored locale is neither sk nor en.
		_cmbLanguage.addItem(LNG_ENGLISH);
		_cmbLanguage.addItem(LNG_SLOVAK);
		// The match ignores case, so a stored value of SK also selects Slovak.
		if (_frame.getProperties().getProperty("locale").equalsIgnoreCase("sk"))
		{
			_cmbLanguage.setSelectedItem(LNG_SLOVAK);
		}
		else
		{
			if (_frame.getProperties().getProperty("locale").equalsIgnoreCase("en"))
			{
				_cmbLanguage.setSelectedItem(LNG_ENGLISH);
			}
		}
		// Only the text true, in any letter case, ticks these boxes; any other value leaves them
		// clear.
		_chkUseProxy.setSelected(_frame.getProperties().getProperty("proxySet").equalsIgnoreCase("true"));
		_chkReadCDDB.setSelected(_frame.getProperties().getProperty("readCDDB").equalsIgnoreCase("true"));
		_edtProxyServer.setText(_frame.getProperties().getProperty("proxyHost"));
		_edtProxyPort.setText(_frame.getProperties().getProperty("proxyPort"));
		// setSelected fires no ActionEvent, so the listener is called by hand to make the proxy
		// fields editable only when the loaded proxy flag is on. The null event is never read.
		_chkUseProxyActionPerformed(null);
	}

	/**
	 * Copies the widget state into the frame's properties, persists them, then applies the chosen
	 * language as the JVM default Locale and closes. Proxy host and port are stored as typed even
	 * when the proxy box is cleared, and the port text is not parsed here.
	 */
	private void saveSettings()
	{
		// Maps the displayed label back to its code, e.g. Slovak becomes sk. With only the two
		// items present, one of the branches always runs.
		if (LNG_SLOVAK.equals(_cmbLanguage.getSelectedItem()))
		{
			_frame.getProperties().setProperty("locale", "sk");
		}
		else
		{
			if (LNG_ENGLISH.equals(_cmbLanguage.getSelectedItem()))
			{
				_frame.getProperties().setProperty("locale", "en");
			}
		}
		// Booleans are stored as the strings true and false, the form init reads back.
		_frame.getProperties().setProperty("proxySet", _chkUseProxy.isSelected()?"true":"false");
		_frame.getProperties().setProperty("readCDDB", _chkReadCDDB.isSelected()?"true":"false");
		_frame.getProperties().setProperty("proxyHost", _edtProxyServer.getText());
		_frame.getProperties().setProperty("proxyPort", _edtProxyPort.getText());
		// Asks the owner to write the updated properties out; the dialog itself does no file
		// access.
		_frame.saveProperties();
		try
		{
			// This changes the default for the whole JVM, so resource bundles loaded afterwards,
			// such as those initComponents reads when the dialog is next opened, use the new
			// language. Widgets that are already built keep their text.
			Locale.setDefault(new Locale(_frame.getProperties().getProperty("locale")));
		}
		catch (Exception exc)
		{
			// Reached if the Locale cannot be built; for example, a null code makes the
			// constructor throw, and the JVM then falls back to English.
			Locale.setDefault(Locale.ENGLISH);
		}
		// The dialog closes only after the properties have been saved and the Locale applied.
		dispose();
	}
	
	//------------------------------------------------------------------------------------------
	private CTMain _frame = null;
	
    
	
	//------------------------------------------------------------------------------------------
	// GUI Generated code
	//------------------------------------------------------------------------------------------
	
    private javax.swing.JButton _btnCancel;
    private javax.swing.JButton _btnOK;
    private javax.swing.JCheckBox _chkReadCDDB;
    private javax.swing.JCheckBox _chkUseProxy;
    /**
     * Holds the two language labels as plain strings.
     */
    private javax.swing.JComboBox _cmbLanguage;
    /**
     * The email and registration key fields are display only; saveSettings never reads them.
     */
    private javax.swing.JTextField _edtEmail;
    /**
     * Editable only while _chkUseProxy is ticked. Its text is stored unparsed under proxyPort.
     */
    private javax.swing.JTextField _edtProxyPort;
    private javax.swing.JTextField _edtProxyServer;
    private javax.swing.JTextField _edtRegistrationKey;
    private javax.swing.JPanel _pnlButtons;
    private javax.swing.JPanel _pnlMain;
    private javax.swing.JPanel _pnlProxy;
    private javax.swing.JLabel _txtEmail;
    private javax.swing.JLabel _txtLanguage;
    private javax.swing.JLabel _txtLanguageInfo;
    private javax.swing.JLabel _txtProxyPort;
    private javax.swing.JLabel _txtProxyServer;
    private javax.swing.JLabel _txtRegistrationKey;
    // End of variables declaration//GEN-END:variables

    private void initComponents()//GEN-BEGIN:initComponents
    {

        _pnlMain = new javax.swing.JPanel();
        _txtEmail = new javax.swing.JLabel();
        _edtEmail = new javax.swing.JTextField();
        _txtRegistrationKey = new javax.swing.JLabel();
        _edtRegistrationKey = new javax.swing.JTextField();
        _pnlProxy = new javax.swing.JPanel();
        _chkUseProxy = new javax.swing.JCheckBox();
        _txtProxyServer = new javax.swing.JLabel();
        _edtProxyServer = new javax.swing.JTextField();
        _txtProxyPort = new javax.swing.JLabel();
        _edtProxyPort = new javax.swing.JTextField();
        _chkReadCDDB = new javax.swing.JCheckBox();
        _txtLanguage = new javax.swing.JLabel();
        _cmbLanguage = new javax.swing.JComboBox();
        _txtLanguageInfo = new javax.swing.JLabel();
        _pnlButtons = new javax.swing.JPanel();
        _btnOK = new javax.swing.JButton();
        _btnCancel = new javax.swing.JButton();

        // Closing through the title bar disposes without saving, the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Each text is looked up in the CTSettings bundle for the default Locale that is current
        // when the dialog is constructed.
        setTitle(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSettings").getString("TITLE"));
        _pnlMain.setLayout(new java.awt.GridBagLayout());

        _pnlMain.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        _txtEmail.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSettings").getString("_txtEmail"));
        // gridx and gridy default to RELATIVE, so this label and the email field after it sit side
        // by side in row 0. Later components set explicit coordinates.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
        _pnlMain.add(_txtEmail, gridBagConstraints1);

        // Not editable, which matches saveSettings never writing the email or the license key.
        _edtEmail.setEditable(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
        _pnlMain.add(_edtEmail, gridBagConstraints1);

        _txtRegistrationKey.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSettings").getString("_txtRegistrationKey"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
        _pnlMain.add(_txtRegistrationKey, gridBagConstraints1);

        _edtRegistrationKey.setEditable(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
        _pnlMain.add(_edtRegistrationKey, gridBagConstraints1);

        // The proxy panel has its own grid: the checkbox spans both columns in row 0, and server
        // and port take rows 1 and 2.
        _pnlProxy.setLayout(new java.awt.GridBagLayout());

        _pnlProxy.setBorder(javax.swing.BorderFactory.createTitledBorder(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSettings").getString("_pnlProxy")));
        _chkUseProxy.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSettings").getString("_chkUseProxy"));
        _chkUseProxy.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                _chkUseProxyActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridwidth = 2;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
        _pnlProxy.add(_chkUseProxy, gridBagConstraints2);

        _txtProxyServer.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSettings").getString("_txtProxyServer"));
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
        _pnlProxy.add(_txtProxyServer, gridBagConstraints2);

        _edtProxyServer.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        _edtProxyServer.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        // weightx 1.0 gives this column any extra width, so the fields stretch while the labels
        // keep their size.
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
        _pnlProxy.add(_edtProxyServer, gridBagConstraints2);

        _txtProxyPort.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSettings").getString("_txtProxyPort"));
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
        _pnlProxy.add(_txtProxyPort, gridBagConstraints2);

        _edtProxyPort.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        _edtProxyPort.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new Insets(2, 2, 2, 2);
        _pnlProxy.add(_edtProxyPort, gridBagConstraints2);

        // Places the whole proxy panel in row 2 of the main grid, spanning both columns.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
        _pnlMain.add(_pnlProxy, gridBagConstraints1);

        _chkReadCDDB.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSettings").getString("_chkReadCDDB"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
        _pnlMain.add(_chkReadCDDB, gridBagConstraints1);

        _txtLanguage.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSettings").getString("_txtLocale"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
        _pnlMain.add(_txtLanguage, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
        _pnlMain.add(_cmbLanguage, gridBagConstraints1);

        // A red, centered note across both columns in row 5, below the language combo.
        _txtLanguageInfo.setForeground(Color.red);
        _txtLanguageInfo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        _txtLanguageInfo.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSettings").getString("_txtLocaleInfo"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
        _pnlMain.add(_txtLanguageInfo, gridBagConstraints1);

        // The main grid fills the center of the dialog and the button row sits at the bottom.
        getContentPane().add(_pnlMain, BorderLayout.CENTER);

        // The icon is loaded from the classpath; the leading slash makes the path absolute from
        // the classpath root.
        _btnOK.setIcon(new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/button_ok.png")));
        _btnOK.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSettings").getString("_btnOK"));
        _btnOK.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                _btnOKActionPerformed(evt);
            }
        });

        _pnlButtons.add(_btnOK);

        _btnCancel.setIcon(new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/button_cancel.png")));
        _btnCancel.setText(java.util.ResourceBundle.getBundle("sk/quadedex/catalog/CTSettings").getString("_btnCancel"));
        _btnCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                _btnCancelActionPerformed(evt);
            }
        });

        _pnlButtons.add(_btnCancel);

        getContentPane().add(_pnlButtons, BorderLayout.SOUTH);

        // pack sizes the dialog to its content, but init replaces that size with 400 by 300
        // afterwards.
        pack();
    }//GEN-END:initComponents

	/**
	 * Lets the user type in both proxy fields exactly when the proxy box is ticked. The event
	 * argument is unused, which is why init can call this with null.
	 */
	private void _chkUseProxyActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event__chkUseProxyActionPerformed
	{//GEN-HEADEREND:event__chkUseProxyActionPerformed
		_edtProxyServer.setEditable(_chkUseProxy.isSelected());
		_edtProxyPort.setEditable(_chkUseProxy.isSelected());
	}//GEN-LAST:event__chkUseProxyActionPerformed

	/**
	 * Discards every edit: nothing is written to the properties and the default Locale stays
	 * unchanged.
	 */
	private void _btnCancelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event__btnCancelActionPerformed
	{//GEN-HEADEREND:event__btnCancelActionPerformed
		dispose();
	}//GEN-LAST:event__btnCancelActionPerformed

	/**
	 * saveSettings disposes the dialog itself, so the OK path closes only after saving.
	 */
	private void _btnOKActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event__btnOKActionPerformed
	{//GEN-HEADEREND:event__btnOKActionPerformed
		saveSettings();
	}//GEN-LAST:event__btnOKActionPerformed

}
