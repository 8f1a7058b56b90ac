package app.voice;

import static app.task.RoundLoadingTaskTest.at;
import static app.task.RoundLoadingTaskTest.fix;
import static app.task.RoundLoadingTaskTest.openRouted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.sollafen.rncmobile.TestData;
import com.sollafen.rncmobile.activity.RoundActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import model.Client;
import model.Maneuver;

/** Each announcement plays the clips of the installed voice data, in order. */
@RunWith(RobolectricTestRunner.class)
public class VoiceManagerTest {
    /**
     * Synchronized because the player callbacks come from announcement threads while the test
     * thread reads.
     */
    private final List<String> played = Collections.synchronizedList(new ArrayList<String>());
    private File voiceDir;

    @Before
    public void recordClips() {
        voiceDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice");
        // Each clip handed to the player is recorded; no media info, so the player moves on at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            try {
                // Reads Robolectric's private "dataSource" field; a rename in Robolectric breaks
                // the recording.
                java.lang.reflect.Field field = dataSource.getClass().getDeclaredField("dataSource");
                field.setAccessible(true);
                File clip = new File((String) field.get(dataSource));
                // Only clips from the installed voice dir count; other sounds are not recorded.
                if (clip.getParentFile().equals(voiceDir)) played.add(clip.getName());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return null;
        });
    }

    /** Waits for the announcement threads, then returns and forgets the clips played. */
    private List<String> clips(int expected) throws InterruptedException {
        // Waits up to 200 × 10 ms = 2 s for the expected count, then 100 ms more so extra clips
        // also show. clips(0) just drains what has played.
        for (int i = 0; i < 200 && played.size() < expected; i++) Thread.sleep(10);
        Thread.sleep(100);
        List<String> clips = new ArrayList<>(played);
        played.clear();
        return clips;
    }

    private VoiceManager installed() {
        VoiceManager voice = new VoiceManager(RuntimeEnvironment.getApplication());
        voice.installVoiceData();
        return voice;
    }

    @Test
    public void reroutingAnnouncesTheNewRoute() throws Exception {
        RoundActivity activity = openRouted();
        fix(activity, TestData.node(0, 0));
        // 30 m east of the start is still on the route and must not reroute.
        fix(activity, at(0, 0, 0, 30));
        clips(0);
        // node(1,0) lies north, off the route, which forces a new route.
        fix(activity, TestData.node(1, 0));
        assertTrue(clips(1).contains("nouvel_itineraire.wav"));
    }

    @Test
    public void arrivingNearTheStopPlaysTheNotification() throws Exception {
        RoundActivity activity = openRouted();
        fix(activity, TestData.node(0, 0));
        fix(activity, at(0, 0, 0, 120));
        fix(activity, at(0, 0, 0, 240));
        clips(0);
        // node(0,2) is 0.004° east, about 293 m, so 265 m puts the fix about 28 m before the stop.
        fix(activity, at(0, 0, 0, 265));
        assertEquals(Arrays.asList("notify.ogg"), clips(1));
    }

    @Test
    public void turnsUturnsClientSidesAndGeocodingQueueTheirClips() throws Exception {
        VoiceManager voice = installed();
        voice.playTurn(new Maneuver(-1, 0));
        assertEquals(Arrays.asList("legerement_a_gauche.wav"), clips(1));
        voice.playUTurn();
        assertEquals(Arrays.asList("faites_demi_tour.wav"), clips(1));
        // A second U-turn in a row is silent. After a new route, the U-turn plays again.
        voice.playUTurn();
        assertEquals(Collections.emptyList(), clips(0));
        voice.playNewRoute();
        assertEquals(Arrays.asList("nouvel_itineraire.wav"), clips(1));
        voice.playUTurn();
        assertEquals(Arrays.asList("faites_demi_tour.wav"), clips(1));

        Client right = new Client(1);
        // Both clients lie 20 m off the eastward segment node(0,0) to node(0,1), on opposite
        // sides.
        right.setLocation(at(0, 1, -20, 0));
        right.updateEndSegment(TestData.node(0, 0), TestData.node(0, 1));
        Client left = new Client(2);
        left.setLocation(at(0, 1, 20, 0));
        left.updateEndSegment(TestData.node(0, 0), TestData.node(0, 1));
        voice.playClients(Arrays.asList(right, left));
        assertEquals(Arrays.asList("client_gauche.wav", "client_droite.wav"), clips(2));
        voice.playGeocoding();
        assertEquals(Arrays.asList("fixing_geocoding.ogg"), clips(1));
    }

    @Test
    public void farNearAndFinalStagesSpeakOncePerStep() throws Exception {
        VoiceGuidanceController guidance = new VoiceGuidanceController(installedDir());
        Maneuver right = new Maneuver(2, 0);
        Maneuver left = new Maneuver(-2, 0);
        // The distance stored on the turn is what comes after it, heard at the final stage as
        // "puis dans 200 metres".
        setDistance(right, 200);
        guidance.onDistanceUpdate(1, right, 800, left);
        assertEquals(Arrays.asList("dans.wav", "800.wav", "metres.wav", "preparez_vous_a.wav", "a_droite.wav"), clips(5));
        // 750 m is still the far stage, which has already spoken.
        guidance.onDistanceUpdate(1, right, 750, left);
        assertEquals(Collections.emptyList(), clips(0));
        guidance.onDistanceUpdate(1, right, 180, left);
        // 180 m is spoken as the clips 100 and 50.
        assertEquals(Arrays.asList("dans.wav", "100.wav", "50.wav", "metres.wav", "a_droite.wav"), clips(5));
        guidance.onDistanceUpdate(1, right, 40, left);
        // The final stage also announces the next maneuver.
        assertEquals(Arrays.asList("a_droite.wav", "puis.wav", "dans.wav", "200.wav", "metres.wav", "a_gauche.wav"), clips(6));
        guidance.onDistanceUpdate(1, right, 30, left);
        assertEquals(Collections.emptyList(), clips(0));
    }

    private File installedDir() {
        installed();
        return voiceDir;
    }

    private static void setDistance(Maneuver maneuver, float distance) throws Exception {
        java.lang.reflect.Field field = Maneuver.class.getDeclaredField("distance");
        field.setAccessible(true);
        field.setFloat(maneuver, distance);
    }
}
