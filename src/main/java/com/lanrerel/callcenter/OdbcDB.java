package com.lanrerel.callcenter;

import com.lanrerel.util.JDBC;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 An instance of <code>OdbcDB</code> serves as subclass of {@link SQLDB}
 and provides the connection to the database via JDBC. Prospect data,
 call profiles, and answers are transformed and stored as records in an
 database table.
 
 @see Prospect
 @see CallProfile
 @see Answer
 */

public class OdbcDB extends SQLDB {
 /**
  Constructor for an <code>OdbcDB</code> instance. All data is
  read from and written to a database with ODBC name "callcenter".
  Underlying database tables will have the names:
  "prospect", "profile", and "answers". Some default field names
  are chosen (e.g. "prospect" for intermediary table entry in the links
  between prospects and answers etc.). 
  @throws SQLException if an SQL error occurs
  @see SQLDB#setupProspectTable
  @see SQLDB#setupCallProfileTable
  @see SQLDB#setupAnswerTable
  */
 OdbcDB() throws SQLException {
  // One connection to the ODBC data source "callcenter" is shared by all three tables. The
  // Properties-based init instead opens one connection per configured ODBC name.
  Connection con = JDBC.getODBCConnection("callcenter");
  setProspectConnection(con);
  setProfileConnection(con);
  setAnswerConnection(con);

  // The arguments are positional: table, id field, name field, phone field. init passes the same
  // positions from the properties.
  setupProspectTable
  ("prospect", "id", "name", "phone");

  // The column names include spaces ("call date", "call duration", "follow up date"), so they must
  // match the table in the data source exactly. The order is table, prospect link, employee, call
  // date, duration, follow-up date, comment.
  setupCallProfileTable
  ("profile", "prospect", "employee", "call date", "call duration",
   "follow up date","comment");

  // Order is table, prospect link, employee, call time, key, value. In init, answerCallDateField
  // fills the "call time" position.
  setupAnswerTable
  ("answers", "prospect", "employee", "call time", "key", "value");
 }

 /**
  Constructor for an <code>OdbcDB</code> instance. 
  Properties for this database are read from <code>propertiesFile</code>:
  <ul>
  <li>prospectODBCName: The ODBC name of the database providing prospect data</li>
  <li>profileODBCName: The ODBC name of the database holding call profiles</li>
  <li>answerODBCName: The ODBC name of the database containing answers</li>
  <li>prospectTableName: The name of the table for prospect data</li>
  <li>prospectIdField: The name of the table field for unique ID</li>
  <li>prospectNameField: The name of the table field for name</li>
  <li>prospectPhoneNumberField: The name of the table field for phone number</li>
  <li>profileTableName: The name of the table for call profiles</li>
  <li>profileProspectIdField: The name of the table field for intermediary table entry in the links between prospect data and call profiles</li>
  <li>profileEmployeeIdField: The name of the table field for employee name</li>
  <li>profileCallDateField: The name of the table field for the date when the call took place</li>
  <li>profileCallDurationField: The name of the table field for the duration of the call</li>
  <li>profileFollowUpDateField: The name of the table field for a follow-up date</li>
  <li>profileCommentField: The name of the table field for a comment or remark</li>
  <li>answerTableName: The name of the table for answers</li>
  <li>answerProspectIdField: The name of the table field for intermediary table entry in the links between answers and prospects</li>
  <li>answerEmployeeIdField: The name of the table field for employee name</li>
  <li>answerCallDateField: The name of the table field for the date when the call took place</li>
  <li>answerKeyField: The name of the table field for a key (i.e. a question) </li>
  <li>answerValueField: The name of the table field for an answer value</li>
  </ul>
  @throws FileNotFoundException if file has not been found  
  @throws IOException if input/output error occurs during reading properties
  @throws SQLException if an SQL error occurs
  @see #init
  */
 public OdbcDB(File propertiesFile) throws IOException, SQLException {
  Properties p = new Properties();
  // A missing file surfaces as FileNotFoundException, which is a subclass of IOException.
  p.load(new FileInputStream(propertiesFile));
  init(p);
 }

 /**
  Constructor for an <code>OdbcDB</code> instance. 
  Properties for this database are read from p:
  <ul>
  <li>prospectODBCName: The ODBC name of the database providing prospect data</li>
  <li>profileODBCName: The ODBC name of the database holding call profiles</li>
  <li>answerODBCName: The ODBC name of the database containing answers</li>
  <li>prospectTableName: The name of the table for prospect data</li>
  <li>prospectIdField: The name of the table field for unique ID</li>
  <li>prospectNameField: The name of the table field for name</li>
  <li>prospectPhoneNumberField: The name of the table field for phone number</li>
  <li>profileTableName: The name of the table for call profiles</li>
  <li>profileProspectIdField: The name of the table field for intermediary table entry in the links between prospect data and call profiles</li>
  <li>profileEmployeeIdField: The name of the table field for employee name</li>
  <li>profileCallDateField: The name of the table field for the date when the call took place</li>
  <li>profileCallDurationField: The name of the table field for the duration of the call</li>
  <li>profileFollowUpDateField: The name of the table field for a follow-up date</li>
  <li>profileCommentField: The name of the table field for a comment or remark</li>
  <li>answerTableName: The name of the table for answers</li>
  <li>answerProspectIdField: The name of the table field for intermediary table entry in the links between answers and prospects</li>
  <li>answerEmployeeIdField: The name of the table field for employee name</li>
  <li>answerCallDateField: The name of the table field for the date when the call took place</li>
  <li>answerKeyField: The name of the table field for a key (i.e. a question) </li>
  <li>answerValueField: The name of the table field for an answer value</li>
  </ul>
  @throws IOException declared for compatibility with {@link #init}
  @throws SQLException if an SQL error occurs
  @see #init
  */
 public OdbcDB(Properties p) throws IOException, SQLException {
  init(p);
 }

 /**
  * getProperty returns null for an absent key, and that null is passed on unchanged to the
  * connection and setup calls. The connections are set before the table setups, the same order as
  * in the no-argument constructor.
  */
 void init(Properties p) throws IOException, SQLException {
  // The prospect, profile and answer data may come from three different ODBC sources. If the names
  // are equal, getODBCConnection is still called once for each of them.
  setProspectConnection(JDBC.getODBCConnection
			(p.getProperty("prospectODBCName")));

  setProfileConnection(JDBC.getODBCConnection
	    	       (p.getProperty("profileODBCName")));

  setAnswerConnection(JDBC.getODBCConnection
		      (p.getProperty("answerODBCName")));

  setupProspectTable
  (p.getProperty("prospectTableName"),
   p.getProperty("prospectIdField"),
   p.getProperty("prospectNameField"),
   p.getProperty("prospectPhoneNumberField"));

  // All parameters are Strings, so swapping two property names still compiles. Each property must
  // stay in the position that matches its field.
  setupCallProfileTable
  (p.getProperty("profileTableName"),
   p.getProperty("profileProspectIdField"),
   p.getProperty("profileEmployeeIdField"),
   p.getProperty("profileCallDateField"),
   p.getProperty("profileCallDurationField"),
   p.getProperty("profileFollowUpDateField"),
   p.getProperty("profileCommentField"));

  setupAnswerTable
  (p.getProperty("answerTableName"),
   p.getProperty("answerProspectIdField"),
   p.getProperty("answerEmployeeIdField"),
   p.getProperty("answerCallDateField"),
   p.getProperty("answerKeyField"),
   p.getProperty("answerValueField"));
 }
}
