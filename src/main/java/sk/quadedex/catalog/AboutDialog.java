/*
 * Builds the modal About box over the main window: the program title with its icon, the version
 * text from User and the e-mail from the program's properties, plus an OK button that closes it.
 * Its own strings come from the AboutDialog resource bundle, and the program title comes from
 * CTMain's bundle.
 */
package sk.quadedex.catalog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sk.quadedex.catalog.object.User;
import sk.quadedex.common.utils.Utils;

/**
 * Modal About box over CTMain: program name, version (full or trial) and the registered e-mail.
 */
public class AboutDialog extends javax.swing.JDialog
{
    public AboutDialog(CTMain frame)
    {
        // true makes the dialog modal, so input to the frame is blocked while it is shown.
        super(frame, true);
        ResourceBundle res = ResourceBundle.getBundle("sk/quadedex/catalog/AboutDialog");
        setTitle(res.getString("TITLE"));

        // Zero rows and one column means each added label takes a new row, so the three labels
        // stack vertically.
        JPanel pnlInfo = new JPanel(new GridLayout(0, 1, 5, 5));
        pnlInfo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnlInfo.add(new JLabel(ResourceBundle.getBundle("sk/quadedex/catalog/CTMain").getString("TITLE"),
                new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/catalog.gif")), JLabel.LEFT));
        pnlInfo.add(new JLabel(User.getVersion()));
        String email = CTMain.getProperties().getProperty("email");
        // Without an e-mail property the label shows just its text and a space, not the word null.
        pnlInfo.add(new JLabel(res.getString("txtEmail") + " " + (email == null ? "" : email)));
        getContentPane().add(pnlInfo, BorderLayout.CENTER);

        JButton btnOK = new JButton(res.getString("btnOK"),
                new ImageIcon(getClass().getResource("/sk/quadedex/catalog/images/button_ok.png")));
        btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setVisible(false);
                dispose();
            }
        });
        JPanel pnlButtons = new JPanel();
        pnlButtons.add(btnOK);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);

        // pack has to come before centring, because centerWindow works from the packed size.
        pack();
        setLocation(Utils.centerWindow(getSize()));
    }
}
