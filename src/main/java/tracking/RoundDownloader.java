/*
 * Lets the user pick rounds, either in a dialog or automatically by name filter. It downloads
 * their zip files into a download folder under the app files directory and passes them to
 * CliPreparationTask. On success it renames the prepared files out of that folder and reports the
 * rounds to RoundsCallback. Selection lives in the items list of RoundItem, which the dialog
 * adapter is given and startDownload reads. The chain runs LoginTask, then onLoginFinished, then
 * CliPreparationTask, then onPreparationFinished, and each cancel or failure path clears the
 * download folder. items is only ever added to, so later dialog or filter calls keep earlier
 * entries.
 */
package tracking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import app.task.CliPreparationTask;
import app.task.LoginTask;
import com.sollafen.rncmobile.R;

import network.ServerConfig;
import app.util.AlertHelper;
import app.util.PathUtils;
import ui.navigation.RoundListAdapter;
import model.Round;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.net.HttpURLConnection;

/**
 * Downloads rounds and manages the selection dialog.
 */
public class RoundDownloader implements LoginTask.LoginListener, CliPreparationTask.CliPreparationListener, RoundListAdapter.RoundSelectionListener {
	/**
	 * Pairs a round with its checkbox state. The list adapter is given these same objects, so the
	 * state it holds is what startDownload and onSelectionChanged read.
	 */
	public class RoundItem {
		private Round round;
		private boolean selected;
		
		public RoundItem(final Round round, final boolean selected) {
			this.round = round;
			this.selected = selected;
		}
		
		public Round getRound() {
			return round;
		}
		
		public boolean isSelected() {
			return selected;
		}
		
		public void setSelected(final boolean selected) {
			this.selected = selected;
		}
	}
	
	public interface RoundsCallback {
		/**
		 * Called when new rounds have been selected and downloaded.
		 * 
		 * @param rounds List of rounds that were new.
		 */
		public void onRoundsSelected(final List<Round> rounds);
	}
	
	private final List<RoundItem> items;
	private final Context context;
	private AlertDialog dialog;
	private final RoundsCallback callback;
	private LoginTask downloadTask;
	private CliPreparationTask preparationTask;
	/**
	 * Relative folder name with a trailing separator. It is used both under getFilesDir and as the
	 * text removed from paths after preparation.
	 */
	public static final String DOWNLOAD_DIR = "download" + File.separator;
	/**
	 * Filled in onLoginFinished and reported from onPreparationFinished, so it holds the rounds of
	 * the current download.
	 */
	private List<Round> selectedRounds;
	
	public RoundDownloader(final Context context, final RoundsCallback callback) {
		this.context = context;
		this.callback = callback;
		this.items = new ArrayList<>();
	}
	
	/**
	 * Clear the download dir.
	 */
	private void clearDownloadDir() {
		File downloadDir = new File(context.getFilesDir(), DOWNLOAD_DIR);
		if (downloadDir.exists() && downloadDir.isDirectory()) {
			// Only direct entries are deleted; the folder itself can be deleted only once it is
			// empty.
			File[] files = downloadDir.listFiles();
			if (files != null) {
				for (File file: files) {
					file.delete();
				}
			}
			
			downloadDir.delete();
		}
	}
	
	/**
	 * Start a new download task for the selected rounds.
	 */
	private void startDownload() {
		// Each checked round becomes a file name of its id plus .zip; round 42 gives 42.zip.
		final List<String> items = new ArrayList<>();
		for (RoundItem item: this.items) {
			if (item.isSelected()) {
				items.add(item.getRound().getId() + ".zip");
			}
		}

		final CredentialStore credentials = new CredentialStore(this.context);
		final ServerConfig config = new ServerConfig(this.context);
		// Built as base URL, then login, then File.separator, then sent/. On Android the separator
		// is a slash, so login abc adds abc/sent/ to the base.
		final String url = config.getBaseUrl() + credentials.getLogin() +  File.separator + "sent/";
		final File filesDir = new File(this.context.getFilesDir(), DOWNLOAD_DIR);
		// Creates just this one level under the files directory; if the folder already exists the
		// call changes nothing.
		filesDir.mkdir();
		// The task reports back to onLoginFinished or onLoginCancelled on this object.
		downloadTask = new LoginTask(this.context, url, items, filesDir, this);
		downloadTask.execute();
	}
	
	/**
	 * Show a dialog with an error message.
	 * 
	 * @param title
	 *            Title to display.
	 * @param message
	 *            Message to display.
	 */
	private void showError(final String title, final String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.show();
	}

	@Override
	public void onLoginCancelled() {
		// Clearing the field keeps cancelTasks from cancelling a task that has already ended.
		downloadTask = null;
		clearDownloadDir();
	}
	
	@Override
	public void onPreparationCancelled() {
		preparationTask = null;
		clearDownloadDir();
	}

	@Override
	public void onLoginFinished(final boolean result, final int httpCode, final List<String> downloadedFiles) {
		downloadTask = null;
		// Both the task result and HTTP 200 are needed. Otherwise the partial downloads are
		// removed and AlertHelper shows an error based on the code.
		if (result && httpCode == HttpURLConnection.HTTP_OK) {
			// Selection is read again at this point, so checkbox changes made while downloading
			// would be included.
			selectedRounds = new ArrayList<>();
			for (RoundItem item: items) {
				if (item.isSelected()) {
					selectedRounds.add(item.getRound());
				}
			}
			// Hands over the downloaded file list, the folder name and the chosen rounds. The
			// outcome arrives in onPreparationFinished or onPreparationCancelled.
			preparationTask = new CliPreparationTask(this.context, downloadedFiles, DOWNLOAD_DIR, selectedRounds, this);
			preparationTask.execute();
		} else {
			clearDownloadDir();
			AlertHelper.showError(this.context, httpCode, null);
		}
	}

