package com.lanrerel.callcenter;

import java.io.Serializable;
import java.util.ResourceBundle;

/**
 An instance of <code>Rule</code> represents an action rule
 in a {@link Script}.<br>
 A rule refers a <code>Question</code> and a <code>filter</code>
 on its answers. If the filter applies, a follow-up question
 (i.e. <code><em>followUp</em></code>) or a new segment
 (i.e. <code><em>nextSegment</em></code>) will be asked.
 
 @see ScriptSegment
 @see AnswerFilter
 */

public class Rule implements Serializable {
 /**
  * Changing this value makes previously serialized rules unreadable.
  */
 static final long serialVersionUID = 489192233934607780L;

 /**
  Question this <code>Rule</code> applies to.
  */
 Question question;

 /**
  Filter which must apply in order to make this rule valid.
  */
 AnswerFilter filter;

 /**
  Follow-up question to be asked if this rule applies or
  <code>null</code> if <code>nextSegment</code> should be
  asked.
  @see #nextSegment
  */
 Question followUp = null; // one of followUp and nextSegment must not be null

 /**
  Follow-up segment to be asked if this rule applies or
  <code>null</code> if <code>followUp</code> should be
  asked.
  @see #followUp
  */
 ScriptSegment nextSegment = null; // one of followUp and nextSegment must not be null

 /**
  * Loaded once when the class initializes, using the default locale at that moment. Later locale
  * changes do not affect toString.
  */
 static ResourceBundle lang = ResourceBundle.getBundle
      ("com.lanrerel.callcenter.Language");

 /**
  Constructor for a <code>Rule</code> instance which refers a <code>question</code>
  and a <code>filter</code> on its answers. If this
  rule applies, <code>followUp</code> gets to be asked.
  @throws NullPointerException if any parameter is <code>null</code>
  @see #Rule(Question, AnswerFilter, ScriptSegment)
  */
 public Rule(Question question, AnswerFilter filter, Question followUp) {
  // Each constructor sets exactly one of followUp and nextSegment, so toString can rely on the
  // other being non-null.
  if (followUp == null) throw new NullPointerException ();
  this.followUp = followUp;
  init (question, filter);
 }

 /**
  Constructor for a <code>Rule</code> instance which refers a <code>question</code>
  and a <code>filter</code> on its answers. If this
  rule applies, <code>nextSegment</code> gets to be asked.
  @throws NullPointerException if any parameter is <code>null</code>
  @see #Rule(Question, AnswerFilter, Question)
  */
 public Rule(Question question, AnswerFilter filter, ScriptSegment nextSegment) {
  if (nextSegment == null) throw new NullPointerException ();
  this.nextSegment = nextSegment;
  init (question, filter);
 }

 private void init (Question question, AnswerFilter filter) {
  if (question == null) throw new NullPointerException ();
  if (filter == null) throw new NullPointerException ();
  this.question = question;
  this.filter = filter;
 }

 public String toString() {
  String s = lang.getString ("rule");
  // Every key used here must exist in the bundle, or getString throws MissingResourceException.
  s += " ("+lang.getString ("question")+": "+question.property;
  s += ", "+lang.getString ("criteria")+": "+filter.criteria;
  // With the English bundle, a rule asking property "age" with follow-up "income" reads as "rule
  // (Question: age, criteria: ..., follow-up question: income)".
  if (followUp != null) s += ", " + lang.getString ("followup_question")+": "+followUp.property;
  else s += ", " + lang.getString ("followup_segment") + ": " + nextSegment.identifier;
  return s+")";
 }
}
