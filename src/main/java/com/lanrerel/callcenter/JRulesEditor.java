package com.lanrerel.callcenter;

import com.lanrerel.util.Settings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A JPanel for displaying a list of Rules and other tools to edit
 * a Script's Rules.
 */
class JRulesEditor extends JPanel {
	final static long serialVersionUID = 4917359071511317521L;
	Script script;
	DefaultListModel model;
	JList jlist;
	// the next instance variables are used to hold user rule input
	Question ruleQuestion = null;
	/**
	 * These fields belong to the editor, not to one dialog; the add action clears them before a
	 * new dialog opens.
	 */
	String ruleFilter = null;
	Question ruleFollowUp = null;
	ScriptSegment ruleSegment = null;

	static ResourceBundle lang = ResourceBundle
			.getBundle("com.lanrerel.callcenter.Language");
	
	/**
	 * Creates a new JRulesEditor instance.
	 * 
	 * @param s
	 *            the Script to edit
	 */
	public JRulesEditor(Script s) {
		script = s;
		model = new DefaultListModel();
		jlist = new JList(model);
		refreshList();
		setLayout(new BorderLayout());
		add(new JScrollPane(jlist));
		add(createToolBar(), BorderLayout.NORTH);
		setName(lang.getString("rules"));
	}
	
