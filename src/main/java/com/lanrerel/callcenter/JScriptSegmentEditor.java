/*
 * Provides a panel that edits one ScriptSegment: its identifier shown as a label, its text in a
 * text area, and its ordered list of questions with a toolbar to add from the script's question
 * pool, delete and move them. setSegment switches the panel to another segment, or to none, which
 * disables every editing control, and then rebuilds the question list. Typed text reaches
 * segment.text only through the text area's input verifier, which runs when focus tries to leave
 * the area. Each toolbar action changes segment.questions directly and then calls refreshList to
 * rebuild the model from it.
 */
package com.lanrerel.callcenter;

import com.lanrerel.util.Settings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

class JScriptSegmentEditor extends JPanel {

	static final long serialVersionUID = -4863011245141789353L;

	/**
	 * May be null. Every toolbar action dereferences it, which is why setSegment disables those
	 * buttons whenever it is null.
	 */
	ScriptSegment segment;
	JLabel identifierField;
	JTextArea textArea;
	JList qlist;
	DefaultListModel model;
	JButton addButton;
	JButton deleteButton;
	JButton upButton;
	JButton downButton;
	
	/**
	 * a resource bundle containing language specific translations
	 */
	static ResourceBundle lang = ResourceBundle.getBundle("com.lanrerel.callcenter.Language");
	
	public JScriptSegmentEditor() {
		this(null);
	}
	
