package com.lanrerel.callcenter;

import com.lanrerel.io.XMLSerializable;
import com.lanrerel.util.Strings;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 An instance of <code>Question</code> represents a question or
 criterion in a call script. Each such question is represented by a unique
 property. An answer to this question can be selected from a set of
 possible answers. Some questions may allow multiple answers. Moreover,
 a question can have an {@link AnswerValidator}.
 
 @see ScriptSegment
 @see Script
 */

public class Question implements XMLSerializable, Serializable, Cloneable  {
 /**
  * Changing this value makes previously serialized Question objects unreadable.
  */
 static final long serialVersionUID = -7036008135650903007L;

 String
  property,
  display,
  answerOption[];

 boolean exclusive, multiple;

 AnswerValidator validator;

 /**
  Constructor for a <code>Question</code> instance with a given property name and a text to display
  for this question. <code>answerOption</code> will be set to an empty array.
  <code>exclusive</code> will be set to <code>false</code> and
  <code>multiple</code> will be set to <code>false</code>, too.
  Both <code>property</code> and <code>display</code> must not be <code>null</code>, i.e.
  a <code>NullPointerException</code> will be thrown.
  @see #Question(String, String, boolean, boolean, String[])
  */
 public Question (String property, String display) {
  this (property, display, false, false, new String[0]);
 }

 /**
  Constructor for a <code>Question</code> instance with a given property name and a text to display
  for this question, using the given <code>exclusive</code> and <code>multiple</code> flags.
  <code>answerOption</code> will be set to an empty array.<br>
  Both <code>property</code> and <code>display</code> must not be <code>null</code>, i.e.
  a <code>NullPointerException</code> will be thrown.
  @see #Question(String, String, boolean, boolean, String[])
  */
 public Question (String property, String display, boolean exclusive, boolean multiple) {
  this (property, display, exclusive, multiple, new String[0]);
 }

 /**
  Constructor for a <code>Question</code> instance with a given property name, a text to display
  for this question, the <code>exclusive</code> and <code>multiple</code> flags and the
  declared answer options.<br>
  Both <code>property</code> and <code>display</code> must not be <code>null</code>, i.e.
  a <code>NullPointerException</code> will be thrown.
  If any answer option is declared twice within <code>answerOption</code>, an
  <code>IllegalArgumentException</code> will be thrown.
  */
 public Question (String property, String display, boolean exclusive, 
  boolean multiple, String[] answerOption) {
  // property must not be null, because equals and hashCode dereference it without a null check.
  if (property == null) throw new NullPointerException ();
  if (display == null) throw new NullPointerException ();
  this.property = property;
  this.display = display;
  this.exclusive = exclusive;
  this.multiple = multiple;
  // The array is stored without copying, so later changes by the caller are visible here and
  // bypass the duplicate check below. A null array fails on .length, and a null element fails on
  // equals.
  this.answerOption = answerOption;
  // check for double entries in answerOption
  for (int i = 0; i < answerOption.length-1; i++)
   for (int j = i+1; j < answerOption.length; j++)
    if (answerOption[i].equals(answerOption[j])) {
     // Comparison is case-sensitive, so "Yes" and "yes" are accepted as distinct options. With
     // zero or one option, no comparison runs.
     String s = "double answer option: " + answerOption[i];
     throw new IllegalArgumentException (s);
    }
 }

 /**
  Writes this question into XML format and writes it to <code>out</code>
  @throws IOException if an input/output error occurs during writing
  */
 public void exportXML(Writer out) throws IOException {
  final String lb = System.getProperty("line.separator", "\n");
  // The element and attribute names (property, exclusive, multiple, display, answer) must match
  // those read by QuestionPool.Handler. Only display and answer texts pass through
  // Strings.encodeUTF.
  out.write("<question property=\""+property);
  out.write("\" exclusive=\""+exclusive);
  out.write("\" multiple=\""+multiple + "\">"+lb);
  out.write(" <display>"+Strings.encodeUTF(display)+"</display>"+lb);
  if (answerOption != null) {
   for (int i = 0; i < answerOption.length; i++) {
    out.write(" <answer>"+Strings.encodeUTF(answerOption[i]) +"</answer>" +lb);
   }
  }
  out.write("</question>" + lb);
 }

 /**
  Importing a single question is not supported; questions are
  imported through {@link QuestionPool}.
  @throws UnsupportedOperationException always
  */
 public void importXML(InputSource source) throws SAXException, IOException {
   // Always throws; a question is rebuilt only while a whole pool is parsed.
   throw new UnsupportedOperationException ();
 }

 /**
  Returns the property of this <code>Question</code>.
  @return the property represented through this question
  */
 public String getProperty() {
  return property;
 }

 /**
  Returns wether this <code>Question</code> is exclusive or not.
  @return exclusive flag of this question
  */
 public boolean isExclusive() {
  return exclusive;
 }

 /**
  Returns wether this <code>Question</code> is multiple or not.
  @return multiple flag of this question
  */
 public boolean isMultiple() {
  return multiple;
 }

 /**
  Returns the text displayed for this <code>Question</code>.
  @return the text of this question
  */
 public String getDisplay() {
  return display;
 }

 /**
  Returns the array of declared answer options of this question.
  @return an array of answer options of this question
  */
 public String[] getAnswerOptions () {
  // Returns the internal array itself, so changes by the caller alter this question.
  return answerOption;
 }

 /**
  Sets an AnswerValidator for this question.
  */
 public void setAnswerValidator (AnswerValidator validator) {
  this.validator = validator;
 }

 /**
  Returns the AnswerValidator (if set) for this question.
  @return <code>AnswerValidator</code> used for this question or <code>null</code>
  if none is specified
  */
 public AnswerValidator getValidator () {
  return validator;
 }

 /**
  * Lists that render questions directly show the display text, not the property.
  */
 public String toString() {
  return display;
 }

 /**
  Returns <code>true</code> if and only if the properties of
  both <code>Question</code> instances are equal.
  */
 public boolean equals (Object obj) {
  // Identity rests on property alone: questions that differ only in display, flags or options are
  // equal. QuestionPool relies on this to reject duplicates.
  if (!(obj instanceof Question)) return false;
  return property.equals(((Question)obj).property);
 }

 public int hashCode () {
  return property.hashCode();
 }

 // redefinition of Object#clone so that it is public accessible
 public Object clone() throws CloneNotSupportedException {
  // The option array is copied so that the clone and the original do not share it. The validator
  // reference is shared.
  Question q = (Question)super.clone();
  if (answerOption != null) {
   q.answerOption = new String [answerOption.length];
   for (int i = 0; i < answerOption.length; i++)
    q.answerOption[i] = answerOption[i];
  }
  return q;
 }
}
