package com.wm.util.coder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What ProtobufPackager found: the files in parse order with their contents, packages and java
 * options, or the error that stopped it.
 */
public class ProtobufParserResult {

    public boolean success;
    public int errorFileCode;
    public File errorFile;
    public IOException ioException;
    public int errorLineNumber;
    public String errorElement;
    public String subElement;
    public String curPackage;
    public String curJavaOuter;
    public String curJavaPackage;
    /** Canonical paths of the import directories. */
    public String[] importDirectoryNames;
    public List<String> providedImportDirNames = new ArrayList<>();
    public List<String> originProtoFileNames = new ArrayList<>();
    /** Paths relative to their import directory. */
    public List<String> importedFileNames = new ArrayList<>();
    public List<String> importedFileContents = new ArrayList<>();
    public List<String> javaOuterClasses = new ArrayList<>();
    public List<String> packages = new ArrayList<>();
    public List<String> javaPackages = new ArrayList<>();
    /** For each file, the index of its import directory. */
    public List<Integer> importedFileParentDir = new ArrayList<>();
    public List<Boolean> importProcessed = new ArrayList<>();

    public void setImports(File[] dirs) {
        importDirectoryNames = new String[dirs.length];
        for (int i = 0; i < dirs.length; i++) {
            try {
                importDirectoryNames[i] = dirs[i].getCanonicalPath();
            } catch (IOException e) {
                // If the canonical path cannot be built, the absolute path is kept. That entry may
                // then never match the canonical paths compared in resolveToImportDirectory.
                importDirectoryNames[i] = dirs[i].getAbsolutePath();
            }
        }
    }

    /**
     * @return the index of the first import directory that is or contains dir, or -1
     */
    public int resolveToImportDirectory(String dir) {
        try {
            String canonical = new File(dir).getCanonicalPath();
            // setImports must have run first, or importDirectoryNames is still null.
            for (int i = 0; i < importDirectoryNames.length; i++) {
                // The separator suffix stops "/a/b" from matching "/a/bc". The first match wins,
                // so with nested import directories the one listed earlier claims the file.
                if (canonical.equals(importDirectoryNames[i]) || canonical.startsWith(importDirectoryNames[i] + File.separator)) {
                    return i;
                }
            }
        } catch (IOException e) {
            return -1;
        }
        return -1;
    }

    /**
     * Lists a file to parse, unless it is listed already.
     */
    public void addFile(String relativePath, int dirIndex) {
        // Duplicates are judged by relative path alone, so the same relative path under a second
        // directory keeps the first directory's index.
        if (!importedFileNames.contains(relativePath)) {
            importedFileNames.add(relativePath);
            // These three lists grow together, so one index names the same file in each.
            importedFileParentDir.add(dirIndex);
            importProcessed.add(false);
        }
    }
}
