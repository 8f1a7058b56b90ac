/*
 * Uploads each entry of the app's "UPLOAD" folder to the server's upload URL. Each entry is zipped
 * on its own and posted as multipart form data along with the stored login and password. The
 * original file is deleted only when the server answers 201 Created. The temporary zip is always
 * removed. The task returns nothing and has no UI callbacks.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import network.HttpClient;
import network.ServerConfig;
import network.SslConfig;
import http.HttpEntityRequest;
import http.HttpPost;
import tracking.CredentialStore;
import app.util.ZipManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public class FileUploadTask extends AsyncTask<Void, Integer, Void> {

    private final Context context;

    public FileUploadTask(Context context) {
        this.context = context;
    }

    /**
     * Returns the server's status code, or a substitute code: 408 for a connect or socket timeout,
     * 500 for any other failure (which is also logged).
     */
    private int uploadFile(File file) {
        int responseCode;
        HttpClient httpClient = new HttpClient(context);
        SslConfig.apply(httpClient);
        CredentialStore credentialStore = new CredentialStore(context);
        ServerConfig serverConfig = new ServerConfig(context);
        HttpEntityRequest request = new HttpPost(serverConfig.getUploadUrl());

        try {
            MultipartEntity multipartEntity = new MultipartEntity();

            // The part names "uploadedfile", "DP_NAME" and "DP_PWD" are the form fields the server
            // receives.
            multipartEntity.addPart("uploadedfile", new FileBody(file));

            StringBody sPart = new StringBody(credentialStore.getLogin());
            multipartEntity.addPart("DP_NAME", sPart);

            sPart = new StringBody(credentialStore.getPassword());
            multipartEntity.addPart("DP_PWD", sPart);

            request.setEntity(multipartEntity);
            HttpResponse response = httpClient.execute(request);
            responseCode = response.getStatusLine().getStatusCode();
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
        } catch (Exception ex) {
            responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            Log.e("UploadingTask", ex.getMessage(), ex);
        }

        return responseCode;
    }

    @Override
    protected Void doInBackground(Void... params) {
        File uploadedFolder = new File(context.getFilesDir(), "UPLOAD");

        int response;

        if (uploadedFolder.exists()) {
            ZipManager zipManager = new ZipManager();
            // The listing is taken before zipping starts, so zips created inside this loop are not
            // visited as entries themselves.
            File[] files = uploadedFolder.listFiles();
            if (files != null) {

                File zipFile;
                for (File file : files) {
                    // Dots in the name become underscores before ".zip" is added, so "data.txt"
                    // becomes "data_txt.zip", stored in the same folder.
                    zipFile = new File(uploadedFolder, file.getName().replaceAll("\\.", "_") + ".zip");
                    zipManager.zipFile(file, zipFile);
                    response = uploadFile(zipFile);
                    // Only 201 counts as uploaded. Any other code, including 200, keeps the file
                    // for a later run.
                    if (response == HttpURLConnection.HTTP_CREATED)
                        file.delete();
                    zipFile.delete();
                }
            }
        }

        return null;
    }
}
