/*
 * Checks a map file's header: the first 20 bytes must match a fixed marker and the stored size
 * must equal the file's length on disk. The 8-byte timestamp that follows is kept for
 * getTimestamp. The check runs once in the constructor, and only when the file exists; otherwise
 * valid stays false. checkAndReport then turns the result into a listener call or an error dialog,
 * using context and listener, which only the preference-based constructor sets.
 */
package app.map.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sollafen.rncmobile.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class MapFileReader {

    private final File file;
    private Context context;
    private MapFileListener listener;
    private boolean valid;
    private long timestamp;
    private boolean hasValidHeader;
    private boolean sizeMatches;

    public MapFileReader(Context context, MapFileListener listener) {
        this.context = context;
        this.listener = listener;

        //noinspection ConstantConditions
        String path = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_map_file_path_key), "");
        // The path comes from the saved map file preference.
        file = new File(path);

        if (file.exists()) {
            valid = validateFile();
        }
    }

    public MapFileReader(File file) {
        this.file = file;
        if (file.exists()) {
            valid = validateFile();
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns false when the file cannot be opened; the stream is closed in either case, and a
     * close failure is only logged.
     */
    private boolean validateFile() {
        InputStream inputStream = null;
        boolean matches = true;
        try {
            inputStream = new FileInputStream(file);
            matches = parseHeader(inputStream, file.length());
        } catch (FileNotFoundException e) {
            Log.e("MapFileChecker", e.getMessage(), e);
            matches = false;
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e("MapFileChecker", e.getMessage(), e);
            }
        }

        return matches;
    }

    private boolean parseHeader(InputStream inputStream, long fileSize) {
        // The header is read in order: 20-byte marker, 4-byte version and 4-byte flags (both read
        // and ignored), 8-byte file size, then 8-byte timestamp.
        byte[] magicBuffer = new byte[20];
        byte[] versionBuffer = new byte[4];
        byte[] flagsBuffer = new byte[4];
        byte[] sizeBuffer = new byte[8];
        byte[] dateBuffer = new byte[8];

        try {
            inputStream.read(magicBuffer);
            hasValidHeader = new String(magicBuffer, "utf-8").equals("mapsforge binary OSM");

            inputStream.read(versionBuffer);
            inputStream.read(flagsBuffer);

            inputStream.read(sizeBuffer);
            // BigInteger reads the bytes as a big-endian signed number, so eight bytes fit a long
            // exactly.
            sizeMatches = new BigInteger(sizeBuffer).longValue() == fileSize;


            inputStream.read(dateBuffer);
            // Stored even when the marker or size check fails; it stays 0 if reading throws first.
            timestamp = new BigInteger(dateBuffer).longValue();

            return hasValidHeader && sizeMatches;
        } catch (IOException e) {
            Log.e("MapFileChecker", e.getMessage(), e);
            return false;
        }
    }

    public void checkAndReport() {
        // A missing file reports straight away; a present but invalid one first shows a dialog
        // that can only be closed with OK; a valid file reports nothing.
        if (!file.exists()) {
            listener.onInvalid();
        } else if (!valid) {
            // Everything before the first ".map" is shown, or the whole name when it has none.
            int end = file.getName().indexOf(".map");
            String mapName = end == -1 ? file.getName() : file.getName().substring(0, end);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    listener.onInvalid();
                }
            });
            builder.setTitle(R.string.map_checker_error_title);
            builder.setMessage(context.getString(R.string.map_checker_error_msg, mapName));
            builder.show();
        }
    }

    public boolean isValid() {
        return valid;
    }

    public interface MapFileListener {
        public void onInvalid();
    }
}
