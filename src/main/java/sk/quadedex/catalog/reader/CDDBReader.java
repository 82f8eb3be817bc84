/*
 * Fills a catalog item from an online CD database lookup of the disc in the drive. The constructor
 * writes proxy settings into JVM-wide system properties, so they reach any later network access in
 * the process. fillCDDBInfo reads the disc id, takes the first FreeDB match, and hands its info to
 * processCDDBInfo. processCDDBInfo sets the label, appends a summary to the description, and
 * copies track data onto the records when the counts match.
 */
package sk.quadedex.catalog.reader;

import com.lanrerel.cddb.CDDBRecord;
import com.lanrerel.cddb.CDDBXmcdParser;
import com.lanrerel.cddb.CDDrive;
import com.lanrerel.cddb.CDDriveWin;
import com.lanrerel.cddb.CDInfo;
import com.lanrerel.cddb.FreeDB;
import com.lanrerel.cddb.Track;

import java.util.Properties;

import sk.quadedex.catalog.object.CTGroup;
import sk.quadedex.catalog.object.CTItem;
import sk.quadedex.catalog.table.CTRecordTO;

/**
 * Reader of information from CDDB. 
 *
 *
 */
public class CDDBReader {
    
    public CDDBReader(String useProxy, String proxyHost, String proxyPort) {
        Properties systemSettings = System.getProperties();
        systemSettings.put("proxySet", useProxy);
        // The host is set only when useProxy equals "true", ignoring case; otherwise it is an
        // empty string. A null argument makes Properties.put throw NullPointerException.
        systemSettings.put("proxyHost", "true".equalsIgnoreCase(useProxy) ? proxyHost : "");
        systemSettings.put("proxyPort", proxyPort);
        System.setProperties(systemSettings);
    }

    public void fillCDDBInfo(CTItem item) {
        
        CDDrive drive = new CDDriveWin();
        // With no disc available, the item is left unchanged.
        if (drive.isCDAvailable()) {
            try {
                FreeDB db = new FreeDB();
                CDDBRecord[] records = db.queryCD(drive.getCDID());
                // Only the first match is read; a null or empty result leaves the item untouched.
                if (records != null && records.length > 0) {
                    CDInfo info = db.readCDInfo(records[0]);
                    processCDDBInfo(item, info);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }
    
    public void processCDDBInfo(CTItem item, CDInfo info) throws Exception {
        CDDBXmcdParser parser = new CDDBXmcdParser(info);
        String artist = parser.readArtist();
        item.setLabel(artist + " - " + parser.readCDTitle());
        // The summary is appended to the existing description, and each entry, including the last,
        // ends with the platform line separator.
        StringBuffer description = new StringBuffer(item.getDescription());
        description.append(System.getProperty("line.separator"));
        description.append("Zaner          : " + parser.readGenre());
        description.append(System.getProperty("line.separator"));
        description.append("Pocet skladieb : " + parser.readNumberOfTracks());
        description.append(System.getProperty("line.separator"));
        description.append("Zaslal         : " + parser.readSubmitter());
        description.append(System.getProperty("line.separator"));
        description.append("Spracoval      : " + parser.readProcessedBy());
        description.append(System.getProperty("line.separator"));
        description.append("Ostatne        : " + parser.readExtension());
        description.append(System.getProperty("line.separator"));
        item.setDescription(description.toString());
        
        int trackCount = parser.readNumberOfTracks();
        
        // Track data is copied only when the track count equals the record count. Track i goes to
        // record i in list order; otherwise the records keep their values.
        if (trackCount == item.getRecords().size()) {
            Track[] tracks = parser.extractTracks(false);

            for (int index = 0; index < trackCount; index++) {
                CTRecordTO record = item.getRecords().get(index);
                record.setPath(parser.readTrackArtist(index));
                record.setFilename(parser.readTrackTitle(index));
                record.setLength(tracks[index].getLength());
                record.setDescription(tracks[index].getDescription());
                record.setGroup(CTGroup.AUDIO);
            }
        }

    }

}
