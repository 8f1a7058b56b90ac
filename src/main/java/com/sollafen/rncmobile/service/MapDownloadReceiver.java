package com.sollafen.rncmobile.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.sollafen.rncmobile.activity.MapInstallerActivity;

/**
 * Hands a finished map download (queued by MapDownloader) to MapInstallerActivity. DownloadManager
 * answers queries only about this app's own downloads, so an unknown id finds no row and is
 * ignored. A failed download is handed over too: the install finds no map in it and
 * MapInstallerActivity shows the download error.
 */
public class MapDownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) return;

		// The id defaults to -1 when the intent has none. That id matches no row, so the intent is
		// ignored.
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
		// With no cursor there is nothing to hand over.
		if (c == null) return;

		// The local URI is the destination MapDownloader chose, set from the moment it was queued.
		String localUri = c.moveToFirst() ? c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) : null;
		c.close();

		if (localUri != null) {
			Intent installIntent = new Intent(context, MapInstallerActivity.class);
			// A receiver's context is not an activity, so starting one from it needs a new task.
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.putExtra("MAP_PATH_KEY", Uri.parse(localUri).getPath());
			context.startActivity(installIntent);
		}
	}
}
