package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.sollafen.rncmobile.R;

/**
 * Warnings shown with the warning layout (an alert icon beside the text), as a dialog to
 * acknowledge or as a toast.
 */
public final class WarningDialogs {

    private WarningDialogs() {}

    private static TextView inflateMessage(int messageId, LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout_ attributes are dropped and the dialog
        // or toast lays the view out.
        TextView view = (TextView) inflater.inflate(R.layout.warning_message, null);
        view.setText(messageId);
        return view;
    }

    /**
     * Shows the message in a dialog with an OK button, placed on screen by the gravity (a
     * {@link android.view.Gravity} value).
     */
    public static void showWarning(int messageId, LayoutInflater inflater, Context context, int gravity) {
        // A null listener on OK just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(inflateMessage(messageId, inflater))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // The window exists once create() has run; gravity must be set before show().
        dialog.getWindow().setGravity(gravity);
        dialog.show();
    }

    /**
     * Shows the message in a long toast, placed on screen by the gravity (a
     * {@link android.view.Gravity} value).
     */
    public static void showToast(int messageId, LayoutInflater inflater, Context context, int gravity) {
        // Built with its own view rather than makeText, so the icon layout is shown.
        Toast toast = new Toast(context);
        toast.setView(inflateMessage(messageId, inflater));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
