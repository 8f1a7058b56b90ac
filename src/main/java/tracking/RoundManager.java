package tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sollafen.rncmobile.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import model.Round;

/**
 * This class manages rounds assigned to the user.
 */
public class RoundManager {
	private final Context context;
	private final File file;
	private final List<Round> rounds;
	
	public RoundManager(final Context context) {
		this.context = context;
		// One line per round, in the form "id";"name".
		file = new File(this.context.getFilesDir(), "desc");
		rounds = new ArrayList<>();
		load();
	}
	
	/**
	 * Load all rounds from storage.
	 */
	private void load() {
		rounds.clear();
		try {
			final BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0) {
					// Takes the text between the first and last quote and splits on ";". A name
					// that contains ";" splits into extra parts, and only the first two are used.
					final String[] split = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\"")).split("\";\"");
					// A non-numeric id throws NumberFormatException. It is not caught, so it
					// escapes from the constructor.
					final long key = Long.valueOf(split[0]);
					final String name = split[1];
					final File cliFile = new File(this.context.getFilesDir(), key + ".cli");
					final File rntFile = new File(this.context.getFilesDir(), key + ".rnt");
					// File names are recorded only when the file exists, and are null otherwise.
					final Round round = new Round(key, name, cliFile.exists() ? cliFile.getName() : null, rntFile.exists() ? rntFile.getName() : null);
					rounds.add(round);
				}
			}
			
			sortRounds(rounds);
			reader.close();
		} catch (IOException e) {
			// A missing file throws FileNotFoundException, is logged, and leaves the list empty.
			Log.e("RoundManager", e.getMessage(), e);
		}
	}
	
	/**
	 * Save all rounds to storage.
	 */
	private void save() {
		try {
			// The file is deleted before writing, so a write failure loses all stored rounds.
			file.delete();
			final BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			for (Round round: rounds) {
				writer.write("\"" + round.getId() + "\";\"" + round.getName() + "\"");
				// Compared by reference, so no newline follows the last entry.
				if (round != rounds.get(rounds.size() - 1)) {
					writer.write("\n");
				}
			}
			
			writer.close();
		} catch (IOException e) {
			Log.e("RoundManager", e.getMessage(), e);
		}
	}
	
	/**
	 * Merge the list of round in the parameters with this list.
	 * @param rounds List of rounds to merge.
	 */
	public void merge(final List<Round> rounds) {
		for (Round round: rounds) {
			Round removal = null;
			for (Round existing: this.rounds) {
				// A round with the same id replaces the stored one, so ids stay unique.
				if (existing.getId() == round.getId()) {
					removal = existing;
				}
			}
			
			if (removal != null) {
				this.rounds.remove(removal);
			}
			
			this.rounds.add(round);
		}
	
		save();
		// Reloading re-sorts the list and rebuilds the rounds from disk, replacing the passed
		// objects.
		load();
	}
	
	/**
	 * Remove a given round.<br>
	 * This will delete all assigned files from storage.
	 * @param round	The round to remove.
	 */
	public void removeRound(final Round round) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		preferences.edit().remove(context.getString(R.string.missing_products_key) + round.getId()).commit();
		if (round.getCliFile() != null) {
			new File(this.context.getFilesDir(), round.getCliFile()).delete();
		}
		
		if (round.getRntFile() != null) {
			new File(this.context.getFilesDir(), round.getRntFile()).delete();
		}
		
		rounds.remove(round);
		save();
	}
	
	/**
	 * Remove rounds that have expired from storage and the file system.
	 */
	public void removeExpired() {
		final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		String currentDate;
		final Calendar calendar = Calendar.getInstance();
		// The same 14:00 rollover as filterRounds, so both agree on which dated rounds are
		// current.
		if (calendar.get(Calendar.HOUR_OF_DAY) < 14) {
			currentDate = formatter.format(calendar.getTime());
		} else {
			currentDate = formatter.format(Long.valueOf(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000));
		}

		final List<Round> expired = new ArrayList<>();
		final Pattern pattern = Pattern.compile("^(.*)(\\s+)(\\d+)/(\\d+)/(\\d+)$");
		for (Round round: rounds) {
			// Dated rounds for any other day are removed, including future ones. Undated rounds
			// are kept.
			if (pattern.matcher(round.getName()).matches() && !round.getName().endsWith(currentDate)) {
				expired.add(round);
			}
		}

		// Removed in a separate pass, since removeRound changes the list being looped over.
		for (Round round: expired) {
			removeRound(round);
		}
	}
	
	/**
	 * @return List of rounds managed by this instance.
	 */
	public List<Round> getRounds() {
		// Returns the live list, so outside changes skip save().
		return rounds;
	}
	
	/**
	 * Sorts a list of rounds alphabetically.
	 * @param rounds	The list of rounds to sort.
	 */
	private void sortRounds(final List<Round> rounds) {
		Collections.sort(rounds, new Comparator<Round>() {
			@Override
			public int compare(final Round lhs, final Round rhs) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
	}
}
