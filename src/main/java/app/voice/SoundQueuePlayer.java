/*
 * Plays queued sound files from one directory one after another through a single MediaPlayer.
 * enqueue appends names and starts playback when idle. Each completion callback, missing file or
 * playback error calls playNext, which takes the next name. When the list runs dry, playing is
 * cleared and the player is released, so the next enqueue creates a new player.
 */
package app.voice;

import android.media.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a series of sounds with the MediaPlayer class.
 */
public class SoundQueuePlayer implements MediaPlayer.OnCompletionListener {
	private final File dir;
	private final List<String> pending;
	private boolean playing;
	private MediaPlayer player;

	public SoundQueuePlayer(File playbackDir) {
		this.dir = playbackDir;
		pending = Collections.synchronizedList(new ArrayList<String>());
		playing = false;
	}

	private File nextFile() {
		File returnValue = null;
		String fileName = null;
		// Null names are skipped; the loop stops at the first non-null name or at an empty list,
		// and returns null in the second case.
		while(! pending.isEmpty() && returnValue == null) {
			fileName = pending.remove(0);
			if(fileName != null)
				returnValue = new File(dir, fileName);
		}

		return returnValue;
	}

	private void playFile(File file) {
		if(! file.exists()) {
			playNext();
			return;
		}

		try {
			if(player == null)
				player = new MediaPlayer();
			// reset returns a player that already played a clip to the idle state, so that it
			// accepts a new data source.
			player.reset();
			player.setDataSource(file.getPath());
			player.prepare();
			player.setOnCompletionListener(this);
			player.start();
		} catch(Exception e) {
			playNext();
		}
	}

	private synchronized void playNext() {
		playing = true;
		File file = nextFile();

		if(file != null)
			playFile(file);
		else {
			playing = false;
			if(player != null) {
				player.release();
				player = null;
			}
		}
	}

	public synchronized void enqueue(List<String> files) {
		pending.addAll(files);

		if(! playing)
			playNext();
	}

	/**
	 * The clip currently playing finishes, and only the waiting ones are dropped.
	 */
	public synchronized void clear() {
		pending.clear();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playNext();
	}
}
