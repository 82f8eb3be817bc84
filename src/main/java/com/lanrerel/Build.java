/*
 * Build-time helper run with one command argument: regenerate the default properties file, stamp
 * the current time as build number into the properties and manifest files, or compile a license
 * creator and write distribution licenses. Every path is resolved against one fixed base
 * directory. Stamping always goes through updatePropertiesFile, which also mirrors the file into
 * the compiled classes tree, and the manifest is written after it.
 */
package com.lanrerel;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.Settings;
import com.lanrerel.util.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

final class Build {

    // for instantiation only via main(String[])
    private Build(String[] args) throws Exception {
        // Only args[0] is read and further elements are ignored; an empty array or an unknown
        // command fails with IllegalArgumentException, which AntTask wraps in a BuildException.
        if (args.length<1) throw new IllegalArgumentException("missing parameter");
        if (args[0].equals("createProperties")) {
            createPropertiesFile();
        }
        else if (args[0].equals("updateFiles")) {
            // Order matters: the property file gets the new timestamp before updateManifestFile
            // reads application.version.build through Settings and writes it into the manifest.
            updatePropertiesFile();
            updateManifestFile();
        }
        else if (args[0].equals("createLicenses")) {
            createLicenses();
        }
        else throw new IllegalArgumentException("parameter not recognized");
    }

    /**
     * Every relative path below uses backslash separators and is resolved against this directory.
     */
    File baseDir = new File("d:\\users\\alex\\projects\\java\\");

    String manifestFile =
        "src\\com\\lanrerel\\manifest.txt";
    String propertyFile =
        "src\\com\\lanrerel\\resource\\properties";
    /**
     * Second target for the same properties inside the compiled classes tree, so the resource seen
     * at run time carries the same stamp as the source copy.
     */
    String classesPropertyFile = "classes\\com\\lanrerel\\resource\\properties";

    String licenseFile =
        "src\\com\\lanrerel\\resource\\licenses.dat";

    String title = "Sample.example Java Framework Default Properties";

    String manifestContent =
        "Manifest-Version: 1.0" + Strings.lb + 
        "Main-Class: com.lanrerel.Main" + Strings.lb + 
        Strings.lb + 
        "Name: com/lanrerel/" + Strings.lb + 
        "Sealed: true" + Strings.lb + 
        "Specification-Title: Alex's Java Framework " + Strings.lb + 
        "Specification-Version: 0.7" + Strings.lb + 
        "Specification-Vendor: Sample.example" + Strings.lb + 
        "Implementation-Title: com.lanrerel" + Strings.lb + 
        "Implementation-Version: @build@" + Strings.lb + 
        "Implementation-Vendor: Sample.example" + Strings.lb + 
        "Implementation-Vendor-URL: http://www.sample.example/developer/" 
            + Strings.lb; 

    /**
     * Builds a fresh Properties object on each call without reading from disk;
     * application.version.build is not set here but added afterwards by updatePropertiesFile.
     */
    Properties createProperties()  {

        Properties defaults = new Properties();
        
        // application generic properties:
        defaults.setProperty(
            "application.name", 
            "Sample.example Java Framework" );
        defaults.setProperty(
            "application.author", 
            "Alex Sample" );
        defaults.setProperty(
            "application.version", 
            "0.7.0" + " alpha" );
        defaults.setProperty(
            "application.required.java.version", 
            "1.5" );
        defaults.setProperty(
            "application.online.properties.url", 
            "http://www.sample.example/developer/java/properties" );
        defaults.setProperty(
            "application.documentation.url", 
            "http://www.sample.example/developer/javadoc/index.html" );
        defaults.setProperty(
            "application.vendor.url", 
            "http://www.sample.example/developer/" );
        defaults.setProperty(
            "application.vendor.email", 
            "info@sample.example" );
        defaults.setProperty(
            "application.vendor.license", 
            "com/lanrerel/resource/license.txt" );
        defaults.setProperty(
            "application.vendor.feedback.url", 
            "http://www.sample.example/developer/feedback.htm" );
        defaults.setProperty(
            "application.vendor.jarfile.url", 
            "http://www.sample.example/developer/java/lanrerel.jar" );
        defaults.setProperty(
            "application.startCommand", 
            "cmd.exe /c start %1" );
        
        // application specific properties:
        defaults.setProperty("user.dir.media", "d:\\stuff\\media");
        defaults.setProperty("com.lanrerel.net.chat.port","55512");
        defaults.setProperty("com.lanrerel.net.chat.host", "localhost");
        defaults.setProperty("cddb.client","SampleJavaCDDBReader");
        defaults.setProperty("cddb.client.version","0.4.0");
        defaults.setProperty("cddb.local.dir", "d:\\stuff\\misc\\cddb");

        return defaults;

    }

