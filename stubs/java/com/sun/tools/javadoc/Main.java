/*
 * Stand-in for com.sun.tools.javadoc.Main, the old javadoc entry point that Java 13 removed.
 * Only execute(...) as called by com.lanrerel.JavaDoc is given. It hands the arguments on to the
 * JDK's documentation tool (javax.tools.ToolProvider.getSystemDocumentationTool()) and writes
 * its errors, warnings and notices to the three writers. The old doclet API is gone too, so the
 * JDK's standard doclet is used whatever doclet class name is given.
 */
package com.sun.tools.javadoc;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.DocumentationTool;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

public class Main {

    private Main() {
    }

    /**
     * Runs javadoc.
     * @param args options, source files and package names; "@file" reads more of them from file
     * @return 0 on success, 1 on errors
     */
    public static int execute(String programName, final PrintWriter errWriter,
            final PrintWriter warnWriter, final PrintWriter noticeWriter,
            String defaultDocletClassName, String[] args) {
        List<String> options = new ArrayList<String>();
        try {
            for (String a : args) {
                if (a.startsWith("@")) options.addAll(readArgFile(a.substring(1)));
                else options.add(a);
            }
        } catch (IOException ex) {
            errWriter.println(programName + ": cannot read argument file: " + ex.getMessage());
            return 1;
        }
        DocumentationTool tool = ToolProvider.getSystemDocumentationTool();
        DiagnosticListener<JavaFileObject> listener = new DiagnosticListener<JavaFileObject>() {
            public void report(Diagnostic<? extends JavaFileObject> d) {
                String text = (d.getSource() == null ? "" : d.getSource().getName() + ":"
                    + d.getLineNumber() + ": ") + d.getMessage(Locale.getDefault());
                switch (d.getKind()) {
                case ERROR:
                    errWriter.println(text);
                    break;
                case WARNING:
                case MANDATORY_WARNING:
                    warnWriter.println(text);
                    break;
                default:
                    noticeWriter.println(text);
                }
            }
        };
        DocumentationTool.DocumentationTask task = tool.getTask(noticeWriter, null, listener,
            null, options, null);
        boolean ok = task.call();
        errWriter.flush();
        warnWriter.flush();
        noticeWriter.flush();
        return ok ? 0 : 1;
    }

    /**
     * Splits an argument file into words at white space; quoted words may hold spaces.
     */
    private static List<String> readArgFile(String name) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(name)), StandardCharsets.UTF_8);
        List<String> words = new ArrayList<String>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(text);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
        }
        return words;
    }

}
