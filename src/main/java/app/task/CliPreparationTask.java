/*
 * Unpacks each required archive from the app's files directory into the map folder, checks every
 * extracted .cli file with ClientLoader, then confirms that each round has its own .cli file. All
 * of this work runs in doInBackground. When a step fails, it stores a title and a message in
 * errorTitle and errorMessage, and onPostExecute passes them to the listener together with the
 * result. A progress dialog that the user cannot dismiss is shown in onPreExecute and closed in
 * onPostExecute or onCancelled. Each required archive is deleted after its turn in the loop,
 * whether or not it was processed.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sollafen.rncmobile.R;

import loader.CliFileInfo;
import loader.ClientLoader;
import app.util.AlertHelper;
import app.util.ZipManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Round;

public class CliPreparationTask extends AsyncTask<Void, Integer, Boolean> {
    private final Context context;
    private final String mapFolderName;
    private final List<String> requiredFiles;
    private List<Round> rounds;
    private String errorTitle;
    private String errorMessage;
    private CliPreparationListener listener;
    private ProgressDialog progressDialog;


    public CliPreparationTask(Context context,
                              List<String> requiredFiles,
                              String mapFolderName,
                              List<Round> rounds,
                              CliPreparationListener listener) {
        this.context = context;
        this.mapFolderName = mapFolderName;
        this.listener = listener;
        this.requiredFiles = requiredFiles;
        this.rounds = rounds;
        // Starting with empty strings means the listener always gets non-null error texts, and on
        // success they stay empty.
        errorTitle = "";
        errorMessage = "";
    }

    /**
     * Expects a file named round.getFileBase() + ".cli" in the map folder for every round. All
     * rounds are scanned without stopping, so when several are missing, the message names the last
     * missing one. For example, if rounds R1, R2 and R3 have no file for R1 and R3, it names R3.
     */
    private boolean checkRequiredFiles() {
        File dir = new File(context.getFilesDir(), mapFolderName);
        List<String> files = new ArrayList<>(Arrays.asList(dir.list()));

        boolean found = true;
        String missingRound = "";
        for (Round round : rounds) {
            if (!files.contains(round.getFileBase() + ".cli")) {
                found = false;
                missingRound = round.getName();
            }
        }

        if (!found) {
            errorTitle = context.getString(R.string.cli_file_missing_title);
            errorMessage = context.getString(R.string.cli_file_missing_msg, missingRound);
        }

        return found;
    }

    /**
     * Returns true when a file is INVALID, the reverse of the other check. The !invalid guard
     * stops loading after the first bad .cli file, so info and file still describe that file when
     * the message is built. Files that do not end in .cli are ignored.
     */
    private boolean validateCliFiles(List<File> files) {
        ClientLoader loader = new ClientLoader(context);
        CliFileInfo info = null;
        boolean invalid = false;
        String file = "";

        for (File fileItem : files) {
            if (fileItem.getName().endsWith(".cli") && !invalid) {
                info = loader.loadFile(fileItem);
                file = fileItem.getName();
                invalid = info.isInvalid();
            }
        }

        if (invalid) {
            // A duplicated id (anything but -1) takes priority. Otherwise the general message is
            // filled with the error id, or with the "none" text when the error id is also -1.
            String problemInfo = info.getDuplicatedId() != -1 ?
                    context.getString(R.string.cli_file_error_msg_duplicated_id, info.getDuplicatedId()) :
                    context.getString(R.string.cli_file_error_msg_comp,
                            info.getErrorId() != -1 ?
                                    info.getErrorId() :
                                    context.getString(R.string.cli_file_error_msg_none));
            errorTitle = context.getString(R.string.cli_file_error_title);
            errorMessage = context.getString(R.string.cli_file_error_msg, file) + problemInfo;
        }

        return invalid;
    }


    @Override
    protected Boolean doInBackground(Void... params) {

        ZipManager zipManager = new ZipManager();
        boolean success = true;

        for (String requiredFile : requiredFiles) {
            // The folder name and the archive name are joined directly, with no separator added
            // between them.
            File zipFile = new File(context.getFilesDir(), mapFolderName + requiredFile);

            // After the first failure, the remaining archives are no longer unpacked, but they
            // still reach the delete below.
            if (success) {

                if (zipManager.isValidZip(zipFile)) {

                    File preparationDir = new File(context.getFilesDir(), mapFolderName);
                    // Negated because validateCliFiles reports true for an invalid file.
                    success = !validateCliFiles(zipManager.unzipToFiles(zipFile, preparationDir));
                } else {
                    errorTitle = context.getString(R.string.corrupted_archive_title);
                    errorMessage = context.getString(R.string.corrupted_archive_msg);
                    success = false;
                }
            }

            // Runs for every required archive: processed, skipped after an earlier failure, or
            // found corrupt.
            zipFile.delete();
        }

        // The round check runs only if every archive succeeded, so it never overwrites an earlier
        // error message.
        if (success) {
            success = checkRequiredFiles();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        AlertHelper.dismiss(progressDialog);
        // On success, errorTitle and errorMessage are still the empty strings set in the
        // constructor.
        listener.onPreparationFinished(result, errorTitle, errorMessage);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.preparing_rounds_title);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onCancelled(Boolean result) {
        // A cancelled task reports through onPreparationCancelled instead of
        // onPreparationFinished.
        AlertHelper.dismiss(progressDialog);
        listener.onPreparationCancelled();
    }


    //------ LISTENER SECTION ------------------------------------------------------

    public interface CliPreparationListener {

        void onPreparationFinished(boolean success, String errorTitle, String errorMessage);

        void onPreparationCancelled();
    }
}
