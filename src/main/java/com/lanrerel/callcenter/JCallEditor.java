/*
 * Builds a Swing panel that guides a phone call to one prospect through three tabs: a read-only
 * prospect summary, a script guide pairing the segment list with the selected segment's text and
 * its still unanswered questions, and a call profile with recorded answers, a comment area and the
 * follow-up date. A toolbar with start, follow-up-date and end buttons drives the profile's
 * stopwatch, and the question and answer lists ignore clicks until start is pressed. Each
 * confirmed answer goes into the shared CallProfile and then to the script's rules, after which
 * both lists are rebuilt. Ending the call asks the last segment's open questions, prompts for a
 * follow-up date if none was chosen, then notifies every registered CallListener.
 */
package com.lanrerel.callcenter;

import com.lanrerel.util.gui.JTimeChooser;
import com.lanrerel.util.gui.JWatchLabel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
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
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JCallEditor extends JPanel implements Rules.Listener {
	static final long serialVersionUID = 6249671428989853230L;
	
	Script script;
	Prospect prospect;
	CallProfile profile;
	JList segList;
	JTextArea segText;
	JTextArea commentField;
	DefaultListModel questionModel;
	DefaultListModel answerModel;
	JButton startButton;
	JButton endButton;
	JButton dateButton;
	/**
	 * Receivers of callEnded, notified by endCall in the order they were added.
	 */
	Vector<CallListener> listeners;
	JLabel followUpLabel;
	
	/**
	 * Loaded once at class initialization; it supplies every visible text and also the Integer
	 * mnemonics read by the dialogs.
	 */
	static ResourceBundle lang = 
		ResourceBundle.getBundle("com.lanrerel.callcenter.Language");
	
	public JCallEditor(Script s, Prospect p) {
		prospect=p;
		script=s;
		// One profile per editor collects the answers, comment, follow-up date and stopwatch for
		// this prospect.
		profile=new CallProfile(prospect);
		// Registering here lets the rules call performAction, which moves the segment selection
		// and can raise a follow-up question.
		script.rules.addListener(this);
		listeners=new Vector<CallListener>();
		
		JTabbedPane tabs=new JTabbedPane();
		
		String ps=lang.getString("prospect") + ": " + prospect.getID() + "\n";
		ps+=lang.getString("name") + ": " + prospect.getName() + "\n";
		ps+=lang.getString("phoneNumber") + ": " + prospect.getPhone();
		// The prospect's extra properties follow after a blank line, one per line.
		ps+="\n\n"+getPropertiesAsString(prospect);
		JTextArea pArea=new JTextArea(ps);
		pArea.setEditable(false);
		tabs.add(new JScrollPane(pArea), lang.getString("prospect_info"));
		
		segText=new JTextArea();
		segText.setEditable(false);
		questionModel=new DefaultListModel();
		
		segList=new JList(script.getSegments());
		// Sizes the list cells from a twelve-character prototype instead of measuring every
		// segment.
		segList.setPrototypeCellValue("123456789012");
		segList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		segList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent ev) {
				// Each selection change reloads the segment text and rebuilds the question list
				// for that segment.
				ScriptSegment ss=script.getSegments()[segList.getSelectedIndex()];
				segText.setText((ss==null) ? null : ss.getText(prospect));
				// Moves the caret back to the start so the new text is shown from its first line.
				segText.setCaretPosition(0);
				initQuestionList();
			}});
		// This fires the listener above at once, so questionModel must already exist at this
		// point.
		segList.setSelectedIndex(0);
		final JList qList=new JList(questionModel);
		qList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent ev) {
				// An enabled start button means the call has not begun; startButton itself is
				// created later by createToolBar, before any click can arrive.
				if (startButton.isEnabled())
					return;
				// Any click count qualifies, so a single click opens the dialog.
				if (ev.getClickCount() > 0) {
					Question q=(Question)qList.getSelectedValue();
					if (q == null)
						return;
					createAnswerDialog(new Answer(q));
				}
			}});
		
		JPanel sPanel=new JPanel(new BorderLayout());
		sPanel.add(new JLabel(lang.getString("scriptSegments")), "North");
		sPanel.add(new JScrollPane(segList));
		JPanel tPanel=new JPanel(new BorderLayout());
		tPanel.add(new JLabel(lang.getString("segment_text")), "North");
		tPanel.add(new JScrollPane(segText));
		JPanel qPanel=new JPanel(new BorderLayout());
		qPanel.add(new JLabel(lang.getString("questions")), "North");
		qPanel.add(new JScrollPane(qList));
		JSplitPane textAndQuestions=new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				tPanel, qPanel);
		textAndQuestions.setDividerLocation(0.5);
		JSplitPane segmentTab=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				sPanel, textAndQuestions);
		segmentTab.setDividerLocation(0.5);
		tabs.add(segmentTab, lang.getString("script_guide"));
		
		
		answerModel=new DefaultListModel();
		final JList aList=new JList(answerModel);
		aList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent ev) {
				if (startButton.isEnabled())
					return;
				if (ev.getClickCount() > 0) {
					Answer a=(Answer)aList.getSelectedValue();
					if (a == null)
						return;
					// Unlike the question list, the existing Answer is edited here, which is why
					// the dialog's cancel must put its earlier values back.
					createAnswerDialog(a);
				}
			}});
		commentField=new JTextArea();
		commentField.setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent input) {
				// Copies the comment into the profile whenever focus leaves the area; returning
				// true means focus is never held back.
				profile.comment=commentField.getText();
				return true;
			}});
		JLabel preLabel=new JLabel(
				lang.getString("followUpDate") + ": ");
		followUpLabel=new JLabel();
		followUpLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent ev) {
				// Only a double click opens the date dialog, and it works whether or not the call
				// has started.
				if (ev.getClickCount() > 1)
					createDateDialog();
			}});
		JPanel dPanel=new JPanel();
		dPanel.add(preLabel);
		dPanel.add(followUpLabel);
		JPanel aPanel=new JPanel(new BorderLayout());
		aPanel.add(new JLabel(lang.getString("answers")), "North");
		aPanel.add(new JScrollPane(aList));
		JPanel cPanel=new JPanel(new BorderLayout());
		cPanel.add(new JLabel(lang.getString("comments")), "North");
		cPanel.add(new JScrollPane(commentField));
		JSplitPane profilePane=
			new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, aPanel, cPanel);
		JPanel answerTab=new JPanel(new BorderLayout());
		answerTab.add(dPanel, "North");
		answerTab.add(profilePane);
		tabs.add(answerTab, lang.getString("call_profile"));
		
		initQuestionList();
		initAnswerList();
		
		setLayout(new BorderLayout());
		add(tabs);
		// createToolBar is what creates the three buttons that the click handlers and
		// isCallFinished read.
		add(createToolBar(), "North");
	}
	
	JToolBar createToolBar() {
		JToolBar tools=new JToolBar();
		
		// The label shows the profile's stopwatch; start restarts its timer and end stops it.
		final JWatchLabel wLabel = new JWatchLabel(profile.getStopwatch());
		
		startButton = new JButton(lang.getString("start_call"));
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				profile.getStopwatch().start();
				wLabel.getTimer().restart();
				// Disabling start marks the call as running, which unlocks clicks in both lists.
				startButton.setEnabled(false);
				endButton.setEnabled(true);
				dateButton.setEnabled(true);
			}});
		tools.add(startButton);
		
		tools.addSeparator();
		
		dateButton = new JButton(lang.getString("button_followUpDate"));
		dateButton.setEnabled(false);
		dateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				createDateDialog();
			}});
		tools.add(dateButton);
		
		tools.addSeparator();
		
		endButton = new JButton(lang.getString("end_call"));
		endButton.setEnabled(false);
		endButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Timing halts before endCall opens any of its closing dialogs.
				profile.getStopwatch().pause();
				wLabel.getTimer().stop();
				endCall();
			}});
		tools.add(endButton);
		
		tools.addSeparator();

		// The stopwatch is stopped while the toolbar is built, so it only runs after start is
		// pressed.
		profile.getStopwatch().stop();
		tools.add(wLabel);
		return tools;
	}
	
	public void addListener(CallListener listener) {
		listeners.add(listener);
	}
	
	void createAnswerDialog(final Answer a) {
		// Saved before the editor can change the answer, so cancel can restore it.
		final String[] previous=a.getAnswers();
		// Modal, so setVisible below blocks until OK or cancel disposes the dialog.
		final JDialog dialog=new JDialog(
			JOptionPane.getFrameForComponent(this),
			a.question.getDisplay(), true);
		final JAnswerEditor aEditor=new JAnswerEditor(a);
		
		JPanel panel=new JPanel();
		JButton button=new JButton(lang.getString("button_ok"));
		// The bundle must hold an Integer under this key, or the cast throws ClassCastException.
		button.setMnemonic(((Integer)lang.getObject("button_ok key")).intValue());
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// The profile records the answer before the rules see it, and the lists are
				// rebuilt last so the answered question leaves the question list and shows in the
				// answer list.
				Answer a=aEditor.getAnswer();
				profile.addAnswer(a);
				script.rules.processAnswer(a);
				dialog.dispose();
				initQuestionList();
				initAnswerList();
			}});
		panel.add(button);
		button=new JButton(lang.getString("button_cancel"));
		button.setMnemonic(((Integer)lang.getObject("button_cancel key")).intValue());
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// restore the answers the editor may have changed
				a.setAnswer(previous);
				dialog.dispose();
			}});
		panel.add(button);
		
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(aEditor);
		dialog.getContentPane().add(panel, "South");
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		
	}
	
	void createDateDialog() {
		final JDialog dialog=new JDialog(
				JOptionPane.getFrameForComponent(this),
				lang.getString("button_followUpDate"), true);
		final JTimeChooser dateChooser=new JTimeChooser();
		// Pre-fills the chooser with the date already chosen, if any.
		if (profile.getFollowUpDate() != null)
			dateChooser.setTime(profile.getFollowUpDate());
		
		JPanel panel=new JPanel();
		JButton button=new JButton(lang.getString("button_ok"));
		button.setMnemonic(((Integer)lang.getObject("button_ok key")).intValue());
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				profile.setFollowUpDate(dateChooser.getTime());
				// A disabled date button marks the date as chosen, so endCall no longer prompts;
				// cancel leaves the button enabled.
				dateButton.setEnabled(false);
				followUpLabel.setText(DateFormat.getDateInstance(DateFormat.LONG).
						format(profile.getFollowUpDate()));
				dialog.dispose();
			}});
		panel.add(button);
		button=new JButton(lang.getString("button_cancel"));
		button.setMnemonic(((Integer)lang.getObject("button_cancel key")).intValue());
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				dialog.dispose();
			}});
		panel.add(button);
		
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(Box.createGlue());
		dialog.getContentPane().add(dateChooser, "North");
		dialog.getContentPane().add(panel, "South");
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}
	
	/**
	 * True only after both start and end were pressed: before start it is false, after start but
	 * before end the end button is still enabled so it is false, and after end both are disabled
	 * so it is true.
	 */
	public boolean isCallFinished() {
		if (startButton.isEnabled())
			return false;
		return !endButton.isEnabled();
	}
	
	void endCall() {
		ScriptSegment[] segments=script.getSegments();
		if (segments.length > 0) {
			// ask the still unanswered questions of the last segment
			Vector<Question> v=new Vector<Question>();
			// The open questions are collected before any dialog appears; each modal dialog
			// blocks, so they are shown one after another.
			Question[] q=segments[segments.length-1].getQuestions();
			for (int i=0; i < q.length; i++) {
				if (!profile.isQuestionAnswered(q[i]))
					v.add(q[i]);
			}
			Iterator<Question> i=v.iterator();
			while (i.hasNext()) {
				Question q2=i.next();
				createAnswerDialog(new Answer(q2));
			}
		}
		// Selecting the last segment fires the selection listener, refreshing the text and
		// question list.
		if (segList.getModel().getSize() > 0)
			segList.setSelectedIndex(segList.getModel().getSize()-1);
		if (dateButton.isEnabled())
			createDateDialog();
		// Disabled before the listeners run, so isCallFinished already returns true inside
		// callEnded.
		endButton.setEnabled(false);
		Iterator<CallListener> i=listeners.iterator();
		while (i.hasNext())
			i.next().callEnded(prospect, profile);
	}
	
	/**
	 * Produces one "key: value" line per property, and an empty string for an empty map; every key
	 * must be a String or the cast throws.
	 */
	String getPropertiesAsString(Prospect p) {
		Map map=p.getProperties();
		Iterator i=map.keySet().iterator();
		String s="";
		while (i.hasNext()) {
			String k=(String)i.next();
			s+=k + ": " + map.get(k) + "\n";
		}
		return s;
	}
	
	void initAnswerList() {
		answerModel.clear();
		// Rebuilt from scratch in the profile's order, so repeated calls never duplicate entries.
		Answer[] a=profile.getAnswers();
		for (int i=0; i < a.length; i++) {
			answerModel.addElement(a[i]);
		}
	}
	
	void initQuestionList() {
		questionModel.clear();
		// With no segment selected the list stays empty; otherwise answered questions are left
		// out.
		ScriptSegment ss=(ScriptSegment)segList.getSelectedValue();
		if (ss != null) {
			Question[] sq=ss.getQuestions();
			for (int i=0; i < sq.length; i++) {
				if (!profile.isQuestionAnswered(sq[i]))
					questionModel.addElement(sq[i]);
			}
		}
	}
	
	/**********************************Interface: Rules.Listener
	 */

	public void performAction(ScriptSegment nextSegment, Question followUp) {
		// Scrolls to the segment, and the selection change refreshes text and questions through
		// the list listener.
		if (nextSegment != null)
			segList.setSelectedValue(nextSegment, true);
		// A follow-up already answered in the profile is not asked again.
		if (followUp != null && !profile.isQuestionAnswered(followUp))
			createAnswerDialog(new Answer(followUp));
	}
	
	public CallProfile getCallProfile() {
		return profile;
	}
	
	// ---------------------------------------------------------- CallListener
	interface CallListener {
		/**
		 * Called by endCall once the end button is disabled, with this editor's prospect and
		 * profile.
		 */
		void callEnded(Prospect prospect, CallProfile profile);
	}
}
