package com.lanrerel.cddb;

/**
 * A CD drive that tells the identity of the disc it holds.
 */
public abstract class CDDrive {

    public abstract boolean isCDAvailable();

    /**
     * The disc in the drive, or null without one.
     */
    public abstract CDID getCDID();

    /**
     * The CDDB query string of the disc, or null without one.
     */
    public String getQueryString() {
        CDID cd = getCDID();
        return cd == null ? null : cd.getQueryString();
    }
}
