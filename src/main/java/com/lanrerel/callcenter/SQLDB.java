/*
 * Maps three configurable JDBC tables, for prospects, call profiles and per-question answers, onto
 * the DB operations. Each setup method records a table name and its column names, and each table's
 * Connection is set separately. A read or store call on a table whose name has not been set throws
 * IllegalStateException. getProspects turns every row into a prospect, storeCallProfile inserts
 * one row per profile and storeAnswerDetails one row per answer value, all through updatable
 * result sets rather than SQL insert statements. Any SQLException is rethrown as an IOException
 * with the original as its cause.
 */
package com.lanrerel.callcenter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public
class SQLDB implements DB
{
	Connection prospectConnection;
	String prospectTableName, prospectIdField,
		prospectNameField, prospectPhoneNumberField;

	Connection profileConnection;
	String profileTableName, profileProspectIdField, profileEmployeeIdField,
		profileCallDateField,
		profileCallDurationField, profileFollowUpDateField,
		profileCommentField;

	Connection answerConnection;
	String answerTableName, answerProspectIdField, answerEmployeeIdField,
		answerCallDateField, answerKeyField, answerValueField;
	
	public Connection getProspectConnection()
	{
		return prospectConnection;
	}

	public Connection getProfileConnection()
	{
		return profileConnection;
	}

	public Connection getAnswerConnection()
	{
		return answerConnection;
	}

	public void setProspectConnection(Connection con)
	{
		prospectConnection = con;
	}

	public void setProfileConnection(Connection con)
	{
		profileConnection = con;
	}

	public void setAnswerConnection(Connection con)
	{
		answerConnection = con;
	}

	public String getProspectTableName()
	{
		return prospectTableName;
	}

	/**
	 * Returns the configured names in the fixed order id, name, phone; each entry is null if
	 * setupProspectTable has not been called.
	 */
	public String[] getProspectTableColumnNames()
	{
		return new String[] {
			prospectIdField,
			prospectNameField,
			prospectPhoneNumberField
		};
	}

	public void setupProspectTable(
		String tableName,
		String idField,
		String nameField,
		String phoneNumberField)
	{
		prospectTableName = tableName;
		prospectIdField = idField;
		prospectNameField = nameField;
		prospectPhoneNumberField = phoneNumberField;
	}
	
