/*
 * Fetches the map list with a GET to "listMaps.php" under the server's base URL. The body is
 * expected to be "path:date" entries separated by semicolons, and each usable entry becomes a
 * MapItem holding a File for the path and the date text. The list and the HTTP status go to the
 * listener in onPostExecute. When showProgress is set, a dialog with a Cancel button calls
 * cancel(true), and AsyncTask then calls onCancelled instead of onPostExecute.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.conn.ConnectTimeoutException;

import app.util.AlertHelper;

import com.sollafen.rncmobile.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import model.MapItem;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import network.HttpClient;
import network.ServerConfig;
import network.SslConfig;
import http.HttpGet;
import http.HttpRequestBase;

/**
 * Async task used to get map names and file paths from the server.
 * The process depends on available internet connection.
 */
public class MapListingTask extends AsyncTask<Void, Integer, List<MapItem>> {
    private final Context context;
    private final MapListingListener listener;
    private final boolean showProgress;
    private ProgressDialog progressDialog;
    /**
     * Holds the server's status, 408 on a timeout, or 0 when no status was received or a 200 body
     * could not be read.
     */
    private int responseCode;

    public MapListingTask(Context context, boolean showProgress, MapListingListener listener) {
        this.context = context;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    @Override
    protected List<MapItem> doInBackground(Void... params) {
        // On any failure this list is emptied rather than discarded, so onListingLoaded gets an
        // empty list, not null.
        List<MapItem> mapFiles = new ArrayList<>();
        HttpRequestBase request;

        HttpClient httpClient = new HttpClient(context);
        SslConfig.apply(httpClient);
        ServerConfig serverConfig = new ServerConfig(context);
        request = new HttpGet(serverConfig.getBaseUrl() + "listMaps.php");
        try {
            HttpResponse response = httpClient.execute(request);
            StatusLine statusLine = response.getStatusLine();
            responseCode = statusLine.getStatusCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream stream = response.getEntity().getContent();
                // The reader's buffer is only 8 characters long.
                BufferedReader reader = new BufferedReader
                        (new InputStreamReader(stream, "utf-8"), 8);
                StringBuilder builder = new StringBuilder();
                String line;
                try {
                    // Lines are joined with no separator, so line breaks in the body disappear and
                    // the entries must be split by semicolons.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } finally {
                    stream.close();
                }
                String maps = builder.toString();

                // Cancellation is checked only after the whole body has been read.
                if (isCancelled()) {
                    request.abort();
                    return null;
                }

                // A body of 0 or 1 characters yields an empty list, and a single trailing space is
                // trimmed.
                if (maps.length() > 1) {
                    if (maps.endsWith(" ")) {
                        maps = maps.substring(0, maps.length() - 1);
                    }

                    // For example, "a.map:d1;b.map:d2" gives two items, ("a.map", "d1") and
                    // ("b.map", "d2").
                    String[] items = maps.split(";");

                    int ixSep;
                    for (String item : items) {
                        // indexOf finds the first colon, so a date may contain colons but a path
                        // may not.
                        ixSep = item.indexOf(":");
                        // Skips entries with an empty path (colon first) or empty date (colon
                        // last), and entries with no colon.
                        if (ixSep > 0 && (ixSep + 1) < item.length()) {
                            String filePath = item.substring(0, ixSep);
                            String updateDate = item.substring(ixSep + 1);

                            File file = new File(filePath);
                            mapFiles.add(new MapItem(false, file, updateDate));
                        }
                    }
                }
            } else {
                // For a non-200 status, the catch below clears the list and keeps the server's
                // code.
                throw new IOException("Invalid response from server: " + statusLine.toString());
            }
        } catch (ConnectTimeoutException | SocketTimeoutException ex) {
            mapFiles.clear();
            responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT; //connection timeout
        } catch (Exception ex) {
            mapFiles.clear();
            // A body that could not be read after a 200 counts as no answer.
            if (responseCode == HttpURLConnection.HTTP_OK) responseCode = 0;
            Log.e("ListingMapFolderTask", ex.getMessage(), ex);
        }

        return mapFiles;
    }

    @Override
    protected void onPostExecute(List<MapItem> mapFiles) {
        if (showProgress)
            AlertHelper.dismiss(progressDialog);

        listener.onListingLoaded(mapFiles, responseCode);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.listing_maps);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    context.getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling with interruption stops the worker if it is blocked in an
                            // interruptible call; the listener then hears onListingCancelled.
                            cancel(true);
                        }
                    });
            progressDialog.show();
        }
    }

    @Override
    protected void onCancelled() {
        // Unlike onPostExecute, this does not test showProgress, so progressDialog may be null
        // here.
        AlertHelper.dismiss(progressDialog);
        listener.onListingCancelled();
    }

    //------ LISTENER SECTION ------------------------------------------------------

    public interface MapListingListener {
        void onListingLoaded(List<MapItem> items, int responseCode);

        void onListingCancelled();
    }
}
