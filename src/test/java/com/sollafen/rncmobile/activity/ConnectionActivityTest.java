package com.sollafen.rncmobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.TestData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import model.Round;
import stub.server.CompanyServer;
import tracking.CredentialStore;
import tracking.RoundManager;

/**
 * Each test gets a fresh stub server and temporary folders, and the round files it serves are
 * written here.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {

    private Context context;
    private CompanyServer server;
    private File serverDir;
    private File sources;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        serverDir = Files.createTempDirectory("rnc-server").toFile();
        sources = Files.createTempDirectory("rnc-rounds").toFile();
        // The tests never build the server's URL themselves; they always read it back from
        // getBaseUrl.
        server = new CompanyServer(serverDir, 0);
        server.start();
        server.addUser("jean", "secret");
        // Files are written for rounds 12 and 13. Offering both makes the selection dialog title
        // carry the count 2.
        TestData.writeRoundFiles(sources, 12);
        TestData.writeRoundFiles(sources, 13);
        server.addRound("jean", 12, "Tournée Nord", new File(sources, "12.cli"), new File(sources, "12.rnt"));
        server.addRound("jean", 13, "Tournée Sud", new File(sources, "13.cli"), new File(sources, "13.rnt"));
        pointAt(server.getBaseUrl());
        // Credentials are stored beforehand, so the activity connects with them as soon as it is
        // set up.
        new CredentialStore(context).save("jean", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void pointAt(String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_main_server_url_key), url).commit();
    }

    /** Polls the main looper until the latest alert has a title starting with the text. */
    private static AlertDialog waitForAlert(String title, int seconds) throws InterruptedException {
        // At 50 ms per pass, 20 passes make one second: a limit of 10 gives 200 polls. The main
        // looper is idled on every pass, because results posted from background threads only run
        // when the paused looper is idled.
        for (int i = 0; i < seconds * 20; i++, Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            CharSequence shown = dialog == null ? null : shadowOf(dialog).getTitle();
            // The latest alert may be one already dismissed, so it must still be showing. The
            // title is only matched as a prefix.
            if (dialog != null && dialog.isShowing() && shown != null && shown.toString().startsWith(title))
                return dialog;
        }
        fail("no alert " + title);
        // This return is never reached after fail, but the compiler still needs it.
        return null;
    }

    private static boolean waitForFinish(ConnectionActivity activity) throws InterruptedException {
        // Waits up to about 10 seconds (200 passes of 50 ms), idling the looper each time.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++, Thread.sleep(50))
            ShadowLooper.idleMainLooper();
        return activity.isFinishing();
    }

    /** Ticks the rows at the positions in the round selection dialog and presses Download. */
    private static void pick(AlertDialog dialog, int... positions) {
        ListView list = (ListView) shadowOf(dialog).getView();
        // Download must stay disabled until a row is ticked, so this is checked before any click.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        for (int position : positions)
            list.getAdapter().getView(position, null, list).findViewById(R.id.round_sel).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Round files and the download folder in the files dir, sorted. */
    private String[] localFiles() {
        // matches needs a full-name match: either a name ending in .cli or .rnt, or exactly
        // "download". The desc file is left out.
        String[] names = context.getFilesDir().list((dir, name) -> name.matches(".*\\.(cli|rnt)|download"));
        // File.list returns names in no set order, so they are sorted before being compared with
        // arrays.
        Arrays.sort(names);
        return names;
    }

    private List<Long> localRoundIds() {
        return new RoundManager(context).getRounds().stream().map(Round::getId).collect(Collectors.toList());
    }

    /** No round known yet: the user picks one in the dialog; its zip is fetched, unpacked and listed. */
    @Test
    public void pickedRoundIsDownloaded() throws Exception {
        ConnectionActivity activity = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        AlertDialog dialog = waitForAlert(context.getString(R.string.download_round_title, 2), 10);
        // Row 0 is round 12, as the assertions below show.
        pick(dialog, 0);

        assertTrue(waitForFinish(activity));
        assertEquals(RoundSelectorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Only the unpacked files remain; the download folder and the zip are gone.
        assertArrayEquals(new String[]{"12.cli", "12.rnt"}, localFiles());
        assertEquals(List.of(12L), localRoundIds());
    }

    /** The filter keeps matching names; known rounds (same id, or same recurring name for today) download at once; expired dated rounds go. */
    @Test
    public void knownRoundsDownloadAtOnce() throws Exception {
        Calendar day = Calendar.getInstance();
        // The date in the round name must be the one the activity treats as today, and from 14:00
        // on that is tomorrow's date.
        if (day.get(Calendar.HOUR_OF_DAY) >= 14)
            day.add(Calendar.DAY_OF_MONTH, 1);
        String today = new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
        TestData.writeRoundFiles(sources, 14);
        server.addRound("jean", 14, "Livraison " + today, new File(sources, "14.cli"), new File(sources, "14.rnt"));
        // Round 15 reuses round 14's files and carries an expired date, so it must not be fetched.
        server.addRound("jean", 15, "Livraison 01/01/2000", new File(sources, "14.cli"), new File(sources, "14.rnt"));
        // The desc file lists known rounds as quoted id;name lines. Round 99 carries an expired
        // date and is expected to be dropped from the list.
        Files.write(new File(context.getFilesDir(), "desc").toPath(),
                "\"13\";\"Tournée Sud\"\n\"99\";\"Livraison 02/01/2000\"".getBytes(StandardCharsets.UTF_8));
        // The filter terms are separated by semicolons and are matched regardless of case: "nord"
        // keeps "Tournée Nord" and "LIVRAISON" keeps "Livraison ...".
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_round_filter_key), "nord;LIVRAISON").commit();

        // 13, known, is filtered out and not fetched; 14 matches a known recurring name: fetched without a dialog.
        ConnectionActivity activity = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        assertTrue(waitForFinish(activity));
        // Round 13 stays listed from desc even though the filter hides it on the server. Round 99
        // is gone.
        assertEquals(List.of(14L, 13L), localRoundIds());
        assertArrayEquals(new String[]{"14.cli", "14.rnt"}, localFiles());
    }

    /** Leaving the screen while the rounds are prepared cancels that and closes its progress dialog. */
    @Test
    public void leavingDuringThePreparationClosesItsDialog() throws Exception {
        // AsyncTask work is held in this executor until runAll, so the test can act between the
        // background steps.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ActivityController<ConnectionActivity> controller = Robolectric.buildActivity(ConnectionActivity.class).setup();
        // Runs the queued background work so the selection dialog can appear.
        tasks.runAll();
        pick(waitForAlert(context.getString(R.string.download_round_title, 2), 10), 0);
        ShadowLooper.idleMainLooper();
        // Runs the work queued by the pick. The progress dialog must be showing before the
        // activity is torn down.
        tasks.runAll();
        ShadowLooper.idleMainLooper();
        AlertDialog preparing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.preparing_rounds_title), shadowOf(preparing).getTitle().toString());

        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(preparing.isShowing());
        // The cancelled preparation leaves no round files and no download folder.
        assertArrayEquals(new String[0], localFiles());
    }

    @Test
    public void refusedLoginShowsError() throws Exception {
        // The wrong password must be refused with HTTP status 401, which appears in the message.
        new CredentialStore(context).save("jean", "faux");
        Robolectric.buildActivity(ConnectionActivity.class).setup();
        AlertDialog alert = waitForAlert(context.getString(R.string.error_title), 10);
        assertEquals(context.getString(R.string.error_refused_msg, 401), shadowOf(alert).getMessage().toString());
        assertArrayEquals(new String[0], localFiles());
    }

    /** Two rounds picked, the second never answered: after the read timeout the timeout alert, the first zip gone too. */
    @Test
    public void stalledDownloadTimesOut() throws Exception {
        // Port 0 makes the system choose a free port, which is read back later. Backlog 0 means
        // the system default.
        HttpServer stalling = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The default executor handles one exchange at a time, so the stalled 13.zip request would
        // block every other request. A pool keeps them apart.
        stalling.setExecutor(Executors.newCachedThreadPool());
        stalling.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            // Every path except the round list gets the zip the stub server prepared for round 12.
            byte[] body = path.endsWith("getRounds.php")
                    ? "[{\"id\":12,\"name\":\"Nord\"},{\"id\":13,\"name\":\"Sud\"}]".getBytes(StandardCharsets.ISO_8859_1)
                    : Files.readAllBytes(new File(serverDir, "jean/sent/12.zip").toPath());
            // The 60 s stall outlasts the 45 s wait below. If interrupted, the handler returns
            // without answering.
            if (path.endsWith("13.zip"))
                try { Thread.sleep(60000); } catch (InterruptedException e) { return; }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        stalling.start();
        try {
            pointAt("http://127.0.0.1:" + stalling.getAddress().getPort() + "/");
            Robolectric.buildActivity(ConnectionActivity.class).setup();
            pick(waitForAlert(context.getString(R.string.download_round_title, 2), 10), 0, 1);
            // 45 seconds must be longer than the download's read timeout, or the timeout alert
            // never shows.
            AlertDialog alert = waitForAlert(context.getString(R.string.error_title), 45);
            assertEquals(context.getString(R.string.error_timeout_msg), shadowOf(alert).getMessage().toString());
            // The zip of round 12, already fetched, must be removed too.
            assertArrayEquals(new String[0], localFiles());
        } finally {
            // stop(0) frees the port at once, even when an assertion failed.
            stalling.stop(0);
        }
    }

    /** A corrupt zip, a .cli with a duplicated id, a zip without .cli: each its alert, nothing kept. */
    @Test
    public void badRoundFilesAreRejected() throws Exception {
        // Each case overwrites the zip the stub server serves for round 12.
        File zip = new File(serverDir, "jean/sent/12.zip");
        File duplicated = new File(sources, "dup/12.cli");
        duplicated.getParentFile().mkdirs();
        String cli = TestData.cliText();
        // The first line, newline included, is appended once more, so one id occurs twice. This
        // relies on cliText containing a newline.
        Files.write(duplicated.toPath(), (cli + cli.substring(0, cli.indexOf('\n') + 1)).getBytes(StandardCharsets.UTF_8));
        // Each case holds the served content (raw bytes, or a zip file from TestData.zip), the
        // alert title resource and the expected message.
        Object[][] cases = {
                {new byte[]{1, 2, 3}, R.string.corrupted_archive_title, context.getString(R.string.corrupted_archive_msg)},
                {TestData.zip(new File(sources, "dup.zip"), duplicated, new File(sources, "12.rnt")),
                        R.string.cli_file_error_title, context.getString(R.string.cli_file_error_msg, "12.cli")
                        + context.getString(R.string.cli_file_error_msg_duplicated_id, 1)},
                {TestData.zip(new File(sources, "nocli.zip"), new File(sources, "12.rnt")),
                        R.string.cli_file_missing_title, context.getString(R.string.cli_file_missing_msg, "Tournée Nord")},
        };
        for (Object[] c : cases) {
            Files.write(zip.toPath(), c[0] instanceof File ? Files.readAllBytes(((File) c[0]).toPath()) : (byte[]) c[0]);
            ConnectionActivity activity = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
            pick(waitForAlert(context.getString(R.string.download_round_title, 2), 10), 0);
            AlertDialog alert = waitForAlert(context.getString((Integer) c[1]), 10);
            assertEquals(c[2], shadowOf(alert).getMessage().toString());
            assertArrayEquals(new String[0], localFiles());
            assertTrue(localRoundIds().isEmpty());
            // The alert is dismissed and the activity finished so the next case starts from a
            // clean screen.
            alert.dismiss();
            activity.finish();
        }
    }
}