    void createPropertiesFile() throws IOException {
        File file = new File(baseDir, propertyFile);
        FileOutputStream out = new FileOutputStream(file);
        createProperties().store(out, title);
        out.close();
        updatePropertiesFile();
    }

    /**
     * Reads the current properties, sets application.version.build to the current time in
     * milliseconds, writes the file back and mirrors it into the classes tree, replacing any older
     * copy. Version.getBuildDate turns this value back into a Date, so it must stay an epoch
     * millisecond count.
     */
    void updatePropertiesFile() throws IOException {
        MyFile file = new MyFile(baseDir, propertyFile);
        Properties properties = file.loadProperties();
        properties.setProperty(
            "application.version.build", 
            String.valueOf(System.currentTimeMillis()) );
        file.storeProperties(properties,title);
        FileOutputStream out = new FileOutputStream(file);
        properties.store(out, title);
        out.close();
        File copy = new File(baseDir,classesPropertyFile);
        if (copy.exists()) copy.delete();
        file.copyTo(copy);
        System.out.println("property file updated with latest version build number");
    }

    void updateManifestFile() throws IOException {
        Settings.setContextClassLoader();
        String build = Settings.getProperty("application.version.build");
        String m = manifestContent.replaceAll("@build@", build);
        MyFile file = new MyFile(baseDir, manifestFile);
        file.writeText(m,false);
        System.out.println("manifest file updated with latest version build number");
    }

    /**
     * Removes every installed license and installs two, one for "com.lanrerel" and one for a null
     * object. Both expire one year from now and have usage limit -1. They are then stored in
     * licenses.dat.
     */
    void createLicenses() throws Exception {
        compileCreator();
        GregorianCalendar cal = new GregorianCalendar();
        cal.add(GregorianCalendar.YEAR, 1);
        Date date = cal.getTime();
        LicenseManager lm = LicenseManager.getLicenseManager();
        // Clearing first means the stored file holds exactly the two licenses installed next,
        // whatever was installed before.
        lm.removeAllLicenses();
        lm.install(createLicense("com.lanrerel", "standard distribution", date, -1));
        lm.install(createLicense(null, "standard distribution", date, -1));
        lm.store(new FileOutputStream(new File(baseDir,licenseFile)));
        System.out.println("licenses created for distribution");
    }
    /**
     * Looks up LicenseCreator only by name, so Build compiles without it, creates a new creator
     * for each call and invokes its five-argument createLicense, always passing true as the last
     * flag; the int usage limit is boxed for the reflective call, and any exception from the
     * creator arrives wrapped in InvocationTargetException.
     */
    License createLicense(Object obj, String issuedFor,
            Date expirationDate, int usageLimit)
            throws Exception {
        Class creatorClass = Class.forName("com.lanrerel.holger.LicenseCreator");
        Method create = creatorClass.getMethod("createLicense",
                new Class[]  { 
                    Object.class, String.class, Date.class, int.class, boolean.class } );
        Object creator = creatorClass.newInstance();
        return (License)create.invoke( creator, 
                new Object[]  { obj, issuedFor, expirationDate, usageLimit, true });
    }

    void compileCreator() {
        // compiles the LicenseCreator class so it can be loaded reflectively
        System.out.println("compiling special LicenseCreator");
        // The source path lets javac find dependencies under src, and class files land under
        // classes; the messages returned by compile are not used here.
        Javac javac = new Javac();
        javac.sourceDir = new File(baseDir,"src");
        javac.destinationDir = new File(baseDir,"classes");
        javac.compile(new File(baseDir,"src\\com\\lanrerel\\holger\\LicenseCreator.java"));
    }


    public static void main(String[] args) throws Exception {
        new Build(args);
    }

}
