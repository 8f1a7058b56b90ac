/*
 * Installs a downloaded map archive. It extracts the archive into "Download/" under the external
 * files directory and deletes the archive. It then accepts the result only when there are exactly
 * eight entries and one valid, non-empty .map file. On acceptance, it removes the old map file and
 * its "-gh" directory, moves the .map file up one level, records its path and date in the default
 * shared preferences, and moves every other file into "<name>-gh". On rejection, all extracted
 * files are deleted. The listener learns the outcome in onPostExecute.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.sollafen.rncmobile.R;

import app.util.AlertHelper;
import app.util.FileDeleter;
import app.util.PathUtils;
import app.util.TimeFormatter;
import app.util.ZipManager;

import app.map.download.MapFileReader;

import java.io.File;
import java.util.List;

public class MapInstallTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final MapInstallListener listener;
    private final File archiveFile;
    private ProgressDialog progressDialog;

    public MapInstallTask(Context context, File archiveFile, MapInstallListener listener) {
        this.context = context;
        this.archiveFile = archiveFile;
        this.listener = listener;
    }

    /**
     * Returns the base name in front of ".map", for example "region.map" gives "region". Returns
     * null when the archive did not yield exactly 8 files or no .map file is non-empty and valid.
     * If several qualify, the last one wins.
     */
    private String findMapFile(List<File> files) {

        String fileName = null;
        if (files.size() == 8) {
            for (File file : files) {
                if (file.getName().endsWith(".map")) {
                    MapFileReader reader = new MapFileReader(file);
                    if (file.length() > 0 && reader.isValid())
                        fileName = file.getName().substring(0, file.getName().indexOf(".map"));
                }
            }
        }
        return fileName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success;
        File externalDir = context.getExternalFilesDir(null);
        ZipManager zipManager = new ZipManager();
        List<File> archiveFiles = zipManager.unzipToFiles
                (archiveFile, new File(externalDir, "Download/"));
        // The archive is removed straight after extraction, whatever the outcome.
        archiveFile.delete();
        String mapFileName = findMapFile(archiveFiles);
        success = mapFileName != null;

        if (success) {
            //delete old map file and graph hopper files
            File mapFile = new File(externalDir, mapFileName + ".map");
            // The old map file and "-gh" directory are deleted first, so the renames below do not
            // meet existing targets.
            FileDeleter.delete(mapFile);
            File ghFile = new File(externalDir, mapFileName + "-gh");
            FileDeleter.delete(ghFile);

            for (File file : archiveFiles) {
                if (file.getName().endsWith(".map")) {
                    //move map file out of the download folder
                    File destFile = new File(PathUtils.replace
                            (file.getPath(), "Download/", ""));
                    file.renameTo(destFile);

                    //update map file path and date
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    prefs.edit().putString(context.getString(R.string.pref_map_file_path_key), destFile.getPath()).commit();
                    // This reader is created only after the new path has been committed at the
                    // line above, and its timestamp becomes the stored map date.
                    MapFileReader mapFileReader = new MapFileReader(context, null);
                    String mapDate = TimeFormatter.formatDate(mapFileReader.getTimestamp());
                    prefs.edit().putString(context.getString(R.string.pref_map_file_date_key), mapDate).commit();

                } else {
                    // The directory was deleted above, so it is recreated when the first non-map
                    // file is handled.
                    if (!ghFile.exists())
                        ghFile.mkdir();

                    //replace graph hopper files
                    File destFile = new File(PathUtils.replace
                            (file.getPath(), "Download/", mapFileName + "-gh" + File.separator));
                    file.renameTo(destFile);
                }
            }
        } else {
            // Clears the download folder's extracted files when the archive was rejected.
            for (File file : archiveFiles) {
                file.delete();
            }
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        AlertHelper.dismiss(progressDialog);
        listener.onInstallFinished(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.title_map_installer));
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    //------ LISTENER SECTION ------------------------------------------------------

    public interface MapInstallListener {
        void onInstallFinished(boolean success);
    }
}
