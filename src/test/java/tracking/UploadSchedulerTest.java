package tracking;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.TestData;
import com.sollafen.rncmobile.activity.RoundActivity;
import com.sollafen.rncmobile.service.UploadReportService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import model.Client;
import model.DeliveryState;
import model.Round;
import model.RoundGroup;
import stub.server.CompanyServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Live monitoring reports (.mon) and their upload. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "tracking") // UploadScheduler's clock follows the looper's
public class UploadSchedulerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File upload = new File(context.getFilesDir(), "UPLOAD");
    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh temporary data folder. Port 0 lets the server pick a free port,
        // which getBaseUrl then reports.
        server = new CompanyServer(Files.createTempDirectory("rnc-server").toFile(), 0);
        server.start();
        server.addUser("jean", "secret");
        // The app finds the server through this preference. commit writes it synchronously, so it
        // is in place before anything reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_main_server_url_key), server.getBaseUrl()).commit();
        // These credentials match the user added above. refusedUploadKeepsFile overwrites them
        // with a wrong password.
        new CredentialStore(context).save("jean", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void gpsFixesInRoundWriteMonReportThatServiceUploads() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_key_realtime_monitoring), "5").commit();
        TestData.installMap(context);
        TestData.writeRoundFiles(context.getFilesDir(), TestData.ROUND_ID);
        Round round = new Round(TestData.ROUND_ID, TestData.ROUND_NAME, "12.cli", "12.rnt");
        Robolectric.buildActivity(RoundActivity.class,
                new Intent(context, RoundActivity.class).putExtra("ROUND_KEY", round)).setup();

        // The report is named after the round id, 12, and sits in the UPLOAD folder.
        File mon = new File(upload, "12.mon");
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Each pass moves the looper clock 61 s and sends a fresh fix, until the report appears.
        // The 200 passes bound the wait.
        for (int i = 0; i < 200 && !mon.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            Location fix = TestData.node(0, 0);
            fix.setLatitude(fix.getLatitude() + i * 0.0001); // fixes closer than 3 m are not delivered
            shadowOf(locations).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        String report = new String(Files.readAllBytes(mon.toPath()), "UTF-8");
        // Every client id from 1 to 5 must appear in the report.
        for (int id = 1; id <= 5; id++)
            assertTrue(report, report.contains("<client id=\"" + id + "\""));

        // Robolectric only records a started service without running it, so the service is built
        // and started by hand below.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadReportService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UploadReportService.class, service).create().startCommand(0, 1);
        // A successful upload deletes the .mon. The loop polls for up to 5 s, idling the looper so
        // queued work runs.
        for (int i = 0; i < 100 && mon.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(mon.exists());
        // The report reaches the server zipped, as 12_mon.zip.
        assertEquals("12_mon.zip", server.getUploadedFiles("jean")[0].getName());
    }

    /** Served clients are left out; offline the report is still written but no upload starts; 0 is off. */
    @Test
    public void reportHoldsRemainingClientsAndUploadWaitsForNetwork() throws Exception {
        // "served" is marked delivered and must be left out. "open" is reached through a group,
        // "loose" directly through the round's client list.
        Client served = new Client(1), open = new Client(2), loose = new Client(3);
        served.setDeliveryStatus(new DeliveryState(true));
        Round round = new Round(7, "R");
        round.getGroups().add(new RoundGroup(new ArrayList<>(Arrays.asList(served, open)), new ArrayList<>()));
        round.getClients().add(loose);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // An interval of 0 switches reporting off, whatever time has passed.
        UploadScheduler off = new UploadScheduler(context, 0);
        off.setRound(round);
        UploadScheduler scheduler = new UploadScheduler(context, 60);
        scheduler.setRound(round);
        scheduler.maybeUpload(TestData.node(0, 0));
        assertFalse(new File(upload, "7.mon").exists()); // not before the interval
        // 61 s is past the 60 s interval. This works only because UploadScheduler reads the looper
        // clock (see @Config).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        off.maybeUpload(TestData.node(0, 0));
        assertFalse(new File(upload, "7.mon").exists());
        scheduler.maybeUpload(TestData.node(0, 0));

        String report = new String(Files.readAllBytes(new File(upload, "7.mon").toPath()), "UTF-8");
        assertFalse(report.contains("<client id=\"1\""));
        assertTrue(report.contains("<client id=\"2\"") && report.contains("<client id=\"3\""));
        // Offline, the report is written but no upload service is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** A refused upload keeps the file for the next run and removes the zip. */
    @Test
    public void refusedUploadKeepsFile() throws Exception {
        // With the wrong password, the server answers the upload with 401.
        new CredentialStore(context).save("jean", "wrong");
        upload.mkdirs();
        File report = new File(upload, "12.crl");
        Files.write(report.toPath(), "<crl/>".getBytes());
        // get() blocks until the task has finished, so the folder can be checked right after.
        new app.task.FileUploadTask(context).execute().get();
        // Only the report remains: its zip was removed and nothing else was left behind.
        assertArrayEquals(new String[]{"12.crl"}, upload.list());
        assertEquals(0, server.getUploadedFiles("jean").length);
    }
}
