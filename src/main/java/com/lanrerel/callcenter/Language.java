/*
 * Supplies the English user-interface strings as a ListResourceBundle. getContents returns
 * key/value pairs, and the bundle machinery turns them into its lookup table.
 * ResourceBundle.getBundle with the base name com.lanrerel.callcenter.Language yields this class
 * for locales without a more specific bundle, and it also serves as the parent of Language_de.
 * Text keys map to Strings, while keys ending in " key" map to Integer character codes, so those
 * must be read with getObject rather than getString, which would fail with a ClassCastException.
 */
package com.lanrerel.callcenter;

import java.util.ListResourceBundle;

/**
 An instance of <code>Language</code> provides strings for different
 components of the <code>JCallCenter</code>. Other languages are provided
 by separate resource bundles (e.g. {@link Language_de}). This class
 represents the language version with an English user interface.
 
 @see JCallCenter
 */

public class Language extends ListResourceBundle {
 /**
  * The public no-argument constructor is what ResourceBundle.getBundle needs to instantiate this
  * class by reflection.
  */
 public Language() {}

 /**
  * ListResourceBundle calls this the first time a key is looked up and then holds the pairs in its
  * own table, so the array built here is not consulted again for each lookup.
  */
 protected Object[][] getContents() {
  // Each row is {key, value}, and a null key or value makes the bundle's loading step throw
  // NullPointerException. Keys are matched exactly, including spaces and question marks such as
  // "are_you_sure?". Character entries store the char's code, e.g. 'A' becomes Integer 65.
  return new Object[][] {
   { "<none>", "<none>" },
   { "add_rule", "add rule" },
   { "already_called", "already called" },
   { "answer_display", "display" },
   { "answer_exclusive", "exclusive" },
   { "answer_multiple", "multiple" },
   { "answer_possible", "possible answers" },
   { "answer_property", "property" },
   { "answers", "answers" },
   { "are_you_sure?", "are you sure?" },
   { "button_add key", new Integer('A') },
   { "button_add", "add" },
   { "button_cancel key", new Integer('C') },
   { "button_cancel", "Cancel" },
   { "button_delete key", new Integer('E') },
   { "button_delete", "delete" },
   { "button_down key", new Integer('D') },
   { "button_down", "down" },
   { "button_followUpDate", "set follow-up" },
   { "button_ok key", new Integer('O') },
   { "button_ok", "OK" },
   { "button_up key", new Integer('U') },
   { "button_up", "up" },
   { "call_profile", "call profile" },
   { "cannot_do", "cannot perform operation" },
   { "cannot_proceed", "cannot proceed" },
   { "comments", "comments" },
   { "confirmation", "confirmation" },
   { "criteria", "criteria" },
   { "current_db", "current database" },
   { "current_script", "current script" },
   { "dialog_addQuestion title", "add question" },
   { "dialog_addQuestion", "enter property" },
   { "dialog_addSegment title", "add segment" },
   { "dialog_addSegment", "enter identifier" },
   { "end_call", "end call" },
   { "export ODBC", "export ODBC" },
   { "export text", "export text" },
   { "followUpDate", "follow-up date" },
   { "followup_question", "follow-up question" },
   { "followup_segment", "next script phase" },
   { "import ODBC", "import ODBC" },
   { "import text", "import text" },
   { "inputfile_error",
      "There is a critical error with the input files" },
   { "load_script", "load script" },
   { "menu_edit key", new Integer('E') },
   { "menu_edit", "Edit" },
   { "menu_enter_employee", "enter employee name" },
   { "menu_file key", new Integer('F') },
   { "menu_file", "File" },
   { "menu_file_close key", new Integer('C') },
   { "menu_file_close", "Close" },
   { "menu_file_exit key", new Integer('X') },
   { "menu_file_exit", "Exit" },
   { "menu_file_load key", new Integer('L') },
   { "menu_file_load", "Load" },
   { "menu_file_new key", new Integer('N') },
   { "menu_file_new", "New" },
   { "menu_file_save key", new Integer('S') },
   { "menu_file_save", "Save" },
   { "menu_help key", new Integer('H') },
   { "menu_help", "Help" },
   { "menu_window key", new Integer('W') },
   { "menu_window", "Window" },
   { "name", "name" },
   { "new_question", "new question" },
   { "no_question_available", "no question available" },
   { "phoneNumber", "phone number" },
   { "prospect", "prospect" },
   { "prospect_info", "prospect information" },
   { "question", "Question" },
   { "question_exists", "question already exists" },
   { "question_in_use", "question is in use" },
   { "questions", "Questions" },
   { "rule", "rule" },
   { "rules", "action rules" },
   { "scriptSegments", "Script Phases" },
   { "script_guide", "Script Guide" },
   { "segment_exists", "segment already exists" },
   { "segment_text", "text for segment" },
   { "select_data_config", "select data configuration" },
   { "single_selection_only", "only available with single selection" },
   { "start_call", "start call" },
   { "sure to discard changes?", "are you sure to discard changes?" },
   { "to_be_called", "to be called" }
 };
 }
}
