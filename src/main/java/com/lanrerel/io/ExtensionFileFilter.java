package com.lanrerel.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for the files with one name extension (and directories).
 */
public class ExtensionFileFilter extends FileFilter {

    private final String extension;
    private final String description;

    /**
     * @param extension the extension without dot, e.g. "xml"; case is ignored
     */
    public ExtensionFileFilter(String extension, String description) {
        this.extension = "." + extension.toLowerCase();
        this.description = description;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
    }

    public String getDescription() {
        return description;
    }

}