	@Override
	public void onSelectionChanged() {
		// The button is enabled when at least one item is checked.
		boolean noneSelected = true;
		for (RoundItem item: items) {
			if (item.isSelected()) {
				noneSelected = false;
			}
		}
		
		// dialog is assigned only in showRoundsDialog, so this needs that dialog to exist.
		// Download is enabled only while at least one item is checked.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!noneSelected);
	}
	
	@Override
	public void onPreparationFinished(final boolean result, final String title, final String message) {
		preparationTask = null;
		if (result) {
			File downloadDir = new File(this.context.getFilesDir(), DOWNLOAD_DIR);
			File[] files = downloadDir.listFiles();
			if (files != null) {
				for (File file: files) {
					// Each prepared file is renamed to the path PathUtils.replace returns after
					// replacing DOWNLOAD_DIR with empty text.
					file.renameTo(new File(PathUtils.replace(file.getPath(), DOWNLOAD_DIR, "")));
				}
			}
			
			callback.onRoundsSelected(selectedRounds);
		} else {
			showError(title, message);
		}
		
		// Runs on success and on failure, so anything left in the folder is removed either way.
		clearDownloadDir();
	}

	/**
	 * Cancel any pending background tasks.
	 */
	public void cancelTasks() {
		if (downloadTask != null) {
			// cancel(true) allows the running task to be interrupted. The field is cleared so a
			// second call does nothing.
			downloadTask.cancel(true);
			downloadTask = null;
		}
		
		if (preparationTask != null) {
			preparationTask.cancel(true);
			preparationTask = null;
		}
	}
	
	/**
	 * Show a dialog with a list of rounds.<br>
	 * The dialog will contain a check boxes that the user needs to check before
	 * the selected rounds are downloaded.
	 * 
	 * @param rounds
	 *            List of new rounds to select from.
	 * @param filter
	 *            Filter to display to the user.
	 */
	public void showRoundsDialog(final List<Round> rounds, final String filter) {
		for (Round round: rounds) {
			// New rounds are appended unchecked, after any items already added by earlier calls.
			items.add(new RoundItem(round, false));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		final RoundListAdapter adapter = new RoundListAdapter(this.context, items, this);
		final ListView listView = new ListView(this.context);
		listView.setAdapter(adapter);
		listView.setFastScrollEnabled(true);
		listView.setVerticalScrollbarPosition(ListView.SCROLLBAR_POSITION_LEFT);

		builder.setView(listView);
		// The filter suffix is added only for a non-empty filter. The count in the title is
		// items.size(), which includes any earlier entries.
		final String filterMsg = filter.length() == 0 ? "" : " " + this.context.getString(R.string.filter, filter);
		final String title = this.context.getString(R.string.download_round_title, this.items.size()) + filterMsg;
		builder.setTitle(title);
		builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				startDownload();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);

		dialog = builder.show();
		// Starts disabled because the rounds just added are unchecked; onSelectionChanged enables
		// it later.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}
	
	/**
	 * Filters the list of rounds according to the user's scheme.
	 * 
	 * @param rounds
	 *            List to filter from.
	 * @param filters
	 *            The current list of rounds in the applications.
	 * @return true if anything was selected, false if not
	 */
	public boolean filterRounds(final List<Round> rounds, final List<Round> filters) {
		// Matches a name followed by whitespace and three slash-separated numbers at the end.
		// Group 1 is the prefix, so "North 1/2/3" gives the key "North".
		final Pattern pattern = Pattern.compile("^(.*)(\\s+)(\\d+)/(\\d+)/(\\d+)$");
		final List<Long> oneTime = new ArrayList<>();
		final List<String> recurringKeys = new ArrayList<>();
		for (Round round: filters) {
			final Matcher matcher = pattern.matcher(round.getName());
			// A filter name without the date suffix is a one-time round kept by id. A name with
			// the suffix adds its prefix as a recurring key, with no duplicates.
			if (!matcher.matches()) {
				oneTime.add(round.getId());
			} else {
				final String findKey = matcher.group(1);
				if (!recurringKeys.contains(findKey)) {
					recurringKeys.add(findKey);
				}
			}
		}
		
		if (oneTime.size() > 0) {
			for (Round round: rounds) {
				// One-time rounds that appear again in the new list are added already checked.
				if (oneTime.contains(round.getId())) {
					this.items.add(new RoundItem(round, true));
				}
			}
		}
		
		if (recurringKeys.size() > 0) {
			final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			String currentDate;
			final Calendar calendar = Calendar.getInstance();
			// Before 14:00 today's date is used; from 14:00 on, the date 24 hours ahead is used.
			// For example, at 15:00 tomorrow is used.
			if (calendar.get(Calendar.HOUR_OF_DAY) < 14) {
				currentDate = formatter.format(calendar.getTime());
			} else {
				currentDate = formatter.format(Long.valueOf(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000));
			}

			final List<Round> dates = new ArrayList<>();
			for (Round round: rounds) {
				final Matcher matcher = pattern.matcher(round.getName());
				if (!matcher.matches()) {
					continue;
				}

				final String findKey = matcher.group(1);
				// The match is on the text of the name, so only names ending in the zero-padded
				// dd/MM/yyyy form of the chosen date are picked.
				if (recurringKeys.contains(findKey) && round.getName().endsWith(currentDate)) {
					dates.add(round);
				}
			}

			for (Round round: dates) {
				this.items.add(new RoundItem(round, true));
			}
		}
		
		// With any item present, the download starts at once without a dialog. The return value
		// tells the caller whether that happened.
		if (this.items.size() > 0) {
			startDownload();
		}

		return this.items.size() > 0;
	}
}
