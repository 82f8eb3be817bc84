/*
 * German text for every key the cash register looks up through a resource bundle: screen labels,
 * menu entries, dialog questions, error messages and report headings. The class only supplies key
 * and value pairs, and the JDK's ListResourceBundle does the lookup work. ResourceBundle.getBundle
 * picks a class by its base name plus a locale suffix, so the _de suffix makes this class the
 * answer for a German locale. Callers such as ProductAction fetch entries with getString on the
 * shared bundle, for example "not in stock" or "select a product". The keys are English phrases or
 * short identifiers, and the German values are shown to the user as they stand.
 */
package com.lanrerel.cashregister;

import java.util.ListResourceBundle;

/*********************************************************************
 * <b>German language specific strings.<br>
 * </b><BR>
 **********************************************************************/

@SuppressWarnings("serial")
public class Language_de extends ListResourceBundle {
	/**
	 * ListResourceBundle calls this the first time any key is looked up, copies the pairs into an
	 * internal map and keeps that map, so the array is built once per bundle instance, not once
	 * per lookup. Each pair is a key followed by its value. Neither may be null, or loading the
	 * bundle fails with a NullPointerException. Every value is a String, which getString needs: a
	 * value of any other type would give a ClassCastException. A key that is absent here and in
	 * any parent bundle makes getString throw MissingResourceException, so a new key used in the
	 * code needs an entry here as well.
	 */
	@Override
	protected Object[][] getContents() {
		// The pairs are copied into the map in order, so a key listed twice keeps its last value.
		// "commit" appears twice, both times with "buchen", so lookups get the same text either
		// way. Order and grouping have no effect on the lookup; the blank lines and the inline
		// German comment only group related entries for readers. Keys containing spaces or a
		// question mark, such as "reset current transaction?", must be matched exactly, including
		// case and punctuation, by the string the caller passes to getString.
		return
		new Object[][] {
				{ "position", "Pos" },
				{ "product", "Produkt" },
				{ "products", "Produkte" },
				{ "count", " # " },
				{ "price", "Preis" },
				{ "totalPrice", "Gesamtpreis" },
				{ "admin", "Administration" },
				{ "commit", "buchen" },
				{ "rollback", "zurücksetzen" },
				{ "setCount", "Anzahl" },
				{ "setPrice", "Preis bestimmen" },
				{ "deleteItem", "Position löschen" },
				{ "addCount", "hinzufügen" },
				{ "subtractCount", "abziehen" },
				{ "enterProductID", "Produkt eingeben" },
				{ "selectProduct", "Produkt auswählen" },
				{ "selectBill", "Rechnungsnr. wählen" },
				{ "selfWithdrawl", "Eigenentnahme" },
				{ "customerWithdrawl", "Kundenentnahme" },
				{ "setComment", "Kommentar eingeben" },
				{ "setPriceToZeroProfit", "Preis auf EK setzen" },
				{ "print", "drucken" },

				{ "cash register sale", "Barverkauf" },
				{ "register", "Registrierung" },
				{ "receipt history", "Quittungs-Historie" },
				{ "print selected", "markierten Bereich drucken" },
				{ "login", "anmelden" },
				{ "logout", "abmelden" },
				{ "password", "Passwort" },
				{ "wrong password", "falsches Passwort" },
				{ "summary", "Zusammenfassung" },
				{ "status summary", "Status Zusammenfassung" },
				{ "booking view", "Buchhaltungs-Ansicht" },
				{ "transaction view", "Transaktions-Ansicht" },
				{ "change password", "Passwort ändern" },
				{ "no user logged in", "kein Benutzer angemeldet" },
				{ "enter new password", "neues Passwort eingeben" },
				{ "confirm new password", "neues Passwort bestätigen" },
				{ "password mismatch", "Passwort Bestätigung fehlgeschlagen" },
				{ "password changed", "Passwort geändert" },
				{ "daily summary", "Tageszusammenfassung" },
				{ "cashregister", "Registrierkasse" },
				{ "location", "Standort" },
				{ "current user", "Aktueller Benutzer" },
				{ "to be paid", "zu bezahlen" },
				{ "transaction count", "Transaktionszähler" },
				{ "nothing to commit", "nichts zu buchen" },
				{ "enter amount given", "Geldbetrag vom Kunden gegeben" },
				{ "not enough money paid", "nicht genügend Geld bezahlt" },
				{ "commit", "buchen" },
				{ "commit and print receipt", "buchen und Quittung drucken" },
				{ "cancel", "abbrechen" },
				{ "return money", "Rückgeld" },
				{ "commit transaction", "Transaction buchen" },
				{ "reset current transaction?", "aktuellen Transaktion zurücksetzen?" },
				{ "product return not allowed", "Produktrückgabe nicht erlaubt" },
				{ "not a valid number", "keine gültige Nummer" },
				{ "price not possible", "Preis nicht möglich" },
				{ "enter product ID", "Eingabe Produkt-Nummer" },
				{ "product not found", "Produkt nicht gefunden" },				
				{ "select a product", "Produkt wählen" },
				{ "product list", "Produktliste" },
				{ "customer", "Kunde" },
				{ "comment", "Kommentar" },
				{ "content", "Inhalt" },
				{ "enter transaction data", "Eingabe von Transaktionsdaten" },
				{ "category", "Kategorie" },
				{ "categories", "Kategorien" },

				{ "enter new count", "neue Anzahl eingeben" },
				{ "0 not allowed; delete item instead", "0 nicht erlaubt; alternativ: Löschen der Position" },
				{ "enter new price", "neuen Preis eingeben" },
				{ "time", "Zeit" },				
				{ "included", "inklusive" },
				{ "discount", "Nachlass" },
				{ "deposit", "Pfand" },
				{ "tax", "Mwst" },
				{ "total", "Summe" },
				{ "paid", "bezahlt" },
				{ "returned", "zurück" },
				{ "employee", "Verkäufer" },
				{ "filtered by", "gefiltert durch" },
				{ "date range from", "Zeitraum von" },
				{ "until", "bis" },
				{ "number of bills", "Anzahl Rechnungen" },
				{ "sum of bills", "Summe Rechnungen" },
				{ "backup transactions", "auf Diskette speichern" },
				{ "select config directory", "Konfigurationsverzeichnis wählen" },
				{ "configDir", "Konfigurationsverzeichnis" },
				{ "export database to file", "exportiere Datenbank in Datei" },
				{ "show products", "Anzeige Produkte" },
				{ "cash count", "Kassenabschöpfung" },
				{ "save", "speichern" },
				{ "open", "öffnen" },
				{ "profitMargin", "Gewinnspanne" },
				{ "are you taking out these items for yourself?", "Entnehmen Sie diese Produkte für sich selbst?" },
				{ "done", "fertig" },
				{ "export to DIF file format", "exportieren in DIF-Datei Format" },
				{ "select data type", "Datentyp auswählen" },
				{ "choose export file", "Exportdatei wählen" },
				{ "data analysis", "Datenanalyse" },
				{ "select data source", "Datenquelle wählen" },
				{ "file database", "Datei-Datenbank" },
				{ "odbc database", "ODBC Datenbank" },
				{ "transactions", "Transaktionen" },
				{ "analyse separate transaction files", "Analyse von separaten Transaktions-Dateien" },
				{ "by user", "nach Benutzer" },
				{ "by customer", "nach Kunde" },
				{ "by comment", "nach Kommentar" },
				{ "by content", "nach Inhalt" },
				{ "by location", "nach Standort" },
				{ "filter", "Filtern" },
				{ "filter by criteria", "Filtern nach Kriterium" },
				{ "filter by user name", "nach Benutzernamen filtern" },
				{ "filter by customer", "nach Kunden filtern" },
				{ "filter by content", "nach Inhalt filtern" },
				{ "filter by location", "nach Standort filtern" },
				{ "filter by date range", "nach Datum filtern" },
				{ "remove customers", "Kunden entfernen" },
				{ "copy", "copy" },
				{ "make a copy", "make a copy" },
				{ "by date", "nach Datum" },
				{ "odbc", "ODBC" },
				{ "import into odbc database", "Importieren nach ODBC Datenbank" },
				{ "file", "Datei" },
				{ "import into file database", "Importieren nach Datei-Datenbank" },
				{ "binary", "binär" },
				{ "text", "Text" },
				{ "save to binary file", "in Binärdatei speichern" },
				{ "save to text file", "in Textdatei speichern" },
				{ "show", "Anzeigen" },
				{ "history", "Verlauf" },
				{ "booking", "Buchen" },
				{ "reverse booking", "Storno Buchen" },
				
				{ "begin date", "Anfangsdatum" },
				{ "end date", "Enddatum" },
				{ "file already exists; overwrite?", "Datei existiert bereits; überschreiben?" },
				{ "import all data into the file database?", "Alle Daten in Datei-Datenbank importieren?" },
				{ "import all data into the odbc database?", "Alle Daten in ODBC-Datenbank importieren?" },
				{ "delete booking files", "Buchungsdateien löschen" },
				{ "there are existing booking files; delete first?", "Es existieren Buchungsdateien; vorher löschen?" },
				{ "not in stock", "nicht im Bestand" },
				{ "replace self-withdrawl accounts", "Eigenentnahme Konten ersetzen" },
				{ "self-withdrawl accounts", "Eigenentnahme Konten" },
				{ "data saved", "Daten gesichert" },
				{ "missingDates", "fehlende Tage" },
				// aufsetzen auf Kunden
				{ "select customer", "Kunden auswählen" },
				{ "bookToCustomer", "auf Kunden buchen" },
				{ "day", "Tag" },
				{ "group by day", "Tage summieren" },
				{ "month", "Monat" },
				{ "group by month", "Monate summieren" },
				
				{ "group by pattern", "Merkmal gruppieren" },
				{ "aggregate to selected pattern", "Transaktionen zusammenfassen nach" },
				{ "all", "alle" }
				};
	}

}
