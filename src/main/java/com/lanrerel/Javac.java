/*
 * Wraps the JDK's in-process javac entry point: public fields set the output directory, source
 * path, class path and extra options, and compile turns them into a command line and returns the
 * compiler's printed messages as a string.
 */
package com.lanrerel;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Simple class that gives access to the javac compiler.
 * Has to be compiled and run using JDK javac compiler. 
 */
class Javac {

    public File destinationDir = null;
    public File sourceDir = null;
    public String classPath = null;
    public String[] compilerOptions = { "-Xlint" };

    public Javac(){
    }

    public String compile(File sourceFile) {
        ArrayList<String> arglist = prepareArgs();
        arglist.add(sourceFile.toString());
        StringWriter writer = new StringWriter();
        com.sun.tools.javac.Main.compile(
            arglist.toArray(new String[arglist.size()]), 
            new PrintWriter(writer)
        );
        return writer.toString();
    }

    /**
     * Arguments come out in fixed order with null settings left out; for example Build's setup
     * yields -d base\classes -sourcepath base\src -Xlint, and compile then appends the source
     * file.
     */
    private ArrayList<String> prepareArgs(){
        ArrayList<String> arglist = new ArrayList<String>();
        if (destinationDir!=null) {
            arglist.add("-d");
            arglist.add(destinationDir.toString());
        }
        if (sourceDir!=null) {
            arglist.add("-sourcepath");
            arglist.add(sourceDir.toString());
        }
        if (classPath!=null) {
            arglist.add("-classpath");
            arglist.add(classPath);
        }
        for (String s : compilerOptions) arglist.add(s);
        return arglist;
    }




}
