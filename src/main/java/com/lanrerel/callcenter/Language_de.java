/*
 * Supplies German user-interface strings under the same keys as the English Language bundle.
 * Because its name is the base name plus the _de suffix, ResourceBundle.getBundle picks it for
 * German locales and falls back to Language for any key it lacks. As in the base bundle, keys
 * ending in " key" hold Integer character codes rather than text, and the letters follow the
 * German labels, e.g. "button_cancel key" is 'A' for "Abbrechen" where the English bundle has 'C'.
 */
package com.lanrerel.callcenter;

import java.util.ListResourceBundle;

/**
 An instance of <code>Language_de</code> provides German strings 
 for different components of the <code>JCallCenter</code>. This
 class provides the German equivalent of {@link Language}.
 
 @see JCallCenter
 */

public class Language_de extends ListResourceBundle {
 /**
  * Required public no-argument constructor through which ResourceBundle.getBundle instantiates
  * this locale bundle.
  */
 public Language_de() {}

 /**
  * ListResourceBundle invokes this lazily on the first lookup, and the returned rows populate the
  * bundle's table once. Lookups of keys not listed here continue in the parent Language bundle.
  */
 protected Object[][] getContents() {
  // Rows are {key, value} and must mirror the keys of Language exactly, since a misspelled key
  // here would silently fall back to the English text. Non-ASCII text such as "löschen" relies on
  // the source file being compiled with a matching encoding.
  return new Object[][] {
   { "<none>", "<kein>" },
   { "add_rule", "Regel hinzufügen" },
   { "already_called", "schon angerufen" },
   { "answer_display", "Anzeige" },
   { "answer_exclusive", "exklusiv" },
   { "answer_multiple", "mehrfache" },
   { "answer_possible", "mögliche Antworten" },
   { "answer_property", "Merkmal" },
   { "answers", "Antworten" },
   { "are_you_sure?", "Sind sie sicher?" },
   { "button_add key", new Integer('F') },
   { "button_add", "hinzufügen" },
   { "button_cancel key", new Integer('A') },
   { "button_cancel", "Abbrechen" },
   { "button_delete key", new Integer('L') },
   { "button_delete", "löschen" },
   { "button_down key", new Integer('R') },
   { "button_down", "runter" },
   { "button_followUpDate", "Neutermin setzen" },
   { "button_ok key", new Integer('O') },
   { "button_ok", "OK" },
   { "button_up key", new Integer('U') },
   { "button_up", "rauf" },
   { "call_profile", "Anruf Profil" },
   { "cannot_do", "Operation nicht durchführbar" },
   { "cannot_proceed", "Weitermachen nicht möglich" },
   { "comments", "Kommentar" },
   { "confirmation", "Bestätigung" },
   { "criteria", "Kriterium" },
   { "current_db", "aktuelle Datenbank" },
   { "current_script", "aktuelles Skript" },
   { "dialog_addQuestion title", "Frage hinzufügen" },
   { "dialog_addQuestion", "Merkmal eingeben" },
   { "dialog_addSegment title", "Gesprächsphase hinzufügen" },
   { "dialog_addSegment", "Phasentitel eingeben" },
   { "end_call", "Anruf beenden" },
   { "export ODBC", "Export ODBC" },
   { "export text", "Export Text" },
   { "followUpDate", "Nachfolgetermin" },
   { "followup_question", "Folge-Frage" },
   { "followup_segment", "Folge-Phase" },
   { "import ODBC", "Import ODBC" },
   { "import text", "Import Text" },
   { "inputfile_error",
      "Ein kritischer Fehler mit den vorhandenen Dateien ist aufgetreten" },
   { "load_script", "Lade Script" },
   { "menu_edit key", new Integer('B') },
   { "menu_edit", "Bearbeiten" },
   { "menu_enter_employee", "Benutzer eingeben" },
   { "menu_file key", new Integer('D') },
   { "menu_file", "Datei" },
   { "menu_file_close key", new Integer('C') },
   { "menu_file_close", "Schliessen" },
   { "menu_file_exit key", new Integer('B') },
   { "menu_file_exit", "Beenden" },
   { "menu_file_load key", new Integer('L') },
   { "menu_file_load", "Laden" },
   { "menu_file_new key", new Integer('N') },
   { "menu_file_new", "Neu" },
   { "menu_file_save key", new Integer('S') },
   { "menu_file_save", "Speichern" },
   { "menu_help key", new Integer('H') },
   { "menu_help", "Hilfe" },
   { "menu_window key", new Integer('F') },
   { "menu_window", "Fenster" },
   { "name", "Name" },
   { "new_question", "neue Frage" },
   { "no_question_available", "keine Fragen verfügbar" },
   { "phoneNumber", "Telefonnummer" },
   { "prospect", "Kunde" },
   { "prospect_info", "Kunden Information" },
   { "question", "Frage" },
   { "question_exists", "Frage existiert bereits" },
   { "question_in_use", "Frage ist in Benutzung" },
   { "questions", "Fragen" },
   { "rule", "Regel" },
   { "rules", "Aktions-Regeln" },
   { "scriptSegments", "Gesprächsphase" },
   { "script_guide", "Gesprächsleitfaden" },
   { "segment_exists", "Phase existiert bereits" },
   { "segment_text", "Text für Gesprächsphase" },
   { "select_data_config", "Datenkonfiguration wählen" },
   { "single_selection_only", "nur bei einfacher Selektion" },
   { "start_call", "Anruf beginnen" },
   { "sure to discard changes?", "Wollen Sie die Änderungen verwerfen?" },
   { "to_be_called", "zum Anrufen" }
 };
 }
}
