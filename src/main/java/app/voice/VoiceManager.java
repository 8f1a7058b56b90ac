package app.voice;

import android.content.Context;

import com.sollafen.rncmobile.R;

import app.util.ZipManager;

import java.io.File;
import java.util.List;

import model.Client;
import model.Maneuver;

/**
 * Voice guidance public interface.
 */
public class VoiceManager {
    private final Context context;
    private final File voiceDir;
    private final VoiceGuidanceController guidance;
    private boolean uTurnAnnounced;

    public VoiceManager(Context context) {
        this.context = context;
        uTurnAnnounced = false;
        voiceDir = new File(context.getFilesDir(), "voice");
        guidance = new VoiceGuidanceController(voiceDir);
    }

    /**
     * Plays an instruction to make a turn that we are approaching.
     */
    public void playTurn(final Maneuver maneuver) {
        // The uTurnAnnounced flag is shared with playUTurn; it is cleared by playNewRoute and
        // updateDistance.
        if(maneuver.getType() == - 4) // A U-turn maneuver keeps playUTurn() silent until the flag is cleared
            uTurnAnnounced = true;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                guidance.announceTurn(maneuver);
            }
        })).start();
    }

    /**
     * Plays a notification sound.
     */
    public void playNotify() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                guidance.playNotify();
            }
        })).start();
    }

    /**
     * Announces on which sides the provided clients are.
     */
    public void playClients(List<Client> clients) {
        boolean rightDoor = false;
        boolean leftDoor = false;
        boolean towardsAhead = false;
        boolean towardsBehind = false;

        // Position codes: 0 right, 1 left, 2 ahead, 3 behind; other codes are ignored.
        for(Client client : clients) {
            int type = client.getBalPosition();
            if(type == 0)
                rightDoor = true;

            if(type == 1)
                leftDoor = true;

            if(type == 2)
                towardsAhead = true;

            if(type == 3)
                towardsBehind = true;
        }

        // With no recognised position no thread is started, so the current guidance is not
        // cleared.
        if(rightDoor || leftDoor || towardsAhead || towardsBehind) {
            final boolean finRightDoor = rightDoor;
            final boolean finLeftDoor = leftDoor;
            final boolean finTowardsAhead = towardsAhead;
            final boolean finTowardsBehind = towardsBehind;

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    guidance.announceClients(finRightDoor, finLeftDoor, finTowardsAhead, finTowardsBehind);
                }
            })).start();
        }
    }

    /**
     * Plays the geocoding sound.
     */
    public void playGeocoding() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                guidance.announceGeocoding();
            }
        })).start();
    }

    /**
     * Resets the announcement stage of the guidance.
     */
    public void resetGuidance() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                guidance.resetStage();
            }
        })).start();
    }

    /**
     * Announces a U-turn at most once until uTurnAnnounced is cleared by playNewRoute or updateDistance.
     */
    public void playUTurn() {
        if(!uTurnAnnounced)
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    guidance.announceUTurn();
                }
            })).start();
        uTurnAnnounced = true;
    }

    /**
     * Populates the voice data directory with audio guidance files.
     */
    public void installVoiceData() {
        // Any existing files are deleted before unzipping, so stale clips do not survive a
        // reinstall.
        voiceDir.mkdir();
        File[] files = voiceDir.listFiles();
        if(files != null)
            for(File file : files)
                file.delete();
        (new ZipManager()).unzipStream(this.context.getResources().openRawResource(R.raw.vdata), voiceDir);
    }

    public void playNewRoute() {
        uTurnAnnounced = false;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                guidance.announceNewRoute();
            }
        })).start();
    }

    public void updateDistance(int stepIndex, Maneuver currentStep, int metersToTurn, Maneuver nextStep) {
        uTurnAnnounced = false;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                guidance.onDistanceUpdate(stepIndex, currentStep, metersToTurn, nextStep);
            }
        })).start();
    }
}