	public JScriptSegmentEditor(ScriptSegment s) {
		segment = s;
		setName("ScriptSegment Editor");
		setLayout(new BorderLayout());
		textArea = new JTextArea();
		textArea.setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				// Copies the text back as focus leaves the area. Returning true means focus is
				// never held back.
				segment.text = textArea.getText();
				return true;
			}
		});
		identifierField = new JLabel();
		JPanel textWithLabel = new JPanel(new BorderLayout());
		textWithLabel.add(new JScrollPane(textArea));
		textWithLabel.add(new JLabel(lang.getString("segment_text")), BorderLayout.NORTH);
		
		model = new DefaultListModel<Question>();
		qlist = new JList<Question>(model);
		qlist.setPrototypeCellValue("1234567890");
		// Clears the freshly created model here; setSegment fills it at the end of the
		// constructor.
		refreshList();
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,new JScrollPane(qlist),textWithLabel));
		// Must run before setSegment below, which enables or disables the buttons this creates.
		panel.add(createToolBar(), BorderLayout.NORTH);
		add(panel);
		add(identifierField, BorderLayout.NORTH);
		
		setSegment(segment);
	}

	/**
	 * create the toolbar for the segment editor
	 * 
	 * @return the toolbar to add, remove and reorder questions
	 */
	JComponent createToolBar() {
		JToolBar tools = new JToolBar();
		tools.setLayout(new FlowLayout(FlowLayout.LEFT));
		tools.add(new JLabel(lang.getString("questions")+":"));
		
		// add the ADD button to the toolbar
		ImageIcon icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Add16.gif"));
		addButton = new JButton(icon);
		addButton.setToolTipText(lang.getString("button_add"));
		addButton.setMnemonic('A');
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The true argument makes the dialog modal, so setVisible blocks until OK or
				// Cancel disposes it.
				final JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(JScriptSegmentEditor.this),
						lang.getString("dialog_addQuestion title"), true);
				DefaultListModel m = new DefaultListModel<Question>();
				final JList list = new JList(m);
				Iterator i = segment.script.questionPool.iterator();
				while (i.hasNext()) {
					Question q = (Question) i.next();
					// Leaves out questions the segment already has, so this dialog cannot add a
					// duplicate.
					if (segment.questions.contains(q)) continue;
					m.addElement(q);
				}
				JPanel panel = new JPanel();
				JButton button = new JButton(lang.getString("button_ok"));
				button.setMnemonic(((Integer)(lang.getObject("button_ok key"))).intValue());
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						Object[] ql = list.getSelectedValues();
						if (ql == null) return;
						// Selected questions are appended in list order. With nothing selected, OK
						// just closes the dialog.
						for (int i = 0; i < ql.length; i++) segment.questions.add((Question) ql[i]);
						refreshList();
						dialog.dispose();
					}
				});
				panel.add(button);
				button = new JButton(lang.getString("button_cancel"));
				button.setMnemonic(((Integer)(lang.getObject("button_cancel key"))).intValue());
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						dialog.dispose();
					}
				});
				panel.add(button);
				dialog.getContentPane().setLayout(new BorderLayout());
				dialog.getContentPane().add(new JScrollPane(list));
				dialog.getContentPane().add(panel, BorderLayout.SOUTH);
				dialog.pack();
				dialog.setLocationRelativeTo(JScriptSegmentEditor.this);
				dialog.setVisible(true);
			}
		});
		tools.add(addButton);
		
		// add the DELETE button to the toolbar
		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Delete16.gif"));
		deleteButton = new JButton(icon);
		deleteButton.setToolTipText(lang.getString("button_delete"));
		deleteButton.setMnemonic(((Integer)(lang.getObject("button_delete key"))).intValue());
		deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object[] q = qlist.getSelectedValues();
				if (q == null) return;
				// The question list keeps JList's default multiple-selection mode, so several
				// questions can be removed at once.
				for (int i = 0; i < q.length; i++) segment.questions.remove(q[i]);
				refreshList();
			}
		});
		tools.add(deleteButton);
		
		// add the MOVE UP button to the toolbar
		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/navigation/Up16.gif"));
		upButton = new JButton(icon);
		upButton.setToolTipText(lang.getString("button_up"));
		upButton.setMnemonic(((Integer)(lang.getObject("button_up key"))).intValue());
		upButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object[] ql = qlist.getSelectedValues();
				if (ql == null) return;
				// Moving needs one definite question, so a multiple selection is refused with a
				// warning.
				if (ql.length != 1) {
					JOptionPane.showMessageDialog(JScriptSegmentEditor.this, lang.getString("single_selection_only"),
							lang.getString("cannot_proceed"), JOptionPane.WARNING_MESSAGE);
					return;
				}
				Question q = (Question) ql[0];
				// Example: at index 2, q is removed and reinserted at 1. At index 0, n is -1 and
				// nothing moves.
				int n = segment.questions.indexOf(q) - 1;
				if (n < 0) return;
				segment.questions.remove(q);
				segment.questions.add(n, q);
				refreshList();
				qlist.setSelectedValue(q, true);
			}
		});
		tools.add(upButton);
		
		// add the MOVE DOWN button to the toolbar
		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/navigation/Down16.gif"));
		downButton = new JButton(icon);
		downButton.setToolTipText(lang.getString("button_down"));
		downButton.setMnemonic(((Integer)lang.getObject("button_down key")).intValue());
		downButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object[] ql = qlist.getSelectedValues();
				if (ql == null) return;
				if (ql.length != 1) {
					JOptionPane.showMessageDialog(JScriptSegmentEditor.this, lang.getString("single_selection_only"),
							lang.getString("cannot_proceed"), JOptionPane.WARNING_MESSAGE);
					return;
				}
				Question q = (Question) ql[0];
				int n = segment.questions.indexOf(q) + 1;
				// Checked against the size before removal, so the last question stays put.
				// Removing q first shifts its successor into its place, so inserting at the old
				// index + 1 puts q just after it.
				if (n >= segment.questions.size()) return;
				segment.questions.remove(q);
				segment.questions.add(n, q);
				refreshList();
				qlist.setSelectedValue(q, true);
			}
		});
		tools.add(downButton);
		return tools;
	}
	
	/**
	 * refresh the list of questions
	 */
	void refreshList() {
		model.clear();
		// The model is cleared first, so having no segment leaves an empty list.
		if (segment == null) return;
		Iterator i = segment.questions.iterator();
		while (i.hasNext()) model.addElement(i.next());
	}

	public ScriptSegment getSegment() {
		return segment;
	}

	public void setSegment(ScriptSegment segment) {
		this.segment = segment;
		if (segment == null) {
			// Clears and disables every control so no action can reach a null segment.
			identifierField.setText(null);
			textArea.setText(null);
			textArea.setEnabled(false);
			qlist.setEnabled(false);
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		} else {
			identifierField.setText(segment.identifier);
			textArea.setText(segment.text);
			textArea.setEnabled(true);
			qlist.setEnabled(true);
			addButton.setEnabled(true);
			deleteButton.setEnabled(true);
			upButton.setEnabled(true);
			downButton.setEnabled(true);
		}
		// Always rebuilds the question list so it shows the new segment's questions, or nothing.
		refreshList();
	}
}
