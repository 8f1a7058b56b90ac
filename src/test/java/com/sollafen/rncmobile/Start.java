package com.sollafen.rncmobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.sollafen.rncmobile.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stub.server.CompanyServer;

/**
 * The program's start: starts the company server's stand-in, points the server settings at it,
 * opens the launcher activity (LoginActivity) and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        File dataDir = Files.createTempDirectory("rnc-server").toFile();
        CompanyServer server = new CompanyServer(dataDir, 0);
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Main and backup URLs both point to the local server. commit() writes before the
            // activity reads them.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(context.getString(R.string.pref_main_server_url_key), server.getBaseUrl())
                    .putString(context.getString(R.string.pref_backup_server_url_key), server.getBaseUrl())
                    .commit();
            System.out.println("Serveur (stand-in) : " + server.getBaseUrl());

            // setup() takes the activity through create, start and resume, so the screen is laid
            // out before printing.
            Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            System.out.println("Écran : " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "  ");

            Dialog dialog = ShadowDialog.getLatestDialog();
            // Prints a dialog only if the latest one is still showing.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialogue :");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        } finally {
            // Stops the server even when opening or printing fails.
            server.stop();
        }
    }

    /** Prints the texts of the visible views, with the state of buttons and fields. */
    private static void print(View view, String indent) {
        // Returning here also skips all children of a hidden view.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName())
                    .append(" \"").append(textView.getText()).append('"');
            if (view instanceof EditText && textView.getHint() != null)
                line.append(" (indication : \"").append(textView.getHint()).append("\")");
            if (view instanceof CompoundButton)
                line.append(((CompoundButton) view).isChecked() ? " [coché]" : " [non coché]");
            // Enabled state is shown only for clickable views and fields.
            if (view.isClickable() || view instanceof EditText)
                line.append(view.isEnabled() ? " [actif]" : " [inactif]");
            // Empty text views that are neither fields nor clickable are left out.
            if (textView.length() > 0 || view instanceof EditText || view.isClickable())
                System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i), indent);
        }
    }
}