	public Collection<Prospect> getProspects()
		throws IOException
	{
		try {
			// The check sits inside the try, but IllegalStateException is unchecked, so it reaches
			// the caller as is rather than as an IOException.
			if (prospectTableName == null)
				throw new IllegalStateException(
					"setup prospect table first");

			Vector<Prospect> v = new Vector<Prospect>();
			// try-with-resources closes the result set and the statement even if building a
			// prospect fails.
			try (Statement st = prospectConnection.createStatement();
				ResultSet set = st.executeQuery("select * from " +
					prospectTableName)) {
				String id = null, name = null, phone = null;
				while (set.next()) {
					id = set.getString(prospectIdField);
					name = set.getString(prospectNameField);
					phone = set.getString(prospectPhoneNumberField);
					HashMap<Object,Object> map = new HashMap<Object,Object>();
					ResultSetMetaData data = set.getMetaData();
					// Every column other than the three configured ones goes into the extra map
					// under its metadata name, so a table with columns id, name, phone and region
					// gives a map holding only region; names are compared with exact
					// String.equals.
					for (int i = 1; i <= data.getColumnCount(); i++) {
						String c = data.getColumnName(i);
						if (!c.equals(prospectIdField) &&
							!c.equals(prospectNameField) &&
							!c.equals(prospectPhoneNumberField))
						{
							map.put(c, set.getObject(c));
						}
					}
					v.add(new DefaultProspect(
						id, name, phone, map));
				}
			}

			return v;
		}
		catch (SQLException e) {
			// Callers only have to handle IOException; initCause keeps the SQLException reachable
			// through getCause.
			IOException ex =
				new IOException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	public String getCallProfileTableName()
	{
		return profileTableName;
	}

	public void setupCallProfileTable(String tableName,
		String prospectIDField,
		String employeeIDField,
		String callDateField,
		String callDurationField,
		String followUpDateField,
		String commentField)
	{
		profileTableName = tableName;
		profileProspectIdField = prospectIDField;
		profileEmployeeIdField = employeeIDField;
		profileCallDateField = callDateField;
		profileCallDurationField = callDurationField;
		profileFollowUpDateField = followUpDateField;
		profileCommentField = commentField;
	}

	public String[] getCallProfileColumnNames()
	{
		return new String[] {
			profileProspectIdField,
			profileEmployeeIdField,
			profileCallDateField,
			profileCallDurationField,
			profileFollowUpDateField,
			profileCommentField
		};
	}
	
	public void storeCallProfile(final CallProfile profile)
		throws IOException
	{
		try {
			if (profileTableName == null)
				throw new IllegalStateException(
					"setup CallProfile table first");

			// A scroll-sensitive, updatable result set is required for moveToInsertRow and
			// insertRow; the whole table is selected to get that insert row.
			try (Statement st = profileConnection.createStatement(
				ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE)) {
				ResultSet set = st.executeQuery("select * from " +
					profileTableName);
				set.moveToInsertRow();
				// The prospect id is always written; any other column is written only when its
				// configured name is non-null, so passing null to setupCallProfileTable leaves
				// that column out of the insert.
				set.updateString(profileProspectIdField,
					profile.getProspect().getID());
				if (profileEmployeeIdField != null)
				{
					// In configured columns, a null employee, follow-up date or comment becomes
					// SQL NULL; call date and duration are written with no null check.
					if (profile.getEmployee() == null)
						set.updateNull(profileEmployeeIdField);
					else
						set.updateString(profileEmployeeIdField,
							profile.getEmployee().getID());
				}
				if (profileCallDateField != null)
					set.updateTimestamp(profileCallDateField,
						new Timestamp(
							profile.getCallDate().getTime()));
			
				if (profileCallDurationField != null)
					set.updateInt(profileCallDurationField,
						profile.getCallDuration());

				if (profileFollowUpDateField != null)
				{
					if (profile.getFollowUpDate() == null)
						set.updateNull(profileFollowUpDateField);
					else
						set.updateTimestamp(profileFollowUpDateField,
							new Timestamp(
								profile.getFollowUpDate().getTime()));
				}
			
				if (profileCommentField != null)
				{
					if (profile.getComment() == null)
						set.updateNull(profileCommentField);
					else
						set.updateString(profileCommentField,
							profile.getComment());
				}
			
				set.insertRow();
				set.close();
				set = st.executeQuery("select * from " + profileTableName);
				set.close();
			}
		}
		catch (SQLException e) {
			IOException ex =
				new IOException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	public String getAnswerTableName()
	{
		return answerTableName;
	}
	
	public void setupAnswerTable(String tableName,
		String prospectIDField, String employeeIDField, String callDateField,
		String keyField, String valueField)
	{
		answerTableName = tableName;
		answerProspectIdField = prospectIDField;
		answerEmployeeIdField = employeeIDField;
		answerCallDateField = callDateField;
		answerKeyField = keyField;
		answerValueField = valueField;
	}

	public String[] getAnswerTableColumnNames()
	{
		return new String[] {
			answerProspectIdField,
			answerEmployeeIdField,
			answerCallDateField,
			answerKeyField,
			answerValueField
		};
	}
	
	public void storeAnswerDetails(CallProfile profile)
		throws IOException
	{
		try {
			if (answerTableName == null)
				throw new IllegalStateException("setup Answer table first");

			try (Statement st = answerConnection.createStatement(
				ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE)) {
				ResultSet set = st.executeQuery("select * from " +
					answerTableName);

				// One row is inserted per answer value, not per answer. A question answered with
				// two values gives two rows that share prospect, employee and call date and differ
				// only in value. An answer whose value array is null adds no rows.
				Answer[] answer = profile.getAnswers();
				for (int a = 0; a < answer.length; a++) {
					String[] item = answer[a].getAnswers();
					if (item == null)
						continue;

					for (int i = 0; i < item.length; i++) {
						set.moveToInsertRow();
						set.updateString(answerProspectIdField,
							profile.getProspect().getID());
						if (answerEmployeeIdField != null) {
							if (profile.getEmployee() == null)
								set.updateNull(answerEmployeeIdField);
							else
								set.updateString(answerEmployeeIdField,
									profile.getEmployee().getID());
						}

						if (answerCallDateField != null) {
							set.updateTimestamp(answerCallDateField,
								new Timestamp(
									profile.getCallDate().getTime()));
						}

						// The key column holds the question's property, which links each stored
						// value back to its question.
						set.updateString(answerKeyField,
							answer[a].getQuestion().getProperty());

						// A null entry inside a non-null value array is still stored, as SQL NULL.
						if (item[i] == null)
							set.updateNull(answerValueField);
						else
							set.updateString(answerValueField, item[i]);

						set.insertRow();
					}
				}

				set.close();
				set = st.executeQuery("select * from " + answerTableName);
				set.close();
			}
		}
		catch (SQLException e) {
			IOException ex =
				new IOException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}
}
