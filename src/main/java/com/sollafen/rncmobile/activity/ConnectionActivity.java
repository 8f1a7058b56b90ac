package com.sollafen.rncmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.service.UploadReportService;

import app.task.RoundSearchTask;
import app.util.AlertHelper;

import tracking.RoundDownloader;
import tracking.RoundManager;

import model.Round;

import java.util.List;

/**
 * Online step after login: sends the pending reports, searches the user's rounds on the server
 * with the round filter, downloads the selected ones, then opens the round list.
 */
public class ConnectionActivity extends Activity implements RoundSearchTask.RoundSearchListener, RoundDownloader.RoundsCallback {

	private RoundSearchTask searchTask;
	private RoundDownloader downloader;
	private String filter;

	@Override
	public void onSearchResult(boolean success, int responseCode, List<Round> rounds) {
		// Cleared on every outcome, so onDestroy cancels only a search still running.
		searchTask = null;
		if (success) {
			// Rounds already on the device are downloaded again at once; otherwise the user picks
			// them in the selection dialog.
			if (!downloader.filterRounds(rounds, new RoundManager(this).getRounds())) downloader.showRoundsDialog(rounds, filter);
		}
		else {
			// After an error the button to the local rounds stays the way on.
			AlertHelper.showError(this, responseCode, null);
		}
	}

	@Override
	public void onSearchCancelled() {
		searchTask = null;
		// Cancelling the search returns to the login screen.
		finish();
	}

	@Override
	public void onRoundsSelected(List<Round> rounds) {
		RoundManager roundManager = new RoundManager(this);
		roundManager.merge(rounds);
		roundManager.removeExpired();

		// finish, so Back from the round list does not come back here and search again.
		startActivity(new Intent(this, RoundSelectorActivity.class));
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connection_activity);

		// Way out after a cancelled selection or an error: the rounds already on the device.
		findViewById(R.id.local_rounds_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ConnectionActivity.this, RoundSelectorActivity.class));
				finish();
			}
		});

		// Reports waiting in UPLOAD are sent in the background while the rounds are searched.
		startService(new Intent(this, UploadReportService.class));

		// An empty filter is passed when none was set.
		filter = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_round_filter_key), "");
		// Made before the search starts, since onSearchResult uses it.
		downloader = new RoundDownloader(this, this);
		searchTask = new RoundSearchTask(this, filter, this);
		searchTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt a search still running; the downloader's tasks are stopped as
		// well.
		if (searchTask != null) searchTask.cancel(true);
		downloader.cancelTasks();
	}
}
