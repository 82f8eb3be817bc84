package com.lanrerel.callcenter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 An instance of <code>TextDB</code> is the text file counterpart of
 {@link OdbcDB}: prospects are read from a text file, call profiles and
 answers are appended to text files. All files are UTF-8, one record per
 line, the columns split by a separator; the first line names the columns.
 Properties are read from a file with the field name keys of
 {@link OdbcDB} and these:
 <ul>
 <li>prospectTextFile: the file providing prospect data</li>
 <li>profileTextFile: the file the call profiles are appended to</li>
 <li>answerTextFile: the file the answers are appended to</li>
 <li>textSeparator: the column separator, a tab if absent</li>
 </ul>
 Columns of the prospect file other than id, name and phone become the
 prospect's properties. Profile and answer files get the same columns as
 the tables of {@link SQLDB}; a field whose name is absent is left out,
 dates are written as <code>yyyy-MM-dd HH:mm:ss</code>.
 */
public class TextDB implements DB
{
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	File prospectFile, profileFile, answerFile;
	String separator;
	String prospectIdField, prospectNameField, prospectPhoneNumberField;
	String[] profileFields, answerFields;

	public TextDB(File propertiesFile) throws IOException {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(propertiesFile);
		try {
			p.load(in);
		}
		finally {
			in.close();
		}
		prospectFile = file(p, "prospectTextFile");
		profileFile = file(p, "profileTextFile");
		answerFile = file(p, "answerTextFile");
		separator = p.getProperty("textSeparator", "\t");
		prospectIdField = p.getProperty("prospectIdField");
		prospectNameField = p.getProperty("prospectNameField");
		prospectPhoneNumberField = p.getProperty("prospectPhoneNumberField");
		profileFields = new String[] {
			p.getProperty("profileProspectIdField"),
			p.getProperty("profileEmployeeIdField"),
			p.getProperty("profileCallDateField"),
			p.getProperty("profileCallDurationField"),
			p.getProperty("profileFollowUpDateField"),
			p.getProperty("profileCommentField")
		};
		answerFields = new String[] {
			p.getProperty("answerProspectIdField"),
			p.getProperty("answerEmployeeIdField"),
			p.getProperty("answerCallDateField"),
			p.getProperty("answerKeyField"),
			p.getProperty("answerValueField")
		};
	}

	static File file(Properties p, String key) {
		String s = p.getProperty(key);
		return s == null ? null : new File(s);
	}

	public Collection<Prospect> getProspects() throws IOException {
		if (prospectFile == null)
			throw new IOException("prospectTextFile not set");
		Vector<Prospect> v = new Vector<Prospect>();
		BufferedReader in = new BufferedReader(new InputStreamReader(
			new FileInputStream(prospectFile), "UTF-8"));
		try {
			String line = in.readLine();
			if (line == null) return v;
			String[] header = split(line);
			int id = -1, name = -1, phone = -1;
			for (int i = 0; i < header.length; i++) {
				if (header[i].equals(prospectIdField)) id = i;
				else if (header[i].equals(prospectNameField)) name = i;
				else if (header[i].equals(prospectPhoneNumberField)) phone = i;
			}
			if (id < 0)
				throw new IOException(prospectFile + ": no column " + prospectIdField);
			for (int n = 2; (line = in.readLine()) != null; n++) {
				if (line.trim().length() == 0) continue;
				String[] col = split(line);
				HashMap<Object,Object> map = new HashMap<Object,Object>();
				for (int i = 0; i < header.length && i < col.length; i++)
					if (i != id && i != name && i != phone)
						map.put(header[i], col[i]);
				try {
					v.add(new DefaultProspect(column(col, id),
						column(col, name), column(col, phone), map));
				}
				catch (IllegalArgumentException e) {
					throw new IOException(prospectFile + ", line " + n + ": " + e.getMessage());
				}
			}
			return v;
		}
		finally {
			in.close();
		}
	}

	public void storeCallProfile(CallProfile profile) throws IOException {
		if (profileFile == null)
			throw new IOException("profileTextFile not set");
		append(profileFile, profileFields, new Object[] {
			profile.getProspect().getID(),
			profile.getEmployee() == null ? null : profile.getEmployee().getID(),
			profile.getCallDate(),
			Integer.valueOf(profile.getCallDuration()),
			profile.getFollowUpDate(),
			profile.getComment()
		});
	}

	/**
	 * One line per answer item, as in {@link SQLDB#storeAnswerDetails}.
	 */
	public void storeAnswerDetails(CallProfile profile) throws IOException {
		if (answerFile == null)
			throw new IOException("answerTextFile not set");
		Answer[] answer = profile.getAnswers();
		for (int a = 0; a < answer.length; a++) {
			String[] item = answer[a].getAnswers();
			if (item == null) continue;
			for (int i = 0; i < item.length; i++)
				append(answerFile, answerFields, new Object[] {
					profile.getProspect().getID(),
					profile.getEmployee() == null ? null : profile.getEmployee().getID(),
					profile.getCallDate(),
					answer[a].getQuestion().getProperty(),
					item[i]
				});
		}
	}

	String[] split(String line) {
		return line.split(Pattern.quote(separator), -1);
	}

	static String column(String[] col, int i) {
		return (i < 0 || i >= col.length) ? null : col[i];
	}

	/**
	 * Appends one line with the values of the named fields; a new or empty file first gets the
	 * header line.
	 */
	void append(File file, String[] fields, Object[] values) throws IOException {
		boolean header = file.length() == 0;
		Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
		try {
			if (header) out.write(line(fields, fields));
			out.write(line(fields, values));
		}
		finally {
			out.close();
		}
	}

	String line(String[] fields, Object[] values) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] == null) continue;
			if (s.length() > 0) s.append(separator);
			Object o = values[i];
			if (o instanceof Date)
				o = new SimpleDateFormat(DATE_FORMAT).format((Date)o);
			// a separator or line break inside a value would split the record
			if (o != null)
				s.append(o.toString().replace(separator, " ").replace('\r', ' ').replace('\n', ' '));
		}
		return s.append("\n").toString();
	}
}
