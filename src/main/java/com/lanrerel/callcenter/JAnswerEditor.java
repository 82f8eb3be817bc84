package com.lanrerel.callcenter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class provides an onscreen editor for one {@link com.lanrerel.callcenter.Answer}.
 * Registered listeners are informed whenever the <code>Answer</code> is updated.
 */
class JAnswerEditor extends JPanel implements ChangeListener {
  static final long serialVersionUID = -8944863251671156701L;

  Answer answer;  // is constructed from current state of the GUI
  JToggleButton[] optionButton; // the user chooses between these options
  JTextField optionArea;  // the user can enter any other free text when this is made available
  int rows;   // desired number of rows for the GUI
  // these Listeners will be informed when the user changes the answer.
  Vector<Listener> listeners;

  boolean internal; // control flag - if true, answer is updated by internal program only

  public JAnswerEditor(Answer answer) {
    this(answer, 4);
  }

  public JAnswerEditor(Answer a, int rows) {
    answer = a;
    this.rows = rows;
    listeners = new Vector<Listener>();
    // Columns = 1 + options / rows. For example, 9 options and 4 rows give 3 columns, and the rows
    // grow as needed. Rows must not be 0, or this throws ArithmeticException.
    JPanel optionPanel = new JPanel(new GridLayout(0, 1 + answer.question.answerOption.length / rows));
    optionButton = new JToggleButton[answer.question.answerOption.length];
    for (int i = 0; i < optionButton.length; i++) {
      // The radio buttons share no ButtonGroup. stateChanged deselects the other buttons instead.
      if (!answer.question.multiple)
        optionButton[i] = new JRadioButton(answer.question.answerOption[i]);
      else
        optionButton[i] = new JCheckBox(answer.question.answerOption[i]);
      optionButton[i].addChangeListener(this);
      optionPanel.add(optionButton[i]);
    }
    // Exclusive questions get no text field, so optionArea stays null and is checked before each
    // use.
    if (answer.question.exclusive) {
      add(optionPanel);
    } else {
      optionArea = new JTextField();
      optionArea.setInputVerifier(new InputVerifier() {
        @Override
        public boolean verify(JComponent input) {
          if (answer.question.multiple) {
            // it's ok to use both
          } else {
            // For a single-choice question, non-empty free text clears all option buttons, leaving
            // the text as the only answer.
            if (optionArea.getText() != null && !optionArea.getText().equals(""))
              for (int i = 0; i < optionButton.length; i++) optionButton[i].setSelected(false);
          }
          // On invalid input the previous answer stays and no listener is called, but focus is
          // still allowed to move.
          try {
            calculateAnswer();
          }
          catch (IllegalArgumentException iae) {
            // if the input is corrupt, try how far we get
          }
          return true;  // never refuse to update
        }
      });
      setLayout(new BorderLayout());
      add(optionPanel, BorderLayout.NORTH);
      add(new JScrollPane(optionArea));
    }
    initAnswer();
  }

  void initAnswer() {
    if (answer.answer == null) return;
    // Keeps stateChanged from rebuilding the answer while the buttons are preset.
    internal = true;
    // select the buttons matching the current answers
    for (int o = 0; o < optionButton.length; o++)
      for (int i = 0; i < answer.answer.length; i++)
        if (optionButton[o].getText().equals(answer.answer[i]))
          optionButton[o].setSelected(true);
    if (!answer.question.exclusive) {
      Vector<String> v = new Vector<String>();
      for (int i = 0; i < answer.answer.length; i++)
        v.add(answer.answer[i]);
      // Values that match no button go into the text field, one per line.
      for (int i = 0; i < optionButton.length; i++)
        if (optionButton[i].isSelected()) v.remove(optionButton[i].getText());
      String s = "";
      for (int i = 0; i < v.size(); i++) {
        s += v.get(i);
        if (i < v.size() - 1) s += "\n";
      }
      optionArea.setText(s);
    }
    internal = false;
  }

  public void stateChanged(ChangeEvent event) {
    if (internal) return; // user is not editing
    if (event.getSource() instanceof JRadioButton) {
      // Deselecting the other buttons fires more events. Those come from unselected radios and
      // stop here.
      if (!((JRadioButton) event.getSource()).isSelected())
        return; // act only on events from selected item
      for (int i = 0; i < optionButton.length; i++)
        if (!optionButton[i].equals(event.getSource()))
          optionButton[i].setSelected(false);
      // Choosing an option replaces any free text for a single-choice question.
      if (optionArea != null) optionArea.setText(null);
    }
    calculateAnswer(); // update the answer from the current selection
  }

  void calculateAnswer() {
    Vector<String> v = new Vector<String>();
    for (int i = 0; i < optionButton.length; i++)
      if (optionButton[i].isSelected())
        v.add(optionButton[i].getText());
    if (optionArea != null && !optionArea.getText().equals(""))
      v.add(optionArea.getText());
    // If this throws, the answer is unchanged and no listener hears of it.
    answer.setAnswer(v.toArray(new String[v.size()]));
    Iterator i = listeners.iterator();
    while (i.hasNext())
      ((Listener) i.next()).answered(answer);
  }

  public Answer getAnswer() { return answer; }

  public void addAnswerListener(Listener listener) {
    listeners.add(listener);
  }

  interface Listener {
    void answered(Answer answer);
  }
}
