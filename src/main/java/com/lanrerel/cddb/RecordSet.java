/*
 * Keeps CDDB records in a table keyed by disc ID and reads or writes them as a text file with one
 * record per line. Each line holds the category, the disc ID and then the rest of the line as the
 * title, so exportToFile writes the same format that importFromFile reads.
 */
package com.lanrerel.cddb;

import com.lanrerel.io.MyFile;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

class RecordSet implements Serializable {

	final static long serialVersionUID = 394017602829172788L;
	
	Hashtable<String, CDDBRecord> table;
	
	public RecordSet() {
		table= new Hashtable<String, CDDBRecord>();
	}

	public CDDBRecord put(CDDBRecord record) {
		// A record with an existing disc ID replaces the old one, which is returned; Hashtable
		// throws NullPointerException for a null disc ID.
		return table.put(record.getDiscID(), record);
	}
	
	public CDDBRecord getRecord(String discID) {
		return table.get(discID);
	}
	
	public void importFromFile(File file) throws IOException {
	// reads and imports records from a file
		String content= new MyFile(file).getContentAsString();
		StringTokenizer st= new StringTokenizer(content, "\n");
		ArgumentParser p;
		String cat, discid, title;
		// A line that fails to parse or build a record has its stack trace printed and is skipped,
		// so one bad line does not stop the rest of the import.
		while (st.hasMoreTokens()) {
			try {
				p= new ArgumentParser(st.nextToken());
				cat= p.nextArgument();
				discid= p.nextArgument();
				title= p.remainder();
				put(new CDDBRecord(cat, discid, title));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Records are written in Hashtable key order, which is unspecified. The file is written only
	 * after every title has been checked, so a title with a line break throws before anything is
	 * written.
	 */
	public void exportToFile(File file) throws IOException {
		String content= "";
		CDDBRecord r;
		for (Iterator i= table.keySet().iterator(); i.hasNext(); ) {
			r= table.get(i.next());
			if (r.getTitle().indexOf("\n")>-1) throw new IllegalArgumentException("title contains line break - bummer");
			content+= r.getCategory() + " " + r.getDiscID() + " ";
			content+= r.getTitle() + "\n";
		}
		new MyFile(file).writeText(content, false);
	}
	
}
