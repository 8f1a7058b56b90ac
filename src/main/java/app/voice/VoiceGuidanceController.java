/*
 * Decides which turn announcements to speak as the distance to the current maneuver shrinks. Each
 * announcement is built in a new VoiceMessageBuilder and handed to one shared SoundQueuePlayer.
 * onDistanceUpdate tracks the step index and a stage that only rises within a step, so each
 * distance band is spoken at most once. A combined announcement near a turn can also voice the
 * next step and set announcePending, which starts that step at a later stage.
 */
package app.voice;

import java.io.File;
import java.util.List;

import model.Maneuver;

/**
 * Manages timing of voice guidance while driving a route.
 */
public class VoiceGuidanceController {
	private final int STAGE_FIRST = 0;
	private final int STAGE_SECOND = 1;
	private final int STAGE_THIRD = 2;
	private final int STAGE_FOURTH = 3;
	private final int STAGE_FIFTH = 4;
	private final int NO_STAGE = - 1;
	private final int FAR_DISTANCE = 1000;
	private final int MID_DISTANCE = 700;
	private final int NEAR_DISTANCE = 300;
	private final int CLOSE_DISTANCE = 120;
	private final int VERY_CLOSE_DISTANCE = 50;
	private final SoundQueuePlayer playbackQueue;
	private int lastStep = - 1;
	private int stage = STAGE_FIRST;
	private boolean announcePending = false;

	public VoiceGuidanceController(File directory) {
		playbackQueue = new SoundQueuePlayer(directory);
	}

	/**
	 * Maneuver types map to phrases: -2 left, 2 right, -1 slight left, 1 slight right, -4 U-turn,
	 * and 6 roundabout with its exit. Any other type adds nothing, and flush then enqueues
	 * nothing. A metersAway of 0 leaves out the distance.
	 */
	private void queueTurn(VoiceMessageBuilder builder, Maneuver maneuver, int metersAway, boolean prep) {
		if(maneuver.getType() == -2)
			builder.addTurnLeft(metersAway, prep);
		else if(maneuver.getType() == 2)
			builder.addTurnRight(metersAway, prep);
		else if(maneuver.getType() == - 1)
			builder.addSlightLeft(metersAway, prep);
		else if(maneuver.getType() == 1)
			builder.addSlightRight(metersAway, prep);
		else if(maneuver.getType() == - 4)
			builder.addUTurn(metersAway);
		else if(maneuver.getType() == 6)
			builder.addRoundabout(maneuver.getRoundaboutExit(), metersAway);
	}

	private void flush(VoiceMessageBuilder builder) {
		List<String> queue = builder.getQueue();
		if(queue.size() > 0)
			playbackQueue.enqueue(queue);
	}

	private void announceWithPrepare(Maneuver step, int metersAway) {
		VoiceMessageBuilder builder = new VoiceMessageBuilder();
		queueTurn(builder, step, metersAway, true);
		flush(builder);
	}

	private void announceImmediate(Maneuver step, int meters) {
		VoiceMessageBuilder builder = new VoiceMessageBuilder();
		queueTurn(builder, step, meters, false);
		flush(builder);
	}

	private void announceCombined(Maneuver currentStep, Maneuver secondaryStep) {
		VoiceMessageBuilder builder = new VoiceMessageBuilder();
		boolean queued = false;

		if(currentStep.getType() != 0) {
			queueTurn(builder, currentStep, 0, false);
			queued = true;
		}

		// The next step is voiced only when the current one is within NEAR_DISTANCE. Under
		// CLOSE_DISTANCE it has no distance; otherwise it gets the current step's distance
		// rounded, so 250.4 gives 250.
		if(secondaryStep != null && currentStep.getDistance() <= NEAR_DISTANCE) {
			if(secondaryStep.getType() != 0) {
				announcePending = true;

				if(queued)
					builder.addThen();

				if(currentStep.getDistance() < CLOSE_DISTANCE)
					queueTurn(builder, secondaryStep, 0, false);
				else
					queueTurn(builder, secondaryStep, Math.round(currentStep.getDistance()), false);
			}
		}

		flush(builder);
	}

	public synchronized void announceTurn(Maneuver maneuver) {
		VoiceMessageBuilder builder = new VoiceMessageBuilder();
		queueTurn(builder, maneuver, 0, false);
		flush(builder);
	}

	public synchronized void playNotify() {
		VoiceMessageBuilder builder = new VoiceMessageBuilder();
		builder.addNotify();
		flush(builder);
	}

	public synchronized void announceClients(boolean right, boolean left, boolean ahead, boolean behind) {
		playbackQueue.clear();
		VoiceMessageBuilder builder = new VoiceMessageBuilder();

		if(left)
			builder.addClientLeft();
		if(right)
			builder.addClientRight();
		if(ahead)
			builder.addClientAhead();
		if(behind)
			builder.addClientBehind();

		flush(builder);
	}

	public synchronized void announceGeocoding() {
		VoiceMessageBuilder builder = new VoiceMessageBuilder();
		builder.addGeocodingFix();
		flush(builder);
	}

	public synchronized void resetStage() {
		lastStep = - 1;
	}

	public synchronized void announceUTurn() {
		VoiceMessageBuilder builder = new VoiceMessageBuilder();
		builder.addUTurn(0);
		flush(builder);
	}

	public synchronized void announceNewRoute() {
		VoiceMessageBuilder builder = new VoiceMessageBuilder();
		builder.addNewRoute();
		flush(builder);
	}

	public synchronized void onDistanceUpdate(int currentStep, Maneuver currentStepObject, int metersToTurn, Maneuver nextStepObject) {
		// A missing step, a zero distance or a step index below the last one resets lastStep and
		// skips this update. The next call then counts as a new step.
		if(currentStepObject == null || currentStepObject.getDistance() == 0 || metersToTurn == 0 || lastStep > currentStep) {
			resetStage();
			return;
		}

		if(lastStep != currentStep) {
			lastStep = currentStep;

			// If the previous combined announcement already voiced this turn, the step starts at
			// the fourth stage, or at the fifth if already within VERY_CLOSE_DISTANCE. This skips
			// the far and near announcements.
			if(announcePending) {
				if(metersToTurn <= VERY_CLOSE_DISTANCE)
					stage = STAGE_FIFTH;
				else
					stage = STAGE_FOURTH;
			} else
				stage = STAGE_FIRST;

			announcePending = false;
		}

		// Checks run nearest band first, and each one lifts stage past its band. Example: a step
		// first seen at 600 m has stage 0 and is within 1000 m, so nothing is spoken (600 < 700)
		// and stage becomes 2. At 300 m the immediate call plays, and at 50 m the combined one
		// plays.
		if(stage <= STAGE_FOURTH && metersToTurn <= VERY_CLOSE_DISTANCE) {
			announceCombined(currentStepObject, nextStepObject);
			stage = STAGE_FIFTH;
		} else if(stage <= STAGE_THIRD && metersToTurn <= NEAR_DISTANCE) {
			if(metersToTurn >= CLOSE_DISTANCE)
				announceImmediate(currentStepObject, metersToTurn);
			stage = STAGE_FOURTH;
		} else if(stage <= STAGE_SECOND && metersToTurn <= FAR_DISTANCE) {
			if(metersToTurn >= MID_DISTANCE)
				announceWithPrepare(currentStepObject, metersToTurn);
			stage = STAGE_THIRD;
		}
	}
}
