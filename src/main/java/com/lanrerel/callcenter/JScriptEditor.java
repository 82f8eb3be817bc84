/*
 * Builds the main window for editing a Script: a tabbed frame whose first tab pairs a list of the
 * script's segments with a JScriptSegmentEditor, followed by a question pool tab and a rules tab.
 * All three sub-editors work on the one Script object held in the script field, so each
 * whole-script change (new, load) is followed by refreshList on this frame and on every sub-editor
 * to bring the views back in step. Picking an entry in the segment list passes that segment to the
 * segment editor. The toolbar adds, deletes and reorders segments, and the File menu resets,
 * loads, saves and closes.
 */
package com.lanrerel.callcenter;

import com.lanrerel.io.ExtensionFileFilter;
import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.Menus;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.xml.sax.SAXException;

/**
 * Segment list positions map straight onto script.segments, so listModel must always hold the
 * segments in the same order; refreshList rebuilds it from scratch after every structural change.
 */
public class JScriptEditor extends JMainFrame {

	static final long serialVersionUID = 2659399918005384689L;

	/**
	 * Shared with rEditor, and its questionPool with qEditor; replacing the object rather than
	 * mutating it leaves those editors pointing at the old one.
	 */
	Script script;
	JList slist;
	DefaultListModel listModel;
	JScriptSegmentEditor sEditor;
	JRulesEditor rEditor;
	JFileChooser fileChooser;
	JQuestionPoolEditor qEditor;

	/**
	 * a resource bundle containing language specific translations
	 */
	static ResourceBundle lang = ResourceBundle.getBundle("com.lanrerel.callcenter.Language");

	public JScriptEditor() {
		this(new Script());
	}

