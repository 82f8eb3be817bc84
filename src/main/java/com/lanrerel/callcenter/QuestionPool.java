package com.lanrerel.callcenter;

import com.lanrerel.io.XMLSerializable;
import com.lanrerel.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 An instance of <code>QuestionPool</code> 
 represents a collection of questions, optionally belonging to a
 {@link Script}.<br>
 The class <code>QuestionPool</code> implements XMLSerializable,
 hence a pool can be exported and imported to/from XML documents. An import
 replaces the current contents of a <code>QuestionPool</code>.
 
 @see Question
 @see Script
 */

public class QuestionPool implements XMLSerializable, Serializable {
 static final long serialVersionUID = -6356088289626955238L;

 /**
  * May be null. remove then skips the check for use in segments and rules.
  */
 Script script;

 // all questions to be shown during a phone call
 final Vector<Question> questions; 

 /**
  Constructor for a <code>QuestionPool</code> instance. No 
  Script Guide is referred. The collection is initialized empty.
  */
 public QuestionPool() {
  this (null);
 }

 /**
  Constructor for a <code>QuestionPool</code> instance. 
  The Script Guide defined through <code>Script</code> is referred. The collection is initialized empty.
  @see Script
  */
 public QuestionPool(Script s) {
  script = s;
  questions = new Vector<Question>();
 }

 /**
  Returns the script of this pool of questions.
  @return the <code>Script</code> referenced from this pool of questions
  @see Script#getQuestionPool
  */
 public Script getScript() {
  return script;
 }

 /**
  Returns the number of questions within this <code>QuestionPool</code>
  @return number of questions in this pool
  */
 public int size() {
  return questions.size();
 }

 /**
  Returns an iterator over the questions in this collection.
  @return an iterator over the questions in this collection
  */
 public Iterator iterator() {
  return questions.iterator();
 }

 /**
  Returns <code>true</code> if this <code>QuestionPool</code> contains
  <code>q</code>.
  @param q question whose presence in this collection is to be checked
  @return <code>true</code> if this collection contains <code>q</code>
  */
 public boolean contains(Question q) {
  return questions.contains(q);
 }

 /**
  Adds a <code>Question</code> to the end of this 
  <code>QuestionPool</code> collection, if the collection does not yet 
  contain the question.
  @param q the question added to this collection
  @return <code>true</code> if <code>q</code> was added to the collection
  */
 public boolean add(Question q) {
  // contains goes through Question.equals, so a second question with the same property is refused
  // even if its text differs.
  if (contains(q)) return false;
  return questions.add(q);
 }

 /**
  Returns the index of <code>q</code> within this collection or returns -1
  if this collection does not contain a reference of <code>q</code>.
  @param q the question to look after
  @return index of <code>q</code> or -1
  */
 public int indexOf(Question q) {
  return questions.indexOf(q);
 }

 /**
  Adds <code>q</code> at a given index to this collection.
  @param index the index at which <code>q</code> should be added
  @param q the question added to this collection
  @throws IndexOutOfBoundsException if: index is negative or
  greater than the collections' size
  @throws IllegalArgumentException if this collection already contains a 
  reference of <code>q</code>
  @see #add (Question)
  */
 public void add(int index, Question q) throws IllegalArgumentException {
  // Unlike add(Question), a duplicate here throws instead of returning false.
  if (contains(q)) {
   String s = "Question already exists: "+q.getProperty();
   throw new IllegalArgumentException (s);
  }
  questions.add(index, q);
 }

 /**
  Removes all of the elements from this collection.
  */
 public void clear() {
  questions.clear();
 }

 /**
  Removes Question <code>q</code> from this collection.
  @return <code>true</code> if <code>q</code> has been removed
  @throws IllegalArgumentException if <code>q</code> is currently
  in use by some segment or rule of the script
  */
 public boolean remove(Question q) {
  // disallow remove of questions used in a segment!
  if (script != null && (script.isQuestionInSegment(q) 
                          || script.rules.isQuestionInUse(q)))
   throw new IllegalArgumentException ("question in use: "+q);
  // Returns false when q is absent. The in-use check above runs first, so a question still in use
  // throws even if it is not in this pool.
  return questions.remove(q);
 }

 /**
  Returns the <code>Question</code> at this postion.
  @param index index of the element to return
  @return the element at the specified position in this collection
  @throws IndexOutOfBoundsException if: index is negative or
  greater than the collections' size
  */
 public Question get(int index) {
  return questions.get(index);
 }

 /**
  Returns the <code>Question</code> referring to <code>property</code>. 
  @param property reference to question
  @return the <code>Question</code> referring to <code>property</code> or
  <code>null</code>.
  */
 public Question get(String property) {
  // Linear search by exact property. A null property never matches, so the result is null.
  Iterator i = questions.iterator();
  while (i.hasNext()) {
   Question q = (Question)i.next ();
   if (q.property.equals (property)) return q;
  }
  return null;
 }

