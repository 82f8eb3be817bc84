/*
 * A CDDB backed by a JDBC connection. It lists one fixed category, looks up titles by disc ID, and
 * stores parsed xmcd data as rows in the CDID, CD and Track tables. SQL errors are rethrown as
 * IOException with the original kept as the cause, and xmcd parse errors are rethrown as
 * CDDBProtocolException. importCDCollection writes each CD in turn and commits once at the end.
 */
package com.lanrerel.cddb;

import com.lanrerel.util.JDBC;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Vector;

public class SQLCDDB implements CDDB {

	static String CATEGORY= "misc";
	
	Connection con;
	
	public SQLCDDB(Connection con) {
		this.con= con;
	}
	
	public String[] getCategories() {
		return new String[] { CATEGORY } ;
	}
	
	/**
	 * Every matching CD row becomes one record that uses the fixed category and the queried disc
	 * ID; no match gives an empty array.
	 */
	public CDDBRecord[] queryCD(CDID cd) throws IOException {
		try {
			String query= "SELECT CD.discID, CD.title FROM CD WHERE ((CD.discID)=?)"; 
			PreparedStatement ps= con.prepareStatement(query);
			ps.setString(1, cd.getDiscID());
			ResultSet set= ps.executeQuery();
			Vector<String> v= new Vector<String> (1, 1);
			while (set.next()) {
				v.add(set.getString(2));
			}
			CDDBRecord[] r= new CDDBRecord[v.size()];
			for (int i=0; i<r.length; i++) {
				r[i]= new CDDBRecord(CATEGORY, cd.getDiscID(), v.get(i), true);
			}
			return r;
		} catch (SQLException e) {
			IOException ex= new IOException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}
	
	public CDInfo readCDInfo(CDDBRecord record) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Inserts one CDID row, one CD row and one Track row per track, with track indexes starting at
	 * 0. A missing artist or extension is stored as "" rather than null.
	 */
	public void writeCDInfo(CDInfo cdinfo) throws IOException, CDDBProtocolException {
		try {
			CDDBXmcdParser parser= new CDDBXmcdParser(cdinfo.getXmcdContent());
			JDBC.insert(con, "CDID", new Object[] {
					cdinfo.getCDID().getDiscID(),
					cdinfo.getCDID().getQueryString()
			});
			JDBC.insert(con, "CD", new Object[] {
					cdinfo.getCDID().getDiscID(),
					parser.readCDTitle(),
					parser.readArtist()==null? "" : parser.readArtist(),
					new Integer(parser.readYear()),
					new Integer(parser.readLength()),
					parser.readExtension()==null? "" : parser.readExtension()
			});
			/*
			 * add the tracks
			 */
			for (int i=0; i<parser.readNumberOfTracks(); i++) {
				JDBC.insert(con, "Track", new Object[] {
						cdinfo.getCDID().getDiscID(),
						new Integer(i),
						parser.readTrackTitle(i),
						parser.readTrackArtist(i)==null? "" : parser.readTrackArtist(i),
						new Integer(parser.readCDID().getTrackLength(i)),
						parser.readTrackExtension(i)==null? "" : parser.readTrackExtension(i)
				});
			}
		} catch (XmcdFormatException ex) {
			throw new CDDBProtocolException(ex);
		} catch (ParseException ex) {
			throw new CDDBProtocolException(ex);
		} catch (SQLException e) {
			IOException ex= new IOException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}
	
	/**
	 * Commits once, after all CDs are written, and returns how many were written; an exception
	 * from any writeCDInfo call ends the loop before the commit.
	 */
	int importCDCollection(CDCollection cdcol) throws IOException, CDDBProtocolException {
		int count= 0;
		for (Iterator i= cdcol.getCDSet().iterator(); i.hasNext(); ) {
			CDID cd= (CDID) i.next();
			// The cast requires that the collection hand back CDDBEntry objects.
			CDDBEntry cdinfo= (CDDBEntry) cdcol.getCDInfo(cd);
			writeCDInfo(cdinfo);
			count++;
		}
		try {
			con.commit();
		} catch (SQLException sqlex) {
			IOException ex= new IOException(sqlex.getMessage());
			ex.initCause(sqlex);
			throw ex;
		}
		return count;
	}
	
	Connection getConnection() {
		return con;
	}
}
