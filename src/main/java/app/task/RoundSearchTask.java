/*
 * Looks up rounds for one or more maps. It posts the stored login and password to the rounds URL
 * and reads back a JSON array of objects with "id" and "name". It keeps a Round for each entry
 * whose name contains any requested map name, ignoring case. The result is true only when a 200
 * answer had a non-empty body that parsed as JSON. onPostExecute passes the result, the status
 * code and the list to the listener, and the list is null when nothing was parsed.
 */
package app.task;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.conn.ConnectTimeoutException;
import app.net.form.UrlEncodedFormBody;
import network.HttpClient;
import network.ServerConfig;
import network.SslConfig;
import http.HttpPost;
import tracking.CredentialStore;
import app.util.AlertHelper;

import com.sollafen.rncmobile.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Round;
import org.apache.http.HttpResponse;

public class RoundSearchTask extends AsyncTask<Void, Integer, Boolean> {

    private final RoundSearchListener listener;
    private final String[] mapNames;
    private final Context context;
    /**
     * Stays null unless a non-empty 200 body is reached. After a JSON error part-way through, it
     * can hold a partial list while the result is false.
     */
    private List<Round> rounds;
    private ProgressDialog progressDialog;
    private int responseCode;

    public RoundSearchTask(Context context, String map, RoundSearchListener listener) {
        this.context = context;

        // For example, "North;South" becomes two names. A lone ";" is kept as one name. ";North"
        // yields an empty first name, which matches every round because indexOf("") is 0.
        if (map.indexOf(";") != -1 && map.length() > 1)
            mapNames = map.split(";");
        else
            mapNames = new String[]{map};

        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;

        HttpClient httpClient = new HttpClient(context);
        SslConfig.apply(httpClient);
        CredentialStore credentialStore = new CredentialStore(context);
        ServerConfig serverConfig = new ServerConfig(context);
        HttpPost request = new HttpPost(serverConfig.getRoundsUrl());
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("DP_NAME", credentialStore.getLogin()));
        pairs.add(new BasicNameValuePair("DP_PWD", credentialStore.getPassword()));

        try {
            request.setEntity(new UrlEncodedFormBody(pairs));
            HttpResponse response = httpClient.execute(request);
            responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream stream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader
                        (new InputStreamReader(stream, "iso-8859-1"), 8);
                String line;
                StringBuilder builder = new StringBuilder();
                try {
                    while ((line = reader.readLine()) != null) {
                        // Lines that read exactly "null" are dropped, so a body of just "null"
                        // ends up empty and gives a false result.
                        if (!line.equals("null"))
                            builder.append(line);
                    }
                } finally {
                    stream.close();
                }
                // The request is aborted, but parsing goes on. AsyncTask then calls onCancelled
                // instead of onPostExecute, so the parsed data is not delivered.
                if (isCancelled()) {
                    request.abort();
                }
                String json = builder.toString();

                // An empty body leaves result false and rounds null.
                if (json.length() > 0) {
                    try {
                        rounds = new ArrayList<>();
                        JSONArray jsonRounds = new JSONArray(builder.toString());

                        for (int i = 0; i < jsonRounds.length(); i++) {
                            JSONObject jsonRound = jsonRounds.getJSONObject(i);
                            long id = jsonRound.getLong("id");
                            String name = jsonRound.getString("name");

                            // Setting j to the array length ends the inner loop, so each round is
                            // added at most once, even when it matches several map names.
                            for (int j = 0; j < mapNames.length; j++) {
                                String mapName = mapNames[j];
                                // Both sides are upper-cased with the default locale before the
                                // substring test.
                                if (name.toUpperCase(Locale.getDefault()).indexOf
                                        (mapName.toUpperCase(Locale.getDefault())) != -1) {
                                    Round round = new Round(id, name);
                                    rounds.add(round);
                                    j = mapNames.length; //break from inner loop
                                }
                            }
                        }
                        result = true;
                    } catch (JSONException e) {
                        Log.e("DownloadingTask", e.getMessage(), e);
                    }
                }
            }
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            // Both timeout kinds are reported as 408 with a false result.
            responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
        } catch (Exception e) {
            // Other failures give false, with responseCode left at 0 or at the server's code if
            // one was received.
            Log.e("DownloadingTask", e.getMessage(), e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        AlertHelper.dismiss(progressDialog);
        listener.onSearchResult(result, responseCode, rounds);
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
                        // cancel(true) interrupts the worker, and onCancelled then tells the
                        // listener through onSearchCancelled.
                        cancel(true);
                    }
                });

        progressDialog.show();
    }

    @Override
    protected void onCancelled(Boolean result) {
        AlertHelper.dismiss(progressDialog);
        listener.onSearchCancelled();
    }

    //------ LISTENER SECTION ------------------------------------------------------

    public interface RoundSearchListener {
        void onSearchResult(boolean success, int responseCode, List<Round> rounds);

        void onSearchCancelled();
    }
}
