package com.lanrerel.cddb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The system's CD drive number n (0 is /dev/cdrom, n is /dev/cdrom{n}). Its table of contents is
 * read with the cd-discid program, which prints the disc's CDDB query string.
 */
public class CDDriveWin extends CDDrive {

    static String COMMAND = "cd-discid";

    String device;

    public CDDriveWin() {
        this(0);
    }

    public CDDriveWin(int driveIndex) {
        this.device = "/dev/cdrom" + (driveIndex == 0 ? "" : String.valueOf(driveIndex));
    }

    public boolean isCDAvailable() {
        return getCDID() != null;
    }

    /**
     * Null when the drive is empty or missing, or cd-discid can't be run.
     */
    public CDID getCDID() {
        try {
            Process p = new ProcessBuilder(COMMAND, device).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = in.readLine();
            in.close();
            if (p.waitFor() != 0 || line == null)
                return null;
            return new CDID(line);
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
