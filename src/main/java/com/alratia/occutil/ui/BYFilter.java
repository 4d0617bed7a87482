/*
 * Swing file-chooser filter that shows directories, plus files whose names end with one of a
 * comma-separated list of suffixes, optionally capped by size in bytes.
 */
package com.alratia.occutil.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class BYFilter extends FileFilter {

    private String fileTypes;
    /**
     * 35 KB (35840 bytes), enforced only once setMaxSize or the two-argument constructor turns
     * sizeLimited on.
     */
    private int maxSize = 1024 * 35;
    private boolean sizeLimited = false; // 设置了最大值时才按大小过滤

    public BYFilter(String filterTypes) {
        setFileTypes(filterTypes);
    }

    public BYFilter(String filterTypes, int maxSize) {
        setFileTypes(filterTypes);
        setMaxSize(maxSize);
    }

    public String getFileTypes() {
        return fileTypes;
    }

    public void setFileTypes(String fileTypes) {
        this.fileTypes = fileTypes;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        this.sizeLimited = true;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        // Only the file name is lowercased, so suffixes must be lower case and have no spaces
        // around the commas to match.
        String[] types = getFileTypes().split("[,]");
        for (int i = 0; i < types.length; i++) {
            if (f.getName().toLowerCase().endsWith(types[i])) {
                // Size is checked only after a suffix matches; e.g. with maxSize 35840 a
                // 40000-byte "a.jpg" is rejected.
                return !sizeLimited || f.length() <= maxSize;
            }
        }
        return false;
    }

    //The description of this filter
    @Override
    public String getDescription() {
        return getFileTypes();
    }
}
