package app.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs single files into zip archives and unpacks archives into a folder. Entries are unpacked
 * flat: only the entry's file name is kept, folders inside the archive are dropped.
 */
public class ZipManager {

    /**
     * True when the file opens as a zip archive holding at least one entry.
     */
    public boolean isValidZip(File file) {
        // ZipFile reads the central directory at the end of the file, so a truncated file throws
        // and gives false.
        try (ZipFile zipFile = new ZipFile(file)) {
            return zipFile.size() > 0;
        } catch (IOException e) {
            Log.e("ZipManager", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Unpacks the archive into the folder, created when missing. Returns the unpacked files, as
     * far as unpacking went when the archive is unreadable.
     */
    public List<File> unzipToFiles(File zipFile, File destDir) {
        try {
            // unzipStream closes this stream.
            return unzipStream(new FileInputStream(zipFile), destDir);
        } catch (IOException e) {
            Log.e("ZipManager", e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    /**
     * Unpacks the zip stream into the folder, created when missing, and closes the stream. Returns
     * the unpacked files, as far as unpacking went when the stream is unreadable.
     */
    public List<File> unzipStream(InputStream in, File destDir) {
        List<File> files = new ArrayList<>();
        // The result is not checked; a folder that cannot be made fails at the first write, which
        // is caught below.
        destDir.mkdirs();
        try (ZipInputStream zipIn = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    // Only the last name segment is kept. Two entries with one name overwrite each
                    // other, and the file is listed twice.
                    File file = new File(destDir, new File(entry.getName()).getName());
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(zipIn, out);
                    }
                    // Added only after the copy, so a file cut short by an error stays on disk but
                    // is not listed.
                    files.add(file);
                }
                zipIn.closeEntry();
            }
        } catch (IOException e) {
            Log.e("ZipManager", e.getMessage(), e);
        }
        return files;
    }

    /**
     * Writes an archive holding the one file, under its own name. Returns false when it failed.
     */
    public boolean zipFile(File file, File zipFile) {
        // The archive file is created before the source opens, so a missing source still leaves a
        // file at zipFile.
        try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
             InputStream in = new FileInputStream(file)) {
            zipOut.putNextEntry(new ZipEntry(file.getName()));
            copy(in, zipOut);
            zipOut.closeEntry();
            // Resources close after this line; if closing the archive, which writes its directory,
            // fails, the result is false.
            return true;
        } catch (IOException e) {
            Log.e("ZipManager", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Closes neither stream. On a ZipInputStream the reads stop at the end of the current entry.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
