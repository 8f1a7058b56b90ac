package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.sollafen.rncmobile.R;
import java.net.HttpURLConnection;

/**
 * Simple alerts with an OK button, and the error alert for a server answer.
 */
public final class AlertHelper {

    private AlertHelper() {}

    /**
     * Shows an alert with the title and message resources.
     */
    public static void showAlert(Context context, int titleId, int messageId) {
        showTextAlert(context, context.getString(titleId), context.getString(messageId));
    }

    /**
     * Shows an alert with the given title and message texts.
     */
    public static void showTextAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows the error alert for an HTTP status, 408 being a timeout and 0 no answer at all; the
     * listener, which may be null, runs when OK is pressed.
     */
    public static void showError(Context context, int statusCode, DialogInterface.OnClickListener listener) {
        String message;
        if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            message = context.getString(R.string.error_timeout_msg);
        } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            message = context.getString(R.string.error_refused_msg, statusCode);
        } else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
            message = context.getString(R.string.error_not_found_msg);
        } else if (statusCode <= 0) {
            message = context.getString(R.string.error_no_answer_msg);
        } else {
            // Any other code, a 500 or even a 200, gets the generic server text with its number.
            message = context.getString(R.string.error_server_msg, statusCode);
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.error_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Closes a progress or other dialog when it is shown. A dialog whose window is already gone
     * (its activity was closed meanwhile) is only logged.
     */
    public static void dismiss(Dialog dialog) {
        try {
            // isShowing guards a dialog already closed, so calling this twice does nothing more.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.w("AlertHelper", e.getMessage(), e);
        }
    }
}
