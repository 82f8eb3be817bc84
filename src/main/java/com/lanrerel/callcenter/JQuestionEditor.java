/*
 * Swing form that edits a Question in place: its display text, exclusive and multiple flags and
 * answer options are written straight into the question's fields as the user changes them, while
 * the property is shown read-only. setQuestion loads a question's values and enables the controls,
 * or clears and disables all of them when given null.
 */
package com.lanrerel.callcenter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class JQuestionEditor extends JPanel {
	static final long serialVersionUID = -1484696472567363702L;

	Question question;
	JTextField displayField;
	JTextField propertyField;
	JCheckBox exclusiveBox;
	JCheckBox multipleBox;
	JTextArea answerField;
	
	static ResourceBundle lang=
		ResourceBundle.getBundle("com.lanrerel.callcenter.Language");
		
	public JQuestionEditor() {
		// Starts with no question, so every control begins cleared and disabled.
		this(null);
	}
	
	public JQuestionEditor(Question q) {
		question=q;
		if (q != null)
			setName(q.toString());
		
		displayField=new JTextField();
		// An empty display text is rejected, which keeps focus in the field; any other text is
		// copied into the question.
		displayField.setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent c) {
				if (displayField.getText() == null)
					return false;
				if (displayField.getText().equals(""))
					return false;
				question.display=displayField.getText();
				return true;
			}});
		
		propertyField=new JTextField();
		propertyField.setEditable(false);
		exclusiveBox=new JCheckBox();
		exclusiveBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The null check covers setQuestion(null), which clears the box after the question
				// has already been dropped.
				if (question != null)
					question.exclusive=exclusiveBox.isSelected();
			}});
		multipleBox=new JCheckBox();
		multipleBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (question != null)
					question.multiple=multipleBox.isSelected();
			}});
		answerField=new JTextArea();
		answerField.setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent c) {
				// one answer option per line
				String s=answerField.getText();
				// Both CR and LF are delimiters and runs of them merge, so blank lines give no
				// option; for "Yes\n\n No \r\n" the tokens are "Yes" and " No ", trimmed to
				// {"Yes","No"}.
				StringTokenizer st=new StringTokenizer(s,"\r\n");
				Vector<String> v=new Vector<String>(st.countTokens());
				while (st.hasMoreElements())
					v.add(st.nextToken().trim());
				question.answerOption=v.toArray(new String[v.size()]);
				return true;
			}});
		
		// Zero rows and two columns, so rows grow as each label/control pair is added.
		JPanel fieldGrid=new JPanel(new GridLayout(0,2));
		fieldGrid.add(new JLabel(lang.getString("answer_property")));
		fieldGrid.add(propertyField);
		fieldGrid.add(new JLabel(lang.getString("answer_display")));
		fieldGrid.add(displayField);
		fieldGrid.add(new JLabel(lang.getString("answer_exclusive")));
		fieldGrid.add(exclusiveBox);
		fieldGrid.add(new JLabel(lang.getString("answer_multiple")));
		fieldGrid.add(multipleBox);
		
		setLayout(new BorderLayout());
		add(fieldGrid, "North");
		JLabel answerLabel=new JLabel(lang.getString("answer_possible"));
		answerLabel.setHorizontalAlignment(JLabel.LEFT);
		JPanel answerPanel=new JPanel(new BorderLayout());
		answerPanel.add(answerLabel, "North");
		answerPanel.add(answerField);
		add(answerPanel);
		// Runs last, once every control exists, to fill or disable them all.
		setQuestion(question);
	}
	
	public Question getQuestion() {
		return question;
	}
	
	public void setQuestion(Question q) {
		if (q == null) {
			question=null;
			propertyField.setText(null);
			propertyField.setEnabled(false);
			displayField.setText(null);
			displayField.setEnabled(false);
			exclusiveBox.setSelected(false);
			exclusiveBox.setEnabled(false);
			multipleBox.setSelected(false);
			multipleBox.setEnabled(false);
			answerField.setText(null);
			answerField.setEnabled(false);
			return;
		}
		
		// Assigned before the boxes are set, so their change listeners write the same values back
		// into the new question. Enabling a box fires them too, so each box is set first.
		question=q;
		propertyField.setEnabled(true);
		propertyField.setText(q.getProperty());
		displayField.setEnabled(true);
		displayField.setText(q.getDisplay());
		exclusiveBox.setSelected(q.isExclusive());
		exclusiveBox.setEnabled(true);
		multipleBox.setSelected(q.isMultiple());
		multipleBox.setEnabled(true);
		answerField.setEnabled(true);
		// Joins the options with "\n", the reverse of the tokenizing above: {"Yes","No"} becomes
		// "Yes\nNo", and an empty array gives an empty text.
		String s="";
		for (int i=0; i < q.answerOption.length; i++) {
			if (i>0)
				s=s+"\n";
			s+=q.answerOption[i];
		}
		answerField.setText(s);
	}
}
