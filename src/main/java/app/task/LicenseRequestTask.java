/*
 * Asks the server for a license with a form-encoded POST. The request carries the Android ID, a
 * device summary, the model, the user-entered device name, email and company, the Android release
 * and the app version. Success means a 200 answer. The status code is kept in responseCode (408 on
 * timeouts) and handed to the listener with the result in onPostExecute. A progress dialog that
 * the user cannot dismiss covers the request.
 */
package app.task;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.sollafen.rncmobile.R;

import client.LegacyHttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import app.net.form.UrlEncodedFormBody;
import network.ServerConfig;
import network.SslConfig;
import http.HttpEntityRequest;
import http.HttpPost;
import app.util.AlertHelper;
import app.util.AppVersion;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.StatusLine;

public class LicenseRequestTask extends AsyncTask<Void, Integer, Boolean> {
    private final Context context;
    private final String company;
    private final String deviceName;
    private final String email;
    private final LicenseRequestListener listener;
    private ProgressDialog progressDialog;
    /**
     * Stays 0, its default, if the request fails before any response arrives. On a timeout it is
     * set to 408.
     */
    private int responseCode;

    public LicenseRequestTask(Context context,
                              String company,
                              String deviceName,
                              String email,
                              LicenseRequestListener listener) {
        this.context = context;
        this.company = company;
        this.deviceName = deviceName;
        this.email = email;
        this.listener = listener;
    }

    /**
     * Builds a semicolon-separated string of brand, CPU ABI, manufacturer, density in dpi, height
     * and width in pixels, for example "brand;abi;maker;480.0;1920;1080". It is cut to at most 255
     * characters.
     */
    private String buildDeviceInfo() {
        String brand = Build.BRAND;
        String cpuAbi = Build.CPU_ABI;
        String manufacturer = Build.MANUFACTURER;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);

        // densityDpi is widened to float, so it prints with a decimal part, for example 480
        // becomes "480.0".
        float density = metrics.densityDpi;
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        Point size = new Point();
        display.getSize(size);

        String info = brand + ";" + cpuAbi + ";" + manufacturer + ";" + density + ";" + height + ";" + width;

        // Keeps the first 255 characters when the joined string is longer.
        if (info.length() > 255)
            info = info.substring(0, 255);

        return info;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result;

        LegacyHttpClient httpClient = new LegacyHttpClient();
        SslConfig.apply(httpClient);
        ServerConfig serverConfig = new ServerConfig(context);
        HttpEntityRequest request = new HttpPost(serverConfig.getLicenseUrl());

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("device_id",
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        pairs.add(new BasicNameValuePair("device_info", buildDeviceInfo()));
        pairs.add(new BasicNameValuePair("device_model", getDeviceModel()));
        pairs.add(new BasicNameValuePair("device_name", deviceName));
        pairs.add(new BasicNameValuePair("email", email));

        pairs.add(new BasicNameValuePair("company", company));
        pairs.add(new BasicNameValuePair("android_version", Build.VERSION.RELEASE));
        pairs.add(new BasicNameValuePair("rnc_version", AppVersion.getVersion(context)));
        // The stats field is always sent empty.
        pairs.add(new BasicNameValuePair("stats", ""));

        try {
            UrlEncodedFormBody entityCreator = new UrlEncodedFormBody(pairs);
            request.setEntity(entityCreator);

            //execute POST request
            StatusLine statusLine = httpClient.execute(request).getStatusLine();
            responseCode = statusLine.getStatusCode();
            // The code is stored before throwing, so a non-200 answer still reaches the listener
            // with the server's own code, via the general catch.
            if (responseCode != 200)
                throw new IOException("Invalid response from server: " + statusLine.toString());
        } catch (ConnectTimeoutException e) {
            result = false;
            responseCode = 408;
            return result;
        } catch (SocketTimeoutException ex) {
            result = false;
            responseCode = 408;
            return result;
        } catch (Exception ex) {
            // Any other failure gives false, and responseCode keeps whatever was set before the
            // exception.
            Log.e("RequestLicenseServerTask", ex.getMessage(), ex);
            result = false;
            return result;
        }
        result = true;
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        AlertHelper.dismiss(progressDialog);
        listener.onLicenseResult(result, responseCode);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(context,
                context.getString(R.string.requesting_licence),
                context.getString(R.string.please_wait), true);
        // The dialog is indeterminate (the last show argument) and cannot be dismissed by the
        // user.
        progressDialog.setCancelable(false);
    }

    private String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    protected void onCancelled(Boolean result) {
        AlertHelper.dismiss(progressDialog);
        // On cancel, only onLicenseCancelled is called, not onLicenseResult.
        listener.onLicenseCancelled();
    }

    //----------LISTENER SECTION----------------

    public interface LicenseRequestListener {
        void onLicenseResult(boolean success, int responseCode);

        void onLicenseCancelled();
    }
}
