package com.lanrerel.io;

import com.lanrerel.util.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * A File with helpers for properties, text and serialized objects. Text is read and written in
 * UTF-8. Object files hold a series of objects in one serialization stream; objects appended
 * later continue that stream.
 */
public class MyFile extends File {

    static final long serialVersionUID = 1L;

    public MyFile(String pathname) {
        super(pathname);
    }

    public MyFile(File file) {
        super(file.getPath());
    }

    public MyFile(File parent, String child) {
        super(parent, child);
    }

    public Properties loadProperties() throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(this)) {
            p.load(in);
        }
        return p;
    }

    public void storeProperties(Properties p, String comment) throws IOException {
        try (OutputStream out = new FileOutputStream(this)) {
            p.store(out, comment);
        }
    }

    /**
     * Copies this file to target, replacing it.
     */
    public void copyTo(File target) throws IOException {
        Files.copy(toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public void writeText(String text, boolean append) throws IOException {
        try (OutputStream out = new FileOutputStream(this, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public String getContentAsString() throws IOException {
        return new String(Files.readAllBytes(toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Empties the file (creating it if needed).
     */
    public void clear() throws IOException {
        new FileOutputStream(this).close();
    }

    /**
     * Creates the file if it does not exist, else sets its modification time to now.
     */
    public void touch() throws IOException {
        if (!createNewFile()) setLastModified(System.currentTimeMillis());
    }

    /**
     * Appends the stack trace, headed by the date, to the file (or replaces the file with it).
     */
    public void writeStackTrace(Throwable t, boolean append) throws IOException {
        try (PrintWriter out = new PrintWriter(new FileWriter(this, append))) {
            out.println(new Date());
            t.printStackTrace(out);
        }
    }

    /**
     * Writes an object; with append it is added after the objects already in the file.
     */
    public void writeObject(Object o, boolean append) throws IOException {
        final boolean continued = append && length() > 0;
        OutputStream file = new BufferedOutputStream(new FileOutputStream(this, append));
        try (ObjectOutputStream out = new ObjectOutputStream(file) {
            @Override
            protected void writeStreamHeader() throws IOException {
                // a continued stream gets no second header
                if (continued) reset();
                else super.writeStreamHeader();
            }
        }) {
            out.writeObject(o);
        }
    }

    /**
     * @return the first object in the file
     */
    public Object loadObject() throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(
                new BufferedInputStream(new FileInputStream(this)))) {
            return in.readObject();
        }
    }

    public Enumeration objectEnumerator() throws FileNotFoundException {
        return objectEnumerator(false, null);
    }

    public Enumeration objectEnumerator(boolean unwrap) throws FileNotFoundException {
        return objectEnumerator(unwrap, null);
    }

    /**
     * Enumerates the objects in the file, reading them one by one.
     * @param unwrap whether byte arrays (written from Data.serialize) are returned as the object
     *   they hold
     * @param errLog where read errors are logged, ending the enumeration; without a logger a read
     *   error is thrown as a RuntimeException caused by it
     */
    public Enumeration objectEnumerator(boolean unwrap, Logger errLog)
            throws FileNotFoundException {
        return new ObjectEnumeration(new FileInputStream(this), unwrap, errLog);
    }

    private class ObjectEnumeration implements Enumeration {

        private final InputStream file;
        private final boolean unwrap;
        private final Logger errLog;
        private ObjectInputStream in = null;
        private Object next = null;
        private boolean done = false;

        ObjectEnumeration(InputStream file, boolean unwrap, Logger errLog) {
            this.file = new BufferedInputStream(file);
            this.unwrap = unwrap;
            this.errLog = errLog;
            readNext();
        }

        private void readNext() {
            try {
                if (in == null) in = new ObjectInputStream(file);
                next = in.readObject();
                if (unwrap && next instanceof byte[]) next = Data.deserialize((byte[]) next);
            } catch (EOFException ex) {
                close();
            } catch (IOException | ClassNotFoundException ex) {
                close();
                if (errLog == null) throw new RuntimeException("cannot read " + MyFile.this, ex);
                errLog.log(MyFile.this, ex);
            }
        }

        private void close() {
            done = true;
            next = null;
            try {
                file.close();
            } catch (IOException ex) {
                // nothing more to read anyway
            }
        }

        public boolean hasMoreElements() {
            return !done;
        }

        public Object nextElement() {
            if (done) throw new NoSuchElementException();
            Object o = next;
            readNext();
            return o;
        }
    }

    /**
     * Deletes everything in this directory tree.
     * @param removeSelf whether this directory itself is deleted too
     */
    public void removeTree(boolean removeSelf) {
        File[] files = listFiles();
        if (files != null) {
            for (File f : files) new MyFile(f).removeTree(true);
        }
        if (removeSelf) delete();
    }

    /**
     * @return the files in this directory tree that the filter accepts
     */
    public MyFile[] listFilesInTree(FileFilter filter) {
        List<MyFile> list = new ArrayList<MyFile>();
        collect(this, filter, list);
        return list.toArray(new MyFile[list.size()]);
    }

    private static void collect(File dir, FileFilter filter, List<MyFile> list) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (filter.accept(f)) list.add(new MyFile(f));
            if (f.isDirectory()) collect(f, filter, list);
        }
    }

}
