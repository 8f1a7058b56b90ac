/*
 * Collects the sound file names that make up one spoken announcement, in playback order. Each add
 * method appends to one list. The turn, U-turn and roundabout methods first add inSound and a
 * distance phrase when meters is positive. getQueue hands out that list itself.
 */
package app.voice;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides complete sentences for various parts of voice guidance.
 */
public class VoiceMessageBuilder {
	private final List<String> queue;
	private final String prepareSound;
	private final String leftTurnSound;
	private final String rightTurnSound;
	private final String slightLeftSound;
	private final String slightRightSound;
	private final String uTurnSound;
	private final String inSound;
	private final String thenSound;
	private final String notifySound;
	private final String clientRightSound;
	private final String clientLeftSound;
	private final String clientAheadSound;
	private final String clientBehindSound;
	private final String geocodingSound;
	private final String newRouteSound;
	private final String roundaboutSound;
	private final String exitSound;
	private final String metresSound;
	private final String kilometresSound;
	private final String plusDeSound;

	public VoiceMessageBuilder() {
		prepareSound = "preparez_vous_a.wav";
		leftTurnSound = "a_gauche.wav";
		rightTurnSound = "a_droite.wav";
		slightLeftSound = "legerement_a_gauche.wav";
		slightRightSound = "legerement_a_droite.wav";
		uTurnSound = "faites_demi_tour.wav";
		inSound = "dans.wav";
		thenSound = "puis.wav";
		notifySound = "notify.ogg";
		clientRightSound = "client_droite.wav";
		clientLeftSound = "client_gauche.wav";
		clientAheadSound = "client_face.wav";
		clientBehindSound = "client_derriere.wav";
		geocodingSound = "fixing_geocoding.ogg";
		newRouteSound = "nouvel_itineraire.wav";
		roundaboutSound = "au_rond_point_prenez_la.wav";
		exitSound = "sortie.wav";
		metresSound = "metres.wav";
		kilometresSound = "kilometre.wav";
		plusDeSound = "plus_de.wav";
		queue = new ArrayList<String>();
	}

	/**
	 * Turns a distance into file names followed by a unit. 10-99 m round down to tens, so 47 gives
	 * 40.wav and metresSound. Below 300 m the method picks 100, 100+50, 200 or 200+50 in 50 m
	 * bands, so 175 gives 100.wav and 50.wav. 300-1099 m round down to hundreds, so 850 gives
	 * 800.wav. From 1100 m it adds plusDeSound with whole kilometres, so 2500 gives 2.wav and
	 * kilometresSound.
	 */
	private List<String> distanceSounds(int meters) {
		List<String> returnValue = new ArrayList<String>();

		// Values from 1 to 9 fail this test and fall into the 100 m case.
		if(meters > 9 && meters < 100) {
			returnValue.add((meters / 10 * 10) + ".wav");
			returnValue.add(metresSound);
		} else if(meters < 300) {
			if(meters < 150)
				returnValue.add("100.wav");
			else if(meters < 200) {
				returnValue.add("100.wav");
				returnValue.add("50.wav");
			} else if(meters < 250)
				returnValue.add("200.wav");
			else if(meters < 300) {
				returnValue.add("200.wav");
				returnValue.add("50.wav");
			}

			returnValue.add(metresSound);
		} else if(meters < 1100) {
			returnValue.add((meters / 100 * 100) + ".wav");
			returnValue.add(metresSound);
		} else {
			returnValue.add(plusDeSound);
			returnValue.add((meters / 1000) + ".wav");
			returnValue.add(kilometresSound);
		}

		return returnValue;
	}

	public void addUTurn(int meters) {
		// Zero or negative meters drop the distance phrase; the guidance controller passes 0 for
		// instructions without a distance.
		if(meters > 0) {
			queue.add(inSound);
			queue.addAll(distanceSounds(meters));
		}

		queue.add(uTurnSound);
	}

	public void addRoundabout(int roundaboutExit, int meters) {
		if(meters > 0) {
			queue.add(inSound);
			queue.addAll(distanceSounds(meters));
		}

		queue.add(roundaboutSound);
		// A null ordinal, for exits of 7 or more, leaves the roundabout sound followed directly by
		// exitSound.
		String ordinal = ordinalSound(roundaboutExit);
		if(ordinal != null)
			queue.add(ordinal);
		queue.add(exitSound);
	}

	public void addTurnLeft(int meters, boolean prepare) {
		if(meters > 0) {
			queue.add(inSound);
			queue.addAll(distanceSounds(meters));
		}

		// With prepare set, prepareSound sits between the distance phrase and the direction.
		if(prepare)
			queue.add(prepareSound);
		queue.add(leftTurnSound);
	}

	public void addTurnRight(int meters, boolean prepare) {
		if(meters > 0) {
			queue.add(inSound);
			queue.addAll(distanceSounds(meters));
		}

		if(prepare)
			queue.add(prepareSound);
		queue.add(rightTurnSound);
	}

	public void addSlightLeft(int meters, boolean prepare) {
		if(meters > 0) {
			queue.add(inSound);
			queue.addAll(distanceSounds(meters));
		}

		if(prepare)
			queue.add(prepareSound);
		queue.add(slightLeftSound);
	}

	public void addSlightRight(int meters, boolean prepare) {
		if(meters > 0) {
			queue.add(inSound);
			queue.addAll(distanceSounds(meters));
		}

		if(prepare)
			queue.add(prepareSound);
		queue.add(slightRightSound);
	}

	/**
	 * Exit 1 has its own file. Other values below 7 become the number plus eme.wav, so 3 gives
	 * 3eme.wav.
	 */
	private String ordinalSound(int number) {
		if(number == 1)
			return "1ere.wav";
		else if(number < 7)
			return number + "eme.wav";
		else
			return null;
	}

	public void addNotify() {
		queue.add(notifySound);
	}

	public void addClientBehind() {
		queue.add(clientBehindSound);
	}

	public void addClientAhead() {
		queue.add(clientAheadSound);
	}

	public void addClientLeft() {
		queue.add(clientLeftSound);
	}

	public void addClientRight() {
		queue.add(clientRightSound);
	}

	public void addGeocodingFix() {
		queue.add(geocodingSound);
	}

	/**
	 * Returns the builder's own list, not a copy; SoundQueuePlayer.enqueue copies its entries into
	 * its own pending list.
	 */
	public List<String> getQueue() {
		return queue;
	}

	public void addNewRoute() {
		queue.add(newRouteSound);
	}

	public void addThen() {
		queue.add(thenSound);
	}
}
