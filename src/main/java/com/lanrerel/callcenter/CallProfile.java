package com.lanrerel.callcenter;

import com.lanrerel.Licensed;
import com.lanrerel.util.Settings;
import com.lanrerel.util.Stopwatch;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;

/**
 * A <code>CallProfile</code> records the answers given by a <code>Prospect</code> during a call,
 * together with the handling <code>Employee</code>, a comment and a follow-up date.
 *
 * @see Prospect
 * @see Employee
 * @see Question
 * @see Answer
 */
public class CallProfile implements Serializable, Licensed {
  static final long serialVersionUID = 252143898300779031L;

  Prospect prospect;
  Employee employee;  // who made the call

  LinkedHashSet<Answer> answers; // the filled-in Answer objects.
  Date followUpDate;
  String comment;

  Stopwatch stopwatch;  // measures time for this call

  static ResourceBundle lang =
    ResourceBundle.getBundle("com.lanrerel.callcenter.Language");

  public CallProfile(Prospect p) {
    // The license check runs before the argument check.
    Settings.checkLicense(this);
    if (p == null) throw new NullPointerException();
    prospect = p;
    // The set keeps insertion order. Answer does not override equals, so only the very same
    // instance counts as a duplicate. Two answers to one question can both be stored.
    answers = new LinkedHashSet<Answer>();
    stopwatch = new Stopwatch();
  }

  public Prospect getProspect() { return prospect; }
  public Employee getEmployee() { return employee; }

  public void setEmployee(Employee caller) { employee = caller; }

  /**
   * The call date is the stopwatch start time.
   */
  public Date getCallDate() { return new Date(stopwatch.getStartTime()); }
  /**
   * Whole seconds, truncated: 2999 ms gives 2.
   */
  public int getCallDuration() { return (int) stopwatch.elapsed() / 1000; }
  public Stopwatch getStopwatch() { return stopwatch; }

  public synchronized boolean addAnswer(Answer answer) {
    return answers.add(answer);
  }

  /**
   * Linear scan comparing by Question.equals.
   */
  public synchronized boolean isQuestionAnswered(Question q) {
    for (Iterator i = answers.iterator(); i.hasNext(); ) {
      if (q.equals( ((Answer) i.next()).getQuestion()) ) return true;
    }
    return false;
  }

  public void setComment(String comment) { this.comment = comment; }
  public String getComment() { return comment; }

  public void setFollowUpDate(Date date) { followUpDate = date; }
  public Date getFollowUpDate() { return followUpDate; }

  // only for communication with other classes from the same package:
  synchronized Answer[] getAnswers() {
    return answers.toArray(new Answer[answers.size()]);
  }

  @Override
  public String toString() {
    return lang.getString("call_profile") + ": " + prospect.toString() +
    "; time: " + new Date(stopwatch.getStartTime());
  }
}
