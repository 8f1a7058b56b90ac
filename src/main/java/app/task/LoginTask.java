package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectTimeoutException;

import com.sollafen.rncmobile.R;

import http.HttpGet;
import network.HttpClient;
import network.SslConfig;
import app.util.AlertHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the named round files from the server folder url into the download folder.
 */
public class LoginTask extends AsyncTask<Void, Integer, Boolean> {

    private final Context context;
    private final String url;
    private final List<String> fileNames;
    private final File downloadDir;
    private final LoginListener listener;
    /** Names of the files downloaded so far, in the order of fileNames. */
    private final List<String> downloadedFiles = new ArrayList<>();
    private ProgressDialog progressDialog;
    /** Code of the last response; stays 0 if no response came. */
    private int responseCode;

    public LoginTask(Context context, String url, List<String> fileNames, File downloadDir, LoginListener listener) {
        this.context = context;
        this.url = url;
        this.fileNames = fileNames;
        this.downloadDir = downloadDir;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpClient httpClient = new HttpClient(context);
        // Applied to the client before any request, so every download in the loop uses it.
        SslConfig.apply(httpClient);

        try {
            // Stops at the first file that is not answered with 200.
            for (String fileName : fileNames) {
                // Checked only between files; cancel(true) also interrupts the worker thread.
                if (isCancelled())
                    return false;

                // The name is appended as is, so url must already end with the folder separator.
                HttpGet request = new HttpGet(url + fileName);
                HttpResponse response = httpClient.execute(request);
                responseCode = response.getStatusLine().getStatusCode();
                if (responseCode != HttpURLConnection.HTTP_OK)
                    return false;

                OutputStream out = new FileOutputStream(new File(downloadDir, fileName));
                try {
                    response.getEntity().writeTo(out);
                } finally {
                    // Closed even when writing fails; such a partly written file stays on disk but
                    // is not listed.
                    out.close();
                }
                downloadedFiles.add(fileName);
            }
            return true;
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            // 408 marks a timeout.
            responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
        } catch (Exception e) {
            // responseCode keeps its last value: 200 when writing a file failed, 0 when no answer
            // came.
            Log.e("LoginTask", e.getMessage(), e);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        AlertHelper.dismiss(progressDialog);
        // Runs only when the task was not cancelled; otherwise onCancelled reports instead.
        listener.onLoginFinished(result, responseCode, downloadedFiles);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.downloading_data));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // true interrupts the worker; onCancelled then runs instead of
                        // onPostExecute.
                        cancel(true);
                    }
                });

        progressDialog.show();
    }

    @Override
    protected void onCancelled(Boolean result) {
        AlertHelper.dismiss(progressDialog);
        listener.onLoginCancelled();
    }

    //------ LISTENER SECTION ------------------------------------------------------

    public interface LoginListener {
        void onLoginFinished(boolean success, int httpCode, List<String> files);

        void onLoginCancelled();
    }
}
