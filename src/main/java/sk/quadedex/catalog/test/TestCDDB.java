/*
 * A standalone console check of CD lookup. It sets proxy system properties, prints whether a disc
 * is available, its id and its query string, then queries the online disc database with that id.
 * For the first match it prints the artist, the title and each track with its length. It prints
 * "No info" when nothing matches and prints the stack trace of any exception.
 */
package sk.quadedex.catalog.test;

import com.lanrerel.cddb.CDDBRecord;
import com.lanrerel.cddb.CDDBXmcdParser;
import com.lanrerel.cddb.CDDrive;
import com.lanrerel.cddb.CDDriveWin;
import com.lanrerel.cddb.CDInfo;
import com.lanrerel.cddb.FreeDB;
import com.lanrerel.cddb.Track;

import java.util.Properties;

public class TestCDDB
{

	public TestCDDB()
	{
		super();
	}

	public static void main(String args[])
	{
		Properties systemSettings = System.getProperties();
		systemSettings.put("proxySet", "true");
		systemSettings.put("proxyHost", "proxy.example");
		systemSettings.put("proxyPort", "3128");
		// The properties are set before any network call so that the query below sees them.
		System.setProperties(systemSettings);
		CDDrive drive = new CDDriveWin();
		System.out.println(drive.isCDAvailable());
		System.out.println(drive.getCDID());
		System.out.println(drive.getQueryString());

		try
		{
			FreeDB db = new FreeDB();
			CDDBRecord records[] = db.queryCD(drive.getCDID());
			if (records != null && records.length > 0)
			{
				// When several records match, only the first is read.
				CDInfo info = db.readCDInfo(records[0]);
				CDDBXmcdParser parser = new CDDBXmcdParser(info);
				System.out.println(parser.readArtist());
				System.out.println(parser.readCDTitle());
				Track tracks[] = parser.extractTracks(false);
				// The track list may be null, so it is printed only when present.
				if (tracks != null)
				{
					for (Track track : tracks)
					{
						System.out.println(track.getTitle() + " : " + track.getLength());
					}
				}
				
			}
			else
			{
				System.out.println("No info");
			}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}

	}

}
