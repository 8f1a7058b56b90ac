package com.sollafen.rncmobile.activity;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.sollafen.rncmobile.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.CompanyServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The licence request. */
@RunWith(RobolectricTestRunner.class)
public class RequestLicenseActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * commit, not apply, so the URL is written before the activity reads it.
     */
    private void pointAt(String baseUrl) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_main_server_url_key), baseUrl).commit();
    }

    private static RequestLicenseActivity fill(RequestLicenseActivity activity, String company, String device, String email) {
        ((EditText) activity.findViewById(R.id.companyName)).setText(company);
        ((EditText) activity.findViewById(R.id.deviceName)).setText(device);
        ((EditText) activity.findViewById(R.id.user_email)).setText(email);
        return activity;
    }

    /** The Send button of the action bar. */
    private static View send(RequestLicenseActivity activity) {
        // Idled so the action bar menu is built and its enabled state is current before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return MapSelectorActivityTest.find(activity.getWindow().getDecorView(), activity.getString(R.string.send_menu));
    }


    /**
     * At most 200 tries of 50 ms, about 10 s, while the request runs off the main thread.
     */
    private static void waitFinishing(RequestLicenseActivity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    /** A capture server standing for a licence server that answers after a delay. */
    private static HttpServer capture(AtomicReference<String> body, int code, long delayMs) throws Exception {
        // Port 0 lets the system pick a free loopback port; a backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The form body is decoded so its fields can be matched as plain "name=value" text.
            body.set(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1"), "ISO-8859-1"));
            // The delay keeps the request in flight long enough for a pause to reach it.
            try { Thread.sleep(delayMs); } catch (InterruptedException ignored) { }
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void refusedRequestShowsErrorAlert() throws Exception {
        // This server is expected to refuse the request with code 403, as asserted below.
        CompanyServer server = new CompanyServer(Files.createTempDirectory("rnc-server").toFile(), 0);
        server.start();
        try {
            pointAt(server.getBaseUrl());
            RequestLicenseActivity activity = Robolectric.buildActivity(RequestLicenseActivity.class).setup().get();
            // With the fields still empty, Send starts disabled.
            assertFalse(send(activity).isEnabled());
            fill(activity, "Sollafen", "Tablette 1", "jean@example.fr");
            assertTrue(send(activity).isEnabled());
            send(activity).performClick();
            waitFinishing(activity);
            assertEquals(context.getString(R.string.error_refused_msg, 403),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            server.stop();
        }
    }

    /** Send needs a company, a device name of 2 characters or more and a valid email without spaces. */
    @Test
    public void sendStaysDisabledUntilFieldsAreValid() {
        RequestLicenseActivity activity = Robolectric.buildActivity(RequestLicenseActivity.class).setup().get();
        assertFalse(send(fill(activity, "", "Tablette 1", "jean@example.fr")).isEnabled());
        assertFalse(send(fill(activity, "Sollafen", "T", "jean@example.fr")).isEnabled());
        assertFalse(send(fill(activity, "Sollafen", "Tablette 1", "jean @example.fr")).isEnabled());
        // While the email is invalid, its field shows the error hint; a valid email clears it.
        assertEquals(context.getString(R.string.text_error_hint), ((EditText) activity.findViewById(R.id.user_email)).getError());
        assertTrue(send(fill(activity, "Sollafen", "Tablette 1", "jean@example.fr")).isEnabled());
        assertNull(((EditText) activity.findViewById(R.id.user_email)).getError());
    }

    /** The request carries the device details; an accepted one shows the toast. */
    @Test
    public void acceptedRequestPostsDeviceDetails() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        HttpServer server = capture(body, 200, 0);
        try {
            pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            // A fixed ANDROID_ID, so device_id can be matched exactly.
            android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2");
            RequestLicenseActivity activity = fill(Robolectric.buildActivity(RequestLicenseActivity.class).setup().get(),
                    "Sollafen", "Tablette 1", "jean@example.fr");
            send(activity).performClick();
            waitFinishing(activity);
            assertEquals(context.getString(R.string.request_license_sent), ShadowToast.getTextOfLatestToast());
            // Fields whose values depend on the device or build are only checked to be present.
            for (String field : new String[]{"company=Sollafen", "device_name=Tablette 1", "email=jean@example.fr",
                    "device_id=a1b2", "device_info=", "device_model=", "android_version=", "rnc_version=", "stats="})
                assertTrue(body.get(), body.get().contains(field));
        } finally {
            // stop(0) stops at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** Pausing the screen cancels the request in flight: no result is shown, its progress dialog and the screen close. */
    @Test
    public void pauseCancelsRequest() throws Exception {
        HttpServer server = capture(new AtomicReference<>(), 200, 1000);
        try {
            pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            ActivityController<RequestLicenseActivity> controller = Robolectric.buildActivity(RequestLicenseActivity.class).setup();
            fill(controller.get(), "Sollafen", "Tablette 1", "jean@example.fr");
            send(controller.get()).performClick();
            controller.pause();
            waitFinishing(controller.get());
            // Waits past the server's 1000 ms delay, long enough for a late answer to arrive and
            // show.
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowToast.getTextOfLatestToast());
            // The latest dialog is still the progress dialog, so no error alert followed it.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            server.stop(0);
        }
    }
}