	/**
	 * construct a ScriptEditor for the given script file
	 * 
	 * @param scriptFile the script file to be edited
	 */
	public JScriptEditor(File scriptFile) {
		// Runs the Script constructor chain first, so every widget and sub-editor exists before
		// the import fills the script they already reference.
		this();
		try {
			script.importXML(scriptFile);
			refreshList();
			sEditor.refreshList();
			qEditor.refreshList();
			rEditor.refreshList();
			// Later Save and Open dialogs start from the file that was just loaded.
			fileChooser.setSelectedFile(scriptFile);
		} catch (IOException ex) {
			// On failure the window still opens, showing whatever the script holds after the
			// failed import.
			JOptionPane.showMessageDialog(this, ex.getMessage(), "IO Error", JOptionPane.ERROR_MESSAGE);
		} catch (SAXException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "XML Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public JScriptEditor(Script s) {
		super("JScriptEditor");
		// A null argument gets an empty script, so script is never null after construction.
		script = (s == null ? new Script() : s);
		fileChooser = new JFileChooser();
		fileChooser.addChoosableFileFilter(new ExtensionFileFilter("xml", "XML files (*.xml)"));
		setJMenuBar(createMenu());
		// listModel must exist before refreshList, which runs before the JList that displays it is
		// created.
		listModel = new DefaultListModel<ScriptSegment>();
		refreshList();
		// Starts with no segment, which disables its controls until the user picks one.
		sEditor = new JScriptSegmentEditor(null);
		qEditor = new JQuestionPoolEditor(script.questionPool);

		// setup the segment selector at the left side
		slist = new JList<ScriptSegment>(listModel);
		// The list sizes its cells from this sample string instead of measuring each segment,
		// which fixes the column width.
		slist.setPrototypeCellValue("1234567890");
		slist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		slist.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// An index of -1 means the selection was cleared. Any other index is valid in
				// script.segments only because listModel mirrors that list's order.
				int i = slist.getSelectedIndex();
				if (i < 0) sEditor.setSegment(null); else sEditor.setSegment(script.segments.get(i));
			}
		});

		JPanel panel = new JPanel(new BorderLayout());
		// JTabbedPane.add(Component) takes the tab title from the component's name, so this sets
		// the first tab's label.
		panel.setName(lang.getString("scriptSegments"));
		panel.add(createToolBar(), BorderLayout.NORTH);
		panel.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(slist), sEditor));

		JTabbedPane tabs = new JTabbedPane();
		getContentPane().add(tabs);
		tabs.add(panel);
		tabs.add(qEditor);
		// Created after the other tabs so it appears as the third tab.
		rEditor = new JRulesEditor(script);
		tabs.add(rEditor);

		pack();
	}

	public void setScript(Script s) {
		script = s;
		refreshList();
	}

	/**
	 * set the current directory of the save/load file chooser
	 * 
	 * @param dir the directory to set as current directory
	 */
	public void setCurrentDirectory(File dir) {
		fileChooser.setCurrentDirectory(dir);
	}

	/**
	 * refresh the list of script segments
	 */
	void refreshList() {
		listModel.clear();
		for (int i = 0; i < script.segments.size(); i++) listModel.addElement(script.segments.get(i));
	}

	boolean confirmDiscard() {
		// OK_OPTION and YES_OPTION share the value 0, so the comparison below is true exactly when
		// OK was pressed; closing the dialog or Cancel returns false.
		int c = JOptionPane.showConfirmDialog(this, lang.getString("sure to discard changes?"), lang.getString("confirmation"), JOptionPane.OK_CANCEL_OPTION);
		return c == JOptionPane.YES_OPTION;
	}

	/**
	 * create the toolbar used to add, delete and move script segments
	 * 
	 * @return the toolbar with buttons to edit script segments
	 */
	JToolBar createToolBar() {
		JToolBar tools = new JToolBar();
		tools.add(new JLabel(lang.getString("scriptSegments") + ": "));

		// add the ADD button to the toolbar
		ImageIcon icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Add16.gif"));
		JButton button = new JButton(icon);
		button.setToolTipText(lang.getString("button_add"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String identifier = JOptionPane.showInputDialog(JScriptEditor.this, lang.getString("dialog_addSegment"), lang.getString("dialog_addSegment title"), JOptionPane.QUESTION_MESSAGE);
				// A cancelled dialog (null) or an empty name adds nothing.
				if (identifier == null) return;
				if (identifier.equals("")) return;
				ScriptSegment segment = new ScriptSegment(script,identifier);
				// A false return is reported as an existing segment, and the list is left
				// unchanged.
				if (!script.addSegment(segment)) {
					JOptionPane.showMessageDialog(JScriptEditor.this, lang.getString("segment_exists"));
					return;
				}
				refreshList();
				// Selecting the new segment also fires the selection listener, so the segment
				// editor switches to it.
				slist.setSelectedValue(segment, true);
			}
		});
		tools.add(button);

		// add the DELETE button to the toolbar
		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Delete16.gif"));
		button = new JButton(icon);
		button.setToolTipText(lang.getString("button_delete"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				script.segments.remove(slist.getSelectedValue());
				refreshList();
			}
		});
		tools.add(button);
		
		// add the MOVE UP button to the toolbar
		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/navigation/Up16.gif"));
		button = new JButton(icon);
		button.setToolTipText(lang.getString("button_up"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no selection the index is -1 and n becomes -2, so this check covers both
				// "nothing selected" and "already first". Example: the segment at index 3 is
				// removed and reinserted at 2.
				int n = slist.getSelectedIndex() - 1;
				if (n < 0) return;
				ScriptSegment s = (ScriptSegment) slist.getSelectedValue();
				script.segments.remove(s);
				script.segments.add(n, s);
				refreshList();
				slist.setSelectedValue(s, true);
			}
		});
		tools.add(button);
		
		// add the MOVE DOWN button to the toolbar
		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/navigation/Down16.gif"));
		button = new JButton(icon);
		button.setToolTipText(lang.getString("button_down"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Without this check a missing selection (index -1) would give n = 0 and pass the
				// bounds test below.
				if (slist.getSelectedIndex() < 0) return;
				int n = slist.getSelectedIndex() + 1;
				// Uses the size before removal, so the last segment (index size-1) stops here.
				if (n >= script.segments.size()) return;
				ScriptSegment s = (ScriptSegment) slist.getSelectedValue();
				// Removing first shifts later segments left, so inserting at the old index + 1
				// puts s after its former successor: [A,B,C] with B at 1 becomes [A,C] and then
				// [A,C,B].
				script.segments.remove(s);
				script.segments.add(n, s);
				refreshList();
				slist.setSelectedValue(s, true);
			}
		});
		tools.add(button);

		return tools;
	}

	/**
	 * create the menu for this script editor
	 * 
	 * @return the menu bar for the script editor gui
	 */
	JMenuBar createMenu() {
		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu(lang.getString("menu_file"));
		// The bundle must store mnemonic keys as Integer objects; a missing key or another type
		// throws while the menu is being built.
		fileMenu.setMnemonic(((Integer)lang.getObject("menu_file key")).intValue());
		menuBar.add(fileMenu);

		ImageIcon icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/New16.gif"));
		JMenuItem item = new JMenuItem(lang.getString("menu_file_new"), icon);
		item.setMnemonic(((Integer)lang.getObject("menu_file_new key")).intValue());
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!confirmDiscard()) return;
				// Resets the shared script in place, so the sub-editors can keep their references
				// and only need the refreshes that follow.
				script.reset();
				refreshList();
				sEditor.refreshList();
				qEditor.refreshList();
				rEditor.refreshList();
			}
		});
		fileMenu.add(item);

		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Open16.gif"));
		item = new JMenuItem(lang.getString("menu_file_load"), icon);
		item.setMnemonic(((Integer)lang.getObject("menu_file_load key")).intValue());
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Asks before opening the file dialog, so cancelling either dialog leaves the
				// script untouched.
				if (!confirmDiscard()) return;
				int chosen = fileChooser.showOpenDialog(JScriptEditor.this);
				if (chosen == JFileChooser.APPROVE_OPTION) {
					try {
						script.importXML(fileChooser.getSelectedFile());
						refreshList();
						sEditor.refreshList();
						qEditor.refreshList();
						rEditor.refreshList();
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(JScriptEditor.this, ex.getMessage(), "IO Error", JOptionPane.ERROR_MESSAGE);
					} catch (SAXException ex) {
						JOptionPane.showMessageDialog(JScriptEditor.this, ex.getMessage(), "XML Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		fileMenu.add(item);

		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Save16.gif"));
		item = new JMenuItem(lang.getString("menu_file_save"), icon);
		item.setMnemonic(((Integer)lang.getObject("menu_file_save key")).intValue());
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int chosen = fileChooser.showSaveDialog(JScriptEditor.this);
				if (chosen == JFileChooser.APPROVE_OPTION) {
					try {
						// false opens the file for overwriting rather than appending, and the
						// writer encodes the XML as UTF-8.
						FileOutputStream stream = new FileOutputStream(fileChooser.getSelectedFile(),false);
						OutputStreamWriter out = new OutputStreamWriter(stream, "UTF8");
						script.exportXML(out);
						out.flush();
						out.close();
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(JScriptEditor.this, ex.getMessage(), "IO Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		fileMenu.add(item);

		item = new JMenuItem(lang.getString("menu_file_close"));
		item.setMnemonic(((Integer)lang.getObject("menu_file_close key")).intValue());
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!confirmDiscard()) return;
				// Closes only this window, while Exit below ends the whole JVM.
				JScriptEditor.this.dispose();
			}
		});
		fileMenu.add(item);

		item = new JMenuItem(lang.getString("menu_file_exit"));
		item.setMnemonic(((Integer)lang.getObject("menu_file_exit key")).intValue());
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!confirmDiscard()) return;
				System.exit(0);
			}
		});
		fileMenu.add(item);

		JMenu winMenu = new JMenu(lang.getString("menu_window"));
		winMenu.setMnemonic(((Integer)lang.getObject("menu_window key")).intValue());
		menuBar.add(winMenu);
		winMenu.add(Menus.createLookAndFeelMenu(this));

		JMenu helpMenu = new JMenu(lang.getString("menu_help"));
		helpMenu.setMnemonic(((Integer)lang.getObject("menu_help key")).intValue());
		helpMenu.add(Menus.createAboutBoxMenuItem(this));
		menuBar.add(helpMenu);

		return menuBar;
	}

	public static void main(String[] args) {
		Script script = new Script();
		// A missing, unreadable or malformed file quietly falls back to an empty script instead of
		// showing an error.
		if (args.length > 0) try {
			File file = new File(args[0]);
			script.importXML(file);
		} catch (SAXException e) {
			script = new Script();
		} catch (IOException e) {
			script = new Script();
		}
		new JScriptEditor(script).setVisible(true);
	}
}
