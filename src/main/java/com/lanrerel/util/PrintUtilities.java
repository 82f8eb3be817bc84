package com.lanrerel.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;

/**
 * Printing helpers.
 */
public final class PrintUtilities {

    private PrintUtilities() {
    }

    /**
     * Prints plain text on the given printer.
     * @param formFeed whether a form feed ends the text, so the page is ejected
     */
    public static void print(PrintService ps, String text, boolean formFeed) throws PrintException {
        if (formFeed) text += "\f";
        DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
        Doc doc = new SimpleDoc(
            new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), flavor, null);
        DocPrintJob job = ps.createPrintJob();
        job.print(doc, null);
    }

}