	/**
	 * Returns the JToolBar which is included in this panel.
	 * 
	 * @return the JToolBar
	 */
	JToolBar createToolBar() {
		JToolBar tools = new JToolBar();

		ImageIcon icon;
		JButton button;

		// add
		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Add16.gif"));
		button = new JButton(icon);
		button.setToolTipText(lang.getString("button_add"));
		button.setMnemonic((Integer) lang.getObject("button_add key"));
		button.addActionListener(new ActionListener() {
			// add a new Rule
			public void actionPerformed(ActionEvent e) {
				ruleQuestion = null; ruleFilter = null; ruleFollowUp = null; ruleSegment = null;
				// create dialog
				final JDialog dialog = new JDialog(JOptionPane
						.getFrameForComponent(JRulesEditor.this), lang
						.getString("add_rule"), true);
				// create master panel
				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

			
				// get choices for basic expression
					// filter options
				final DefaultComboBoxModel oModel = new DefaultComboBoxModel();
				final JComboBox oCombo = new JComboBox(oModel);
				// The option combo stays disabled until a question is picked, since its entries
				// are that question's answer options.
				oCombo.setEnabled(false);
				oCombo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						ruleFilter = (String) oCombo.getSelectedItem();
					}
				});
					// question options
				DefaultComboBoxModel qModel = new DefaultComboBoxModel();
				Question q;
				Iterator it = script.questionPool.iterator();
				while (it.hasNext()) {
					q = (Question) it.next();
					// Only questions with at least one answer option are offered, since a filter
					// needs an option to pick.
					if (q.answerOption.length > 0) {
						qModel.addElement(q);
					}
				}
				final JComboBox qCombo = new JComboBox(qModel);
				qCombo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						ruleQuestion = (Question) qCombo.getSelectedItem();
						if (ruleQuestion == null) {
							return;
						}
						// Locking the question combo after the first pick keeps oModel from
						// collecting the options of several questions.
						qCombo.setEnabled(false);
						for (int i = 0; i < ruleQuestion.answerOption.length; i++) {
							// The first option added becomes the selected item, which fires
							// oCombo's listener and sets ruleFilter to it without a user click.
							oModel.addElement(ruleQuestion.answerOption[i]);
						}
						oCombo.setEnabled(true);
					}
				});

				// get choices for follow-up options
					// a list of available ScriptSegments
				final JComboBox nsCombo = new JComboBox(script
						.getSegments());
				nsCombo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// Picking a segment clears any follow-up question, so only one follow-up
						// kind stays set.
						ruleFollowUp = null;
						ruleSegment = (ScriptSegment) nsCombo
								.getSelectedItem();
					}
				});
					// a list of available follow-up questions
				final JComboBox fqCombo = new JComboBox(script.getQuestions());
				fqCombo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						ruleSegment = null;
						ruleFollowUp = (Question) fqCombo.getSelectedItem();
					}
				});
					// disable both
				nsCombo.setEnabled(false);
				fqCombo.setEnabled(false);
					// add a radio button for providing follow-up segment
				final JRadioButton segmentButton = new JRadioButton(lang
						.getString("followup_segment")
						+ ": ");
				final JRadioButton questionButton = new JRadioButton(lang
						.getString("followup_question")
						+ ": ");
				// The two radio buttons are kept exclusive by hand. Selecting one deselects the
				// other and clears its field. Deselecting the only selected one selects it again,
				// so one stays chosen after the first click. Selecting a button enables its combo
				// and takes the item the combo shows; picking another item sets the field again.
				segmentButton.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent ev) {
						if (segmentButton.isSelected()) {
							ruleFollowUp = null;
							ruleSegment = (ScriptSegment) nsCombo.getSelectedItem();
							questionButton.setSelected(false);
							nsCombo.setEnabled(true);
							fqCombo.setEnabled(false);
						} else {
							ruleSegment = null;
							if (!questionButton.isSelected()) {
								segmentButton.setSelected(true);
							}
						}
					}
				});
				questionButton.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent ev) {
						if (questionButton.isSelected()) {
							ruleSegment = null;
							ruleFollowUp = (Question) fqCombo.getSelectedItem();
							segmentButton.setSelected(false);
							nsCombo.setEnabled(false);
							fqCombo.setEnabled(true);
						} else {
							ruleFollowUp = null;
							if (!segmentButton.isSelected()) {
								questionButton.setSelected(true);
							}
						}
					}
				});

				// create bottom buttonbar
				JPanel buttonPanel = new JPanel();
				JButton button = new JButton(lang.getString("button_ok"));
				button.setMnemonic((Integer) lang.getObject("button_ok key"));
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						// create a new rule
						Rule r;
						try {
							// A null segment means the follow-up question path, whose follow-up
							// may itself still be null.
							if (ruleSegment == null) { // last element type
														// which was set
								if (ruleQuestion == null)
									return;
								r = new Rule(ruleQuestion, new AnswerFilter(
										ruleQuestion, ruleFilter), ruleFollowUp);
							} else {
								r = new Rule(ruleQuestion, new AnswerFilter(
										ruleQuestion, ruleFilter), ruleSegment);
							}
						} catch (NullPointerException ex) {
							// A NullPointerException while building the rule leaves the dialog
							// open and adds nothing.
							return;
						}
						// add new rule
						script.rules.add(r);
						refreshList();
						jlist.setSelectedValue(r, true);
						// The dialog closes only after a rule was added.
						dialog.dispose();
					}
				});
				buttonPanel.add(button);
				button = new JButton(lang.getString("button_cancel"));
				button.setMnemonic((Integer) lang.getObject("button_cancel key"));
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						dialog.dispose();
					}
				});
				buttonPanel.add(button);

				// create main panel
				JPanel controls = new JPanel();
				controls.setLayout(new BoxLayout(controls, BoxLayout.Y_AXIS));
				controls.add(qCombo);
				controls.add(oCombo);
				JPanel sPanel = new JPanel();
				sPanel.add(segmentButton);
				sPanel.add(nsCombo);
				JPanel qPanel = new JPanel();
				qPanel.add(questionButton);
				qPanel.add(fqCombo);
				controls.add(sPanel);
				controls.add(qPanel);

				// add elements to dialog
				dialog.getContentPane().setLayout(new BorderLayout());
				dialog.getContentPane().add(controls);
				dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

				// show the dialog
				dialog.pack();
				dialog.setLocationRelativeTo(JRulesEditor.this);
				// The dialog is modal, so this call blocks until it is hidden or disposed.
				dialog.setVisible(true);
			}

		});
		tools.add(button);

		// delete
		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Delete16.gif"));
		button = new JButton(icon);
		button.setToolTipText(lang.getString("button_delete"));
		button.setMnemonic((Integer) lang.getObject("button_delete key"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Rule r = (Rule) jlist.getSelectedValue();
				// With nothing selected the rules stay as they are.
				if (r == null)
					return;
				script.rules.remove(r);
				refreshList();
			}
		});
		tools.add(button);

		// up
		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/navigation/Up16.gif"));
		button = new JButton(icon);
		button.setToolTipText(lang.getString("button_up"));
		button.setMnemonic((Integer) lang.getObject("button_up key"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Subtracting first rejects both no selection (-1 gives -2) and the top rule (0
				// gives -1).
				int n = jlist.getSelectedIndex() - 1;
				if (n < 0)
					return;
				Rule r = (Rule) jlist.getSelectedValue();
				// List indices equal rule indices because refreshList copies script.rules in
				// order. Removing r and inserting it at n moves it one place.
				script.rules.remove(r);
				script.rules.add(n, r);
				refreshList();
				jlist.setSelectedValue(r, true);
			}
		});
		tools.add(button);

		// down
		icon = new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/navigation/Down16.gif"));
		button = new JButton(icon);
		button.setToolTipText(lang.getString("button_down"));
		button.setMnemonic((Integer) lang.getObject("button_down key"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (jlist.getSelectedIndex() < 0)
					return;
				// No selection would give n=0 and pass the size check, so it is rejected first.
				int n = jlist.getSelectedIndex() + 1;
				if (n >= jlist.getModel().getSize())
					return;
				Rule r = (Rule) jlist.getSelectedValue();
				script.rules.remove(r);
				script.rules.add(n, r);
				// Rebuilding the model drops the selection, so r is selected again.
				refreshList();
				jlist.setSelectedValue(r, true);
			}
		});
		tools.add(button);

		return tools;
	}
	
	/**
	 * Refreshes the JList holding the Script's Rules.
	 */
	void refreshList() {
		model.clear();
		// Model order mirrors script.rules, which the up and down buttons rely on.
		for (Iterator i = script.rules.iterator(); i.hasNext();) {
			model.addElement(i.next());
		}
	}
}
