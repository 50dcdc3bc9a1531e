package com.zallador.is.wpm.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Utility class that provides common file-handling methods.
 *
 */
public final class FileUtils {

    private FileUtils() {}

    /**
     * Gets the paths of all the JAR files in the directory. Nested directories are included in the search.
     * @param directory the directory to search.
     * @return the paths of all the JAR file found in the directory.
     * @throws IOException if an I/O error occurs opening the directory.
     */
    public static Path[] getJarFilesRecursivelyFor(final Path directory) throws IOException {
        // Files.walk keeps directory handles open until the stream is closed, so the
        // try-with-resources is needed. The walk also yields the start directory itself, which the
        // regular-file filter drops.
        try (final Stream<Path> stream = Files.walk(directory)) {
            return stream
                    .filter(Files::isRegularFile)
                    .filter(name -> name.toString().endsWith(".jar"))
                    .toArray(Path[]::new);
        }
    }

    /**
     * Checks whether a file is contained in a directory or one of its subdirectories.<br>
     * For example:
     * <p>
     * Parent directory: <b>C:\Vendor\Installer</b><br>
     * Case 1: <b>C:\Vendor\Installer\Modules\module.zip</b> contained<br>
     * Case 2: <b>C:\Vendor\Installermodule\Modules\other.zip</b> not contained<br>
     * </p>
     * @param directory the owning directory.
     * @param fileToCheck the file to check.
     * @return {@code true} if the file is contained, {@code false} otherwise.
     */
    public static boolean isFileContainedInDirectory(final File directory, final File fileToCheck) {
        // Returns false if the directory is missing or fileToCheck is itself a directory.
        if (directory.isDirectory() && fileToCheck.isFile()) {
            final String directoryPath = directory.getAbsolutePath();
            final String filePath = fileToCheck.getAbsolutePath();
            // compare with a trailing separator so sibling directories sharing a name prefix don't match
            return filePath.startsWith(directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator); //NOSONAR made sure the File objects are directories and files, see above
        }
        return false;
    }
}