 /**
  Returns a new array containing all of the elements in this collection
  in the order of its iterator.
  @return an array containing all of the elements in this collection
  */
 public Question[] toArray() {
  return questions.toArray(new Question[questions.size()]);
 }

 /**
  Parses a file for questions in XML format, replacing the contents
  of this <code>QuestionPool</code> with the questions found.
  This method expects questions enclosed in a
  <code>&lt;questionPool&gt;</code> tag.
  @throws SAXException if problems occur during parsing the document
  @throws IOException if an input/output error occurs during parsing an XML document
  @see #importXML (InputSource)
  */
 public void importXML(File file) throws SAXException, IOException {
  try (FileInputStream in = new FileInputStream(file)) {
   importXML(new InputSource (in));
  }
 }

 /**
  Parses the SAX input source for questions in XML format, replacing
  the contents of this <code>QuestionPool</code> with the questions found.
  This method expects questions enclosed in a
  <code>&lt;questionPool&gt;</code> tag.
  @throws SAXException if problems occur during parsing the document
  @throws IOException if an input/output error occurs during parsing an XML document
  */
 public void importXML(InputSource is) throws SAXException, IOException {
  // The pool is emptied before parsing starts. A parse failure therefore leaves it empty or partly
  // filled, not restored.
  questions.clear();
  try {
      // A feature the parser does not recognize raises a SAXException subclass, which propagates
      // to the caller. Only ParserConfigurationException is turned into an Error.
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.newSAXParser().
   parse(is, new Handler());
  }
  catch (ParserConfigurationException e) {throw new Error (e);}
 }

 /** 
  Writes this pool's questions into XML format to a 
  given <code>outputFile</code> in the file system. The existing file
  will be overwritten.
  @throws IOException if an input/output error occurs during writing XML data.
  This includes: encoding exception, file not found exception, security exception
  */
 public void exportXML(File outputFile) throws IOException {
  // false truncates any existing file. The writer always uses UTF-8, independent of the platform
  // default.
  FileOutputStream stream = new FileOutputStream (outputFile, false);
  OutputStreamWriter out = new OutputStreamWriter (stream, "UTF8");
  exportXML(out);
  out.flush();
  out.close();
 }


 /**
  * Writes no XML declaration, only the questionPool element with one question element per entry,
  * in pool order.
  */
 public void exportXML (final Writer out) throws IOException {
  final String lb = System.getProperty("line.separator", "\n");
  out.write("<questionPool>" + lb);
  Iterator i = iterator();
  while (i.hasNext()) 
   ((XMLSerializable)i.next()).exportXML(out);
  out.write("</questionPool>" +lb);
 }

 /**
  * Inner, non-static class: each parsed question is added through QuestionPool.this.add, so the
  * add rules (no duplicate property) apply during import.
  */
 class Handler extends DefaultHandler {
  String property, display, answer;
  Vector<String> answers;
  boolean exclusive, multiple,
          inAnswer = false, inDisplay = false, inQuestionPool = false;

  public void startElement (String uri, String localName, String qName,
   Attributes attributes) {

   // inQuestionPool gates all processing, so question elements outside a questionPool element are
   // ignored.
   if (qName.equals("questionPool")) inQuestionPool = true;

   if (inQuestionPool) {
    if (qName.equals("question")) {
     answers = new Vector<String>();
     // A missing property attribute yields null here, and the Question constructor then throws
     // NullPointerException when the element ends.
     property = attributes.getValue("property");
     // Only the exact string "true" sets a flag. An absent attribute or any other value means
     // false.
     exclusive = "true".equals(attributes.getValue("exclusive"));
     multiple = "true".equals(attributes.getValue("multiple"));
    }  else if (qName.equals("answer")) {
     // SAX may deliver text in several characters() calls, so the text buffers start empty and
     // accumulate.
     inAnswer = true; answer = "";
    } else if (qName.equals("display")) {
     inDisplay = true; display = "";
    }
   }
  }

  public void characters (char[] ch, int start, int length) {
   // Chunks are kept raw; answer and display text are decoded and trimmed once, when their
   // element or the question element closes.
   if (inAnswer) answer += new String (ch, start, length);
   else if (inDisplay) display += new String (ch, start, length);
  }

  public void endElement (String uri, String localName, String qName) {

   // inQuestionPool is cleared before the check, so the closing questionPool tag itself is not
   // processed as content.
   if (qName.equals("questionPool")) inQuestionPool = false;

   if (inQuestionPool) {
    if (qName.equals("question")) {
     // Duplicate answer texts make the Question constructor throw IllegalArgumentException, which
     // aborts the parse. A repeated property is silently dropped by add, and the first occurrence
     // is kept.
     final String answerOptions[] = answers.toArray(new String[answers.size()]);
     Question q = new Question (property, Strings.decodeUTF(display).trim(), exclusive, multiple, answerOptions);
     QuestionPool.this.add(q);
    } else if (qName.equals("answer")) {
     answers.add(Strings.decodeUTF(answer).trim()); inAnswer = false;
    } else if (qName.equals("display")) {
     inDisplay = false;
    }
   }
  }
 }
}
