/*
 * Fetches the remote map listing through MapListingTask, drops entries whose name and update date
 * match a local map, and shows the rest in a single-choice dialog. Tapping a row marks it selected
 * in the shared list, refreshes RemoteMapAdapter and relabels the positive button. Pressing that
 * button hands the chosen file to the system DownloadManager. startTask must run first, since the
 * listing callback drives everything else; cancelTask stops a running listing, and task is cleared
 * once the listing finishes or is cancelled.
 */
package app.map.download;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollafen.rncmobile.R;

import java.util.ArrayList;
import java.util.List;

import network.ServerConfig;
import model.MapItem;
import app.task.MapListingTask;
import app.util.AlertHelper;
import java.net.HttpURLConnection;

public class MapDownloader implements MapListingTask.MapListingListener {

    private final Context context;
    /**
     * Maps already on the device, matched against the listing by name and update date.
     */
    private final List<MapItem> maps;
    /**
     * Assigned before the dialog is shown, so row clicks can reach its positive button.
     */
    private AlertDialog dialog;
    private MapListingTask task;

    public MapDownloader(Context context, List<MapItem> maps) {
        this.context = context;
        this.maps = maps;
    }

    @Override
    public void onListingLoaded(final List<MapItem> result, int statusCode) {
        // A null list or any status other than 200 shows an error built from the status code
        // instead of a dialog.
        if (result == null || statusCode != HttpURLConnection.HTTP_OK) {
            AlertHelper.showError(context, statusCode, null);
        } else {
            //Remove maps that are already loaded
            List<MapItem> checkedResult = new ArrayList<MapItem>();
            // Example: remote A dated d2 with local A dated d1 is kept with its date; remote B
            // with no local match is kept with its date cleared; remote C with the same date as
            // its local copy is dropped. If several local maps share a name, one exact date match
            // drops the entry.
            for (MapItem remote : result) {
                boolean loaded = false;
                boolean newer = false;
                for (MapItem local : maps) {
                    if (remote.getName().equals(local.getName())) {
                        if (!remote.getUpdateDate().equals(local.getUpdateDate())) {
                            newer = true;
                        } else {
                            loaded = true;
                        }
                    }
                }
                // A null update date marks a plain new download, and both the adapter and the
                // button label test it.
                if (!newer) {
                    remote.setUpdateDate(null);
                }
                if (!loaded) {
                    checkedResult.add(remote);
                }
            }

            if (checkedResult.size() == 0) {
                AlertHelper.showAlert(context, R.string.download_map_title_dlg, R.string.no_map_update_msg);
            } else {
                showSelectionDialog(checkedResult);
            }
        }
        // Clearing the reference lets cancelTask skip a listing that has already finished.
        task = null;
    }

    @Override
    public void onListingCancelled() {
        task = null;
    }

    private void showSelectionDialog(final List<MapItem> result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        ListView listView = new ListView(context);
        final RemoteMapAdapter adapter = new RemoteMapAdapter(context, result);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MapItem current = null;
                // Exactly one entry, the tapped one, ends up selected, so the positive button can
                // find it by scanning the flags.
                for (int ii = 0; ii < result.size(); ii++) {
                    result.get(ii).setSelected(i == ii);
                    if (i == ii) {
                        current = result.get(ii);
                    }
                }
                adapter.notifyDataSetChanged();

                // The label reads update when the entry kept its date, and download otherwise.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(
                        current.getUpdateDate() != null ? R.string.update : R.string.download
                );
            }
        });

        builder.setView(listView);
        builder.setTitle(R.string.download_map_title_dlg);
        builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MapItem selected = null;
                for (MapItem current : result) {
                    if (current.isSelected()) {
                        selected = current;
                    }
                }

                if (selected != null) {
                    // The download address is the configured base URL followed by the map file's
                    // name.
                    String url = new ServerConfig(context).getBaseUrl() + selected.getFile().getName();

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setDescription(context.getString(R.string.download_map_description));
                    request.setTitle(context.getString(R.string.download_map_title, selected.getName()));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Saved under the app's own external files directory, keeping the remote file
                    // name.
                    request.setDestinationInExternalFilesDir(context, "Download/", selected.getFile().getName());
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    manager.enqueue(request);

                    AlertHelper.showTextAlert(context, context.getString(R.string.download_started_title),
                            context.getString(R.string.download_started_msg, selected.getName()));
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        dialog = builder.create();
        dialog.show();

        // Buttons exist only after show, and this one stays disabled until a row is tapped, so
        // onClick always finds a selection.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    public void cancelTask() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public void startTask() {
        // Passes this as the listener, so the listing result arrives in onListingLoaded.
        task = new MapListingTask(context, true, this);
        task.execute();
    }
}
