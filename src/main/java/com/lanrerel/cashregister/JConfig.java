/*
 * Standalone editor window that loads register properties, resolves "userFile" inside "configDir"
 * and shows a JUserList for that file in a tab. main opens it with the file named by the first
 * argument, or register.ini in Test.baseDir.
 */
package com.lanrerel.cashregister;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.gui.JMainFrame;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JTabbedPane;

class JConfig extends JMainFrame {
	static final long serialVersionUID = 6458293652313977876L;
	File baseDir;

	public JConfig(File registerConfigFile) throws IOException {
		this(new MyFile(registerConfigFile).loadProperties());
	}

	public JConfig(Properties prop) throws IOException {
		super("CashRegister Configuration", true, false);
		baseDir = new File(prop.getProperty("configDir"));
		JTabbedPane tpane = new JTabbedPane();
		tpane.add("UserList", new JUserList(new File(baseDir, prop
				.getProperty("userFile"))));
		getContentPane().add(tpane);
		pack();
	}

	public static void main(String args[]) throws Exception {
		new JConfig(args.length > 0 ? new File(args[0]) : new File(Test.baseDir, "register.ini")).setVisible(true);
	}

}
