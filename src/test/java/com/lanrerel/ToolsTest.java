/*
 * Tests the build and developer tools: the version and licence helpers run in-process, while
 * Build, the Ant task and JavaDoc run in child JVMs that run starts inside a temporary folder. The
 * tools write to fixed Windows-style paths, so the tests first create folders under the working
 * folder with those same names and later read the results from there. Each test gets its own empty
 * TempDir, so the tests need no fixed order.
 */
package com.lanrerel;

import static org.junit.jupiter.api.Assertions.*;

import com.lanrerel.util.Settings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolsTest {

    /**
     * JUnit injects a fresh folder for each test and removes it afterwards; it is the working
     * folder of every child JVM started here.
     */
    @TempDir
    Path dir;

    /**
     * Runs a main class in a new JVM in the given working folder, as the tools resolve their
     * hard-coded paths against it.
     */
    static String run(File workDir, String... command) throws Exception {
        // The child uses the test JVM's own java executable and classpath, so it sees the compiled
        // main classes and test libraries such as Ant; headless mode lets AWT classes load without
        // a display.
        List<String> cmd = new ArrayList<>(List.of(
            System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
            "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(command));
        // Merging stderr into stdout lets a single read collect all messages, and reading to the
        // end before waitFor stops the child from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        // The exit code comes first, followed by a newline, so a caller checks success with
        // startsWith("0") and searches the rest for messages; a clean run gives "0\n" plus the
        // output.
        return p.exitValue() + "\n" + out;
    }

    @Test
    void versionPrintsReleaseAndBuild() {
        String v = Version.getVersionString();
        // The second argument is printed only if the assertion fails, which shows the full version
        // text.
        assertTrue(v.contains("Version " + Settings.getProperty("application.version")), v);
        assertTrue(v.contains("Build number: " + Version.getBuildNumber()));
        // The version check must accept the JVM that is running the tests.
        assertTrue(Version.checkJavaVersion());
        assertTrue(Version.getLicenseText().contains("Licence text placeholder"));
    }

    @Test
    void licensedClassesAreRefused() {
        // The test class holds no licence, so the check refuses it with a SecurityException that
        // wraps a LicensingException; the message names the class as getClass() prints it, for
        // example "class com.lanrerel.ToolsTest".
        SecurityException ex = assertThrows(SecurityException.class,
            () -> Settings.checkLicense(this));
        assertTrue(ex.getCause() instanceof LicensingException);
        assertTrue(ex.getMessage().contains("no valid license for class: " + getClass()));
    }

    @Test
    void buildWritesPropertiesAndManifestAndRefusesLicenses() throws Exception {
        // The base folder must exist before Build runs, and mkdirs returns false if it already
        // exists, which a fresh TempDir rules out.
        File base = new File(dir.toFile(), "d:\\users\\alex\\projects\\java\\");
        assertTrue(base.mkdirs());
        // createProperties writes the properties file under src and a copy under classes; an exit
        // code of 0 is the only success signal taken from the child.
        assertTrue(run(dir.toFile(), "com.lanrerel.Build", "createProperties").startsWith("0"));
        File props = new File(base, "src\\com\\lanrerel\\resource\\properties");
        Properties p = new Properties();
        try (var in = Files.newInputStream(props.toPath())) {
            p.load(in);
        }
        assertEquals("0.7.0 alpha", p.getProperty("application.version"));
        long build = Long.parseLong(p.getProperty("application.version.build"));
        // The build number is read as a millisecond timestamp, and it must lie within one minute
        // of now, which shows that this run stamped it.
        assertTrue(Math.abs(System.currentTimeMillis() - build) < 60000);
        // The copy under classes must match the source file byte for byte.
        assertArrayEquals(Files.readAllBytes(props.toPath()), Files.readAllBytes(
            new File(base, "classes\\com\\lanrerel\\resource\\properties").toPath()));

        // A minimal Ant project registers AntTask under the name lanrerel, and each target passes
        // a single parameter to it; update is the default target.
        Files.writeString(dir.resolve("build.xml"), "<project default='update'>"
            + "<taskdef name='lanrerel' classname='com.lanrerel.AntTask'/>"
            + "<target name='update'><lanrerel parameter='updateFiles'/></target>"
            + "<target name='licenses'><lanrerel parameter='createLicenses'/></target></project>");
        String ant = run(dir.toFile(), "org.apache.tools.ant.Main", "update");
        assertTrue(ant.contains("BUILD SUCCESSFUL"), ant);
        String manifest = Files.readString(new File(base, "src\\com\\lanrerel\\manifest.txt").toPath());
        assertTrue(manifest.contains("Main-Class: com.lanrerel.Main"));
        // (?s) lets .* cross line breaks, and \R requires a line break right after the digits, so
        // the manifest must contain a version line made of digits only.
        assertTrue(manifest.matches("(?s).*Implementation-Version: \\d+\\R.*"), manifest);

        String refused = run(dir.toFile(), "org.apache.tools.ant.Main", "licenses");
        // The licences target must fail the Ant build with a message naming LicenseCreator, and it
        // must leave no licence file behind.
        assertTrue(refused.contains("BUILD FAILED") && refused.contains("LicenseCreator"), refused);
        assertFalse(new File(base, "src\\com\\lanrerel\\resource\\licenses.dat").exists());
    }

    @Test
    void javacCompilesASourceFile() throws Exception {
        Path src = dir.resolve("demo/Hello.java");
        Files.createDirectories(src.getParent());
        // The source is valid but uses a raw type, so the compiler is expected to warn while still
        // writing the class file.
        Files.writeString(src, "package demo; public class Hello { java.util.List raw; }");
        Javac javac = new Javac();
        // compile places class files below destinationDir, and that folder must exist first.
        javac.destinationDir = dir.resolve("classes").toFile();
        javac.destinationDir.mkdirs();
        String out = javac.compile(src.toFile());
        assertTrue(out.contains("warning"), "-Xlint reports the raw type: " + out);
        assertTrue(Files.exists(dir.resolve("classes/demo/Hello.class")));
        // A file that does not exist gives error text back instead of an exception, and that text
        // names the file.
        assertTrue(javac.compile(dir.resolve("missing.java").toFile()).contains("missing.java"));
    }

    @Test
    void javaDocWritesDocsAndSortsMessages() throws Exception {
        // JavaDoc sorts its messages into three files in this fixed tmp folder, which must exist
        // before the run.
        File tmp = new File(dir.toFile(), "D:\\users\\alex\\Projects\\java\\tmp");
        assertTrue(tmp.mkdirs());
        Path src = dir.resolve("src/demo/Hello.java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, "package demo;\n/** Hello. */\npublic class Hello {\n"
            + "/** See {@link Nowhere}. */ public void a() {}\n public void b() {}\n}\n");
        String out = run(dir.toFile(), "com.lanrerel.JavaDoc", "-d", "doc", "-Xdoclint:all",
            "-sourcepath", "src", "demo");
        assertTrue(out.contains("Check output files"), out);
        assertTrue(Files.exists(dir.resolve("doc/demo/Hello.html")));
        assertTrue(Files.readString(new File(tmp, "javaDocErr.txt").toPath()).contains("Hello.java:4"));
        assertTrue(Files.readString(new File(tmp, "javaDocWarn.txt").toPath()).contains("Hello.java:5"));
        // Progress lines such as "Generating ..." go to the notice file.
        assertTrue(Files.readString(new File(tmp, "javaDocNotice.txt").toPath()).contains("Generating"));
    }

}
