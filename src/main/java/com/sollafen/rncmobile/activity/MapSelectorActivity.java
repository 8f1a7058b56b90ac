package com.sollafen.rncmobile.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollafen.rncmobile.R;

import app.map.download.MapDownloader;
import app.map.download.MapFileReader;
import app.map.download.MapListAdapter;

import app.util.AlertHelper;
import app.util.FileDeleter;
import app.util.NetworkChecker;
import app.util.TimeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model.MapItem;

public class MapSelectorActivity extends ListActivity {

	private MapListAdapter mapAdapter;
	private List<MapItem> maps;
	/**
	 * Index into maps shared by tap and long-press; valid only until reloadMaps rebuilds the list.
	 */
	private int selectedIndex;
	private File mapDir;

	private ActionMode actionMode;
	private MapDownloader downloader;

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.contextual_menu_map, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Nothing in the menu changes after creation, so false tells the framework no update
			// is needed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.menu_delete:
					deleteSelectedMap();
					mode.finish();

					return true;
			}

			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// -1 clears the highlight when the contextual bar closes by delete, back or a new tap.
			mapAdapter.setSelectedPosition(-1);
			mapAdapter.notifyDataSetChanged();
			actionMode = null;
		}
	};

	@Override
	public void onBackPressed() {
		// An empty stored path gives a File that never exists, so back returns to login.
		String filepath = PreferenceManager.getDefaultSharedPreferences(this)
				.getString(getString(R.string.pref_map_file_path_key), "");
		File mapFile = new File(filepath);

		// return to login screen when no map is installed
		if (!mapFile.exists()) {
			Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
			// CLEAR_TOP finishes the activities above an existing login screen instead of stacking
			// a new one.
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loginIntent);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_activity_map_file_selector);
		mapDir = getExternalFilesDir(null);
		File mapDownloadDir = new File(mapDir, "Download/");
		// mkdir creates only the last level; it relies on getExternalFilesDir having created
		// mapDir. If external storage is unavailable, mapDir is null.
		if (!mapDownloadDir.exists()) mapDownloadDir.mkdir();
		maps = new ArrayList<>();
		setListAdapter(mapAdapter = new MapListAdapter(this, maps));
		getListView().setSelection(0);

		ListView listView = getListView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				if (actionMode != null) actionMode.finish();

				// The chosen map's path is saved at once, before the list highlight is refreshed.
				PreferenceManager.getDefaultSharedPreferences(MapSelectorActivity.this).edit()
						.putString(getString(R.string.pref_map_file_path_key), maps.get(selectedIndex).getFile().getPath())
						.commit();

				// Exactly one item is marked selected, matching the saved path.
				for (int i = 0; i < maps.size(); i++) maps.get(i).setSelected(selectedIndex == i);

				mapAdapter.notifyDataSetChanged();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				// Set selected map index in adapter to change the background color of its view
				mapAdapter.setSelectedPosition(position);
				mapAdapter.notifyDataSetChanged();

				if (actionMode == null) {
					// Only one action mode at a time; a second long-press just moves the
					// highlight, and delete acts on the latest selectedIndex.
					actionMode = MapSelectorActivity.this.startActionMode(actionModeCallback);
				}

				return true;
			}
		});

		// Replace the default home icon with a back icon
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.map_selector_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Tapping the home button is the same as pressing the app back button
			case android.R.id.home:
				onBackPressed();

				return true;

			case R.id.menu_download_map:
				// Only try and download a map when there is a network connection
				if (NetworkChecker.isConnected(this)) {
					if (canStartDownload()) {
						downloader = new MapDownloader(this, maps);
						downloader.startTask();
					}
				}
				else {
					AlertHelper.showAlert(this, R.string.no_network_title, R.string.no_network_msg);
				}

				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the downloader when the screen leaves the foreground; a new one is made for
		// each download.
		if (downloader != null) downloader.cancelTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the contextual bar because reloadMaps may reorder or remove the item
		// selectedIndex points to.
		if (actionMode != null) actionMode.finish();
		reloadMaps();
	}

	/**
	 * Downloading a map requires enough available storage. Additionally, only one download can be active at a time.
	 * If no download is possible, an alert is displayed.
	 * @return	True only if a map can be downloaded, false otherwise.
	 */
	private boolean canStartDownload() {
		boolean isOk = false;

		// Checks that there is enough storage before downloading
		long freeStorage = getFreeStorageMb();
		// Threshold is 1000 MB; free space is shown with the limit in the alert.
		if (freeStorage < 1000L) {
			AlertHelper.showTextAlert(this, getString(R.string.download_missing_storage_title),
					getString(R.string.download_missing_storage_msg, String.valueOf(freeStorage), String.valueOf(1000)));
		}
		// Checks that another download isn't underway
		else if (hasActiveDownload()) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setPositiveButton(android.R.string.ok, null);
			// "Ignore" starts a second download while the other one keeps running.
			b.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
				// Ignore the ongoing download and start a new one
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloader = new MapDownloader(MapSelectorActivity.this, maps);
					downloader.startTask();
				}
			});
			b.setTitle(R.string.download_ongoing_title);
			b.setMessage(R.string.download_ongoing_msg);
			b.show();
		}
		else {
			isOk = true;
		}

		return isOk;
	}

	private void sortMapsByName(List<MapItem> maps) {
		Collections.sort(maps, new Comparator<MapItem>() {
			@Override
			public int compare(MapItem lhs, MapItem rhs) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
	}

	/**
	 * Removing a map doesn't only mean deleting the .map file, but also its corresponding directory.
	 */
	private void deleteSelectedMap() {
		File[] mapFiles = mapDir.listFiles();

		if (mapFiles != null) {
			// Look for the .map file to delete
			for (File mapFile : mapFiles) {
				// Matches by file name; the extracted data lives in "<map name>-gh" beside the
				// .map file and is removed with it.
				if (mapFile.getName().equals(maps.get(selectedIndex).getFile().getName())) {
					// Cleanup the directory where map files have been extracted
					FileDeleter.delete(new File(mapDir, maps.get(selectedIndex).getName() + "-gh"));
					mapFile.delete();
				}
			}
		}

		reloadMaps();
	}

	/**
	 * Reloads map list from the directory where .map files can be present.
	 */
	private void reloadMaps() {
		maps.clear();

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String selectedMap = sharedPref.getString(getString(R.string.pref_map_file_path_key), "");
		File[] mapFiles = mapDir.listFiles();

		// Look for the .map files in the map directory
		if (mapFiles != null) for (File mapFile : mapFiles) {
			if (mapFile.getName().endsWith(".map")) {
				// Create a map reader to get the timestamp of the map
				MapFileReader mapSearch = new MapFileReader(mapFile);
				long timestampUtc = mapSearch.getTimestamp();
				// An item is marked selected when its full path equals the saved path, so a map
				// moved elsewhere shows as unselected.
				maps.add(new MapItem(selectedMap.equals(mapFile.getPath()),
						mapFile,
						TimeFormatter.formatDate(timestampUtc)));
			}
		}

		sortMapsByName(maps);

		// Displays a message when no map is installed
		if (maps.size() == 0) {
			AlertHelper.showAlert(this, R.string.download_required_title, R.string.download_required_msg);
		}
		mapAdapter.notifyDataSetChanged();
	}

	private long getFreeStorageMb() {
		// Integer division rounds down: 1,572,864,000 bytes / 1024 / 1024 = 1500 MB. Measures the
		// external storage root, not mapDir.
		return Environment.getExternalStorageDirectory().getFreeSpace() / 1024 / 1024;
	}

	/**
	 * @return True only if there is a running, paused or pending download in Android internal DownloadManager.
	 */
	private boolean hasActiveDownload() {
		DownloadManager.Query q = new DownloadManager.Query();
		// Status values are bit flags, so OR-ing them matches any of the three.
		q.setFilterByStatus(DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING);
		DownloadManager downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
		Cursor c = downloadManager.query(q);
		boolean hasRunning = c != null && c.getCount() > 0;

		if (c != null) c.close();

		return hasRunning;
	}
}
