package com.lanrerel.cddb;

import java.io.IOException;

/**
 * A CD database: finds the records of a disc and reads or writes their xmcd text.
 */
public interface CDDB {

    String[] getCategories() throws IOException, CDDBProtocolException;

    CDDBRecord[] queryCD(CDID cd) throws IOException, CDDBProtocolException;

    CDInfo readCDInfo(CDDBRecord record) throws IOException, CDDBProtocolException;

    void writeCDInfo(CDInfo cdinfo) throws IOException, CDDBProtocolException;
}
