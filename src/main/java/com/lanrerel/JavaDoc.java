/*
 * Runs the javadoc tool in-process with the standard doclet, sending its errors, warnings and
 * notices to three text files in a temp directory after removing earlier output and the old
 * documentation tree. Without arguments it falls back to an @-argument file whose lines javadoc
 * reads as options.
 */
package com.lanrerel;

import com.lanrerel.io.MyFile;
import com.lanrerel.sound.SoundPlayer;
import com.lanrerel.util.Stopwatch;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

class JavaDoc {

    static String defaultDocletClassName = "com.sun.tools.doclets.standard.Standard";

    static MyFile docPath = new MyFile("d:\\users\\alex\\projects\\java\\doc");
    static File propsFile = new File(
        "D:\\users\\alex\\Projects\\java\\src\\com\\lanrerel\\javadoc.txt");

    public static void main(String[] args) throws IOException{
        File baseDir = new File("D:\\users\\alex\\Projects\\java\\tmp");
        File errFile = new File(baseDir,"javaDocErr.txt"); 
        File warnFile = new File(baseDir,"javaDocWarn.txt"); 
        File noticeFile = new File(baseDir,"javaDocNotice.txt"); 
        System.out.println("deleting output files ..");
        errFile.delete();
        warnFile.delete();
        noticeFile.delete();
        System.out.println("deleting existing docs ..");
        docPath.removeTree(false);
        PrintWriter errWriter = new PrintWriter(errFile);
        PrintWriter warnWriter = new PrintWriter(warnFile);
        PrintWriter noticeWriter = new PrintWriter(noticeFile);
        Stopwatch sw = new Stopwatch(true);
        if (args.length==0) args = new String[]{"@"+propsFile};
        System.out.println("(output: see d:\\users\\alex\\Projects\\java\\tmp)");
        System.out.println("creating JavaDoc ..");
        com.sun.tools.javadoc.Main.execute(
            JavaDoc.class.getName(),
            errWriter, warnWriter, noticeWriter,
            defaultDocletClassName, args);
        // The writers are flushed and closed before the file lengths are checked below, since
        // buffered text would otherwise not yet be in the files.
        errWriter.flush(); warnWriter.flush(); noticeWriter.flush();
        errWriter.close(); warnWriter.close(); noticeWriter.close();
        SoundPlayer.beep();
        System.out.println("done in "+sw.elapsedAsString());
        // Notices are ignored here; only a non-empty error or warning file prompts the reminder.
        if (errFile.length()>0 || warnFile.length()>0) {
            System.out.println("Check output files for errors/warnings.");
        }
    }




}
