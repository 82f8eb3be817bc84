/*
 * Opens a frame for one user's register configuration, loaded from the base directory, and shows
 * the user name in a label. If loading throws DBException, the error is logged under baseDir and
 * shown in a dialog, config stays null, and the frame is still built and packed.
 */
package com.lanrerel.cashregister;

import com.lanrerel.util.gui.JMainFrame;

import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

class JUserConfig 
extends JMainFrame {
    static final long serialVersionUID = -8537297255951898558L;

    File baseDir;
    String userName;
    RegisterConfiguration config;
        

    public JUserConfig(File baseDir, String userName)
    throws IOException {
        super("User Configuration: " + userName, true, false);
            
        this.baseDir = baseDir;
        this.userName = userName;
        
        try {
            config = new RegisterConfiguration(userName, null, baseDir, null);
        } catch (DBException ex) {
            Utils.logException(baseDir, ex);
            JOptionPane.showMessageDialog(this, ex.getMessage());
        }
            
        getContentPane().add(new JLabel(userName));
        pack();
    }
    
    public static void main(String[] args) 
    throws Exception {
        // Opens a test configuration window for "Testuser" under the given directory, else Test.baseDir.
        new JUserConfig(args.length > 0 ? new File(args[0]) : Test.baseDir, "Testuser").setVisible(true);
    }

}
