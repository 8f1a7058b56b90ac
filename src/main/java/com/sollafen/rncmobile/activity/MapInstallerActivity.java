/*
 * Installs a map from the file path given in the MAP_PATH_KEY extra by running MapInstallTask, and
 * locks the screen orientation while it runs. The task reports back through onInstallFinished: on
 * success the activity closes, and on failure an error dialog is shown whose OK button closes it.
 */
package com.sollafen.rncmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sollafen.rncmobile.R;

import app.task.MapInstallTask;
import app.util.OrientationLock;

import java.io.File;

public class MapInstallerActivity extends Activity implements MapInstallTask.MapInstallListener {

	@Override
	public void onInstallFinished(boolean success) {
		// After a successful install the activity closes at once.
		if (success) {
			finish();
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});

			builder.setTitle(R.string.map_error_download_title);
			builder.setMessage(R.string.map_error_download_msg);
			builder.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras with MAP_PATH_KEY, or this line fails.
		String path = getIntent().getExtras().getString("MAP_PATH_KEY");
		new MapInstallTask(this, new File(path), this).execute();

		OrientationLock.lockCurrentOrientation(this);
	}
}
