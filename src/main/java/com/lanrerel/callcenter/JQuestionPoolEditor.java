/*
 * Shows the questions of a QuestionPool as a single-selection list beside a JQuestionEditor, with
 * a toolbar to add, delete and reorder them. The list model is a copy of the pool that refreshList
 * rebuilds, so row i stands for questionPool.get(i) only while every change to the pool is
 * followed by a refresh. Selecting a row hands that question to the editor. Each toolbar action
 * changes the pool first, then refreshes, then reselects the affected question so the editor
 * follows it.
 */
package com.lanrerel.callcenter;

import com.lanrerel.io.ExtensionFileFilter;
import com.lanrerel.util.Settings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class JQuestionPoolEditor
        extends JPanel
        implements ListSelectionListener {
	final static long serialVersionUID = 966667245097168206L;
	/**
	 * Handed out by getQuestionPool; the toolbar actions change this same object in place.
	 */
	final QuestionPool	questionPool;
	
	JList				jlist;
	DefaultListModel	listModel;
	JFileChooser		fileChooser;
	JQuestionEditor		qEditor;
	
	ResourceBundle lang = ResourceBundle.getBundle("com.lanrerel.callcenter.Language");
	
	public JQuestionPoolEditor(QuestionPool qp) {
		setName(lang.getString("questions"));
				
		questionPool = qp;
		setLayout(new BorderLayout());
		
		// The model must exist before refreshList fills it, and it is filled before the JList is
		// built on it.
		listModel = new DefaultListModel();
		refreshList();
		jlist = new JList(listModel);
		jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jlist.addListSelectionListener(this);
		
		// Starts empty; valueChanged supplies a question once a row is selected.
		qEditor = new JQuestionEditor(null);
		
		JSplitPane splitPane = new JSplitPane(
				JSplitPane.HORIZONTAL_SPLIT,
				new JScrollPane(jlist),
				qEditor
		);
		
		add(splitPane);
		add(createToolBar(), BorderLayout.NORTH);
		
		// fileChooser
		fileChooser = new JFileChooser();
		fileChooser.addChoosableFileFilter(
				new ExtensionFileFilter("xml", "XML files (*.xml)")
		);
	}
	
	public void valueChanged(ListSelectionEvent e) {
		// An index of -1 means nothing is selected, which empties the editor.
		int i = jlist.getSelectedIndex();
		if (i < 0) {
			qEditor.setQuestion(null);
		} else {
			qEditor.setQuestion(questionPool.get(i));
		}
	}
	
	public QuestionPool getQuestionPool() {
		return questionPool;
	}
	
	public void refreshList() {
		listModel.clear();
		for(int i=0; i<questionPool.size(); i++) {
			listModel.addElement(questionPool.get(i));
		}
	}
	
	JToolBar createToolBar() {
		JToolBar tools = new JToolBar();
		
		ImageIcon icon;
		JButton button;
		
		// add
		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Add16.gif"));
		button = new JButton(icon);
		button.setToolTipText(lang.getString("button_add"));
		// The bundle must hold an Integer under this key, or the cast throws ClassCastException.
		button.setMnemonic((Integer)lang.getObject("button_add key"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String p = JOptionPane.showInputDialog(
						JQuestionPoolEditor.this,
						lang.getString("dialog_addQuestion"),
						lang.getString("dialog_addQuestion title"),
						JOptionPane.QUESTION_MESSAGE
				);
				// A cancelled dialog gives null and an empty entry is ignored; both leave the pool
				// untouched.
				if (p==null) return;
				if (p.equals("")) return;
				
				Question q = new Question(p, lang.getString("new_question"));
				try {
					// Appends at the end; an IllegalArgumentException from the pool is shown as
					// the "question_exists" message and the list is not refreshed.
					questionPool.add(questionPool.size(), q);
				} catch(IllegalArgumentException ex) {
					JOptionPane.showMessageDialog(
							JQuestionPoolEditor.this,
							lang.getString("question_exists")
					);
					return;
				}
				
				refreshList();
				// Reselecting by value scrolls to the new row and, through valueChanged, opens it
				// in the editor.
				jlist.setSelectedValue(q, true);
			}
		});
		tools.add(button);
		
		// delete
		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Delete16.gif"));
		button = new JButton(icon);
		button.setToolTipText(lang.getString("button_delete"));
		button.setMnemonic((Integer)lang.getObject("button_delete key"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The list is refreshed only when removal succeeds; an
					// IllegalArgumentException is shown as a "question_in_use" warning.
					questionPool.remove((Question)jlist.getSelectedValue());
					refreshList();
				} catch(IllegalArgumentException ex) {
					JOptionPane.showMessageDialog(
							JQuestionPoolEditor.this,
							lang.getString("question_in_use"),
							lang.getString("cannot_do"),
							JOptionPane.WARNING_MESSAGE
					);
				}
			}
		});
		tools.add(button);
		
		// up
		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/navigation/Up16.gif"));
		button = new JButton(icon);
		button.setToolTipText(lang.getString("button_up"));
		button.setMnemonic((Integer)lang.getObject("button_up key"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int n = jlist.getSelectedIndex() - 1;
				// No selection gives -2 and the first row gives -1, so both stop here.
				if (n < 0) return;
				Question q = (Question)jlist.getSelectedValue();
				// Reordering edits the pool's questions list directly instead of going through the
				// pool's add and remove.
				questionPool.questions.remove(q);
				questionPool.questions.add(n, q);
				refreshList();
				jlist.setSelectedValue(q, true);
			}
		});
		tools.add(button);
		
		// down
		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/navigation/Down16.gif"));
		button = new JButton(icon);
		button.setToolTipText(lang.getString("button_down"));
		button.setMnemonic((Integer)lang.getObject("button_down key"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (jlist.getSelectedIndex() < 0) return;
				int n = jlist.getSelectedIndex() + 1;
				// Stops on the last row. For row 1 of 4, removing q shifts the old row 2 to index
				// 1, so inserting at 2 places q just after it.
				if (n >= jlist.getModel().getSize()) return;
				Question q = (Question)jlist.getSelectedValue();
				questionPool.questions.remove(q);
				questionPool.questions.add(n, q);
				refreshList();
				jlist.setSelectedValue(q, true);
			}
		});
		tools.add(button);
		
		return tools;
	}
}
