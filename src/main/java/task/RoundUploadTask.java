package task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.service.UploadReportService;

import app.util.AlertHelper;
import app.util.NetworkChecker;
import map.MapController;
import model.Round;
import report.PlayReportManager;
import tracking.TrackingController;

import java.io.File;

/**
 * Closes a played round: writes its play report (the .crl in UPLOAD), clears the round's tracking
 * data once every client is reported, starts the report upload and tells the listener. A null round
 * (no GPS fix, or routing failed) is not reported.
 */
public class RoundUploadTask extends AsyncTask<Void, Void, Void> {

    private final Activity activity;
    private final MapController mapController;
    private final Round round;
    private final TrackingController trackingController;
    private final TileListener listener;

    private ProgressDialog progressDialog;

    public RoundUploadTask(Activity activity, MapController mapController, Round round,
                           TrackingController trackingController, TileListener listener) {
        this.activity = activity;
        this.mapController = mapController;
        this.round = round;
        this.trackingController = trackingController;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // No more tiles are needed once the round is closing.
        mapController.pause();
        // The dialog is indeterminate and not cancelable, so the driver cannot leave while the
        // report is being written.
        progressDialog = ProgressDialog.show
                (activity,
                        activity.getString(R.string.closing_round_dlg_title),
                        activity.getString(R.string.please_wait), true);
        progressDialog.setCancelable(false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // With a null round nothing is written, but onPostExecute still starts the upload and
        // calls the listener.
        if (round != null) {
            // mkdir makes the UPLOAD folder when missing; its result is not checked.
            new File(activity.getFilesDir(), "UPLOAD").mkdir();
            PlayReportManager reportManager = new PlayReportManager(activity, round, trackingController);
            // A complete round is not resumed, so its tracking data goes; otherwise it is kept.
            if (reportManager.writeReport()) {
                trackingController.clearAll();
            } else {
                trackingController.flush();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The dialog is dismissed before the listener runs, so the listener can change screens.
        AlertHelper.dismiss(progressDialog);
        // As UploadScheduler does, the upload service starts only when online; pending reports
        // are sent at the next connection.
        if (NetworkChecker.isConnected(activity)) {
            activity.startService(new Intent(activity, UploadReportService.class));
        }
        // Called in every case, on the main thread, after the upload start.
        listener.onRoundAborted();
    }

    public interface TileListener {
        void onRoundAborted();
    }
}
