package tracking;

import android.content.Context;

import app.voice.VoiceManager;

/**
 * Brings the app's local data up to date after an update of the app.
 */
public class DataSyncer {
	private final Context context;
	
	public DataSyncer(final Context context) {
		this.context = context;
	}
	
	/**
	 * Installs the voice data shipped with this version.
	 */
	public void sync() {
		// Runs in full on each call; this class keeps no record of an earlier sync.
		new VoiceManager(context).installVoiceData();
	}
}
