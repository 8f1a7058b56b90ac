package app.util;

import java.io.File;

/**
 * Deletes files and whole folders.
 */
public final class FileDeleter {

    private FileDeleter() {}

    /**
     * Deletes the file, or the folder with everything in it. Returns true when nothing is left; a
     * missing file counts as deleted.
     */
    public static boolean delete(File file) {
        // listFiles gives null for a plain or missing file, so only folders recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Child results are not checked; a child left behind makes this delete fail and return
        // false.
        return file.delete() || !file.exists();
    }
}
