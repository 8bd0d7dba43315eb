/*
 * Empties a directory by deleting everything inside it while keeping the directory itself; a null,
 * missing or non-directory target is left untouched.
 */
package app.helpers;

import java.io.File;

public class FileCleaner {

    private final File directory;

    public FileCleaner(File directory) {
        this.directory = directory;
    }

    /**
     * Children are deleted before their parent because File.delete removes a directory only when
     * it is already empty.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            for (File f : subFiles) {
                deleteRecursively(f);
            }
        }
        file.delete();
    }

    public void clearDirectory() {
        if (directory != null && directory.exists() &&
                directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }
}
