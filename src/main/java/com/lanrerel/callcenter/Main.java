/*
 * Starts the application by showing a splash screen and loading properties from the file named by
 * the first argument or, failing that, one picked in a file chooser. It then turns up to four path
 * properties into Files and opens a visible JCallCenter built from them.
 */
package com.lanrerel.callcenter;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.Debug;
import com.lanrerel.util.gui.SplashScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Main class of Callcenter application 
 */

public class Main {
    static public String propertyFileName = "callcenter.ini";
    /**
     *  Main entry point for application
     */
    public static void main(String[] args)  {
        SplashScreen.splash().disposeAfter(3000); // three seconds
        try {
            MyFile propFile = new MyFile("d:\\users\\someuser\\projects\\java\\src\\com\\lanrerel\\callcenter\\doc-files\\callcenter.ini");
            Properties properties = new Properties ();
            try {
                // A missing argument is raised as IOException so that it takes the same chooser
                // fallback as an unreadable file.
                if (args.length <= 0) throw new IOException ("no property file given");
                propFile = new MyFile (args[0]);
                properties = propFile.loadProperties();
            } catch (IOException e) {
                JFileChooser fc = new JFileChooser ();
                fc.setDialogTitle ("select property file");
                int option = fc. showOpenDialog (null);
                if (option == JFileChooser.APPROVE_OPTION) {
                    try (FileInputStream in = new FileInputStream (fc.getSelectedFile ())) {
                        properties. load (in);
                    }
                } else {
                    // Cancelling the chooser ends the program with status 0.
                    System.exit (0);
                }
            }
            // A key absent from the properties leaves its File null, and that null is passed on to
            // JCallCenter.
            File prospectFile = null, profileFile = null, scriptFile = null,
            exchangePropertiesFile = null;
            String s;
            s = properties.getProperty ("prospectFile");
            if (s != null) prospectFile = new File (s);
            s = properties.getProperty ("profileFile");
            if (s != null) profileFile = new File (s);
            s = properties.getProperty ("scriptFile");
            if (s != null) scriptFile = new File (s);
            s = properties.getProperty ("exchangePropertiesFile");
            if (s != null) exchangePropertiesFile = new File (s);

            JCallCenter jcc = new JCallCenter(prospectFile, profileFile, scriptFile,
            exchangePropertiesFile);

            jcc.setVisible(true);
        } catch (Throwable t) {
            // Any Throwable, including an IOException from loading the chosen file, is logged and
            // shown with its class name as the title, and the process then ends with status 1.
            Debug.printToTempFile(t);
            t.printStackTrace();
            JOptionPane.showMessageDialog(null, t.getMessage(), t.getClass().getName(), JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }
}
