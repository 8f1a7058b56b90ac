package task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.TestData;
import com.sollafen.rncmobile.activity.PlayingRound;
import com.sollafen.rncmobile.service.UploadReportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.w3c.dom.Element;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/** Finishing a round: the exit dialog, RoundUploadTask and PlayReportManager's report. */
@RunWith(RobolectricTestRunner.class)
public class RoundUploadTaskTest {

    private static File report(PlayingRound round) {
        // The report is written under the files directory as UPLOAD/<round id>.crl.
        return new File(round.activity.getFilesDir(), "UPLOAD/" + TestData.ROUND_ID + ".crl");
    }

    /** Serves, from the distribution list, the open client of that name (its whole group). */
    private static void serve(PlayingRound round, String name) {
        ListView list = round.activity.findViewById(R.id.distribution_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.client_name)).getText().toString().equals(name)) {
                // Tapping the delivery status serves the whole group of that client.
                row.findViewById(R.id.deliveryStatus).performClick();
                return;
            }
        }
        // No open row bears that name.
        fail(name);
    }

    private static void confirmExit(PlayingRound round) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(round.activity.getString(R.string.exiting_play_round_dlg_tile), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing comes only after the upload task, run off the main thread, is done.
        PlayingRound.await(() -> round.activity.isFinishing());
    }

    @Test
    public void exitWritesTheReportStartsTheUploadAndCloses() throws Exception {
        PlayingRound round = PlayingRound.start();
        round.click(R.id.distribution_list_button);
        serve(round, "DUPONT Marie");
        // Two moves after the start fix; each fix is recorded as a location.
        round.fix(TestData.node(1, 0));
        round.fix(TestData.node(2, 0));
        round.activity.onBackPressed();
        confirmExit(round);

        Element crl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(report(round)).getDocumentElement();
        Element played = (Element) crl.getElementsByTagName("round").item(0);
        assertEquals("12", played.getAttribute("id"));
        // node(0,0) -> node(1,0) -> node(2,0): about 445 m.
        assertEquals(445, Float.parseFloat(played.getAttribute("distance")), 5);
        // The opening time is set, and does not come after the closing time.
        long opening = Long.parseLong(played.getAttribute("opening_time"));
        assertTrue(opening > 0 && opening <= Long.parseLong(played.getAttribute("closing_time")));
        assertEquals(2, crl.getElementsByTagName("client").getLength());
        // The first client in the report is marked served.
        assertEquals("1", ((Element) crl.getElementsByTagName("client").item(0)).getElementsByTagName("served").item(0).getTextContent());
        // One location per fix: the start fix and the two moves.
        assertEquals(3, crl.getElementsByTagName("location").getLength());
        // Not complete: the scans are kept to resume the round.
        assertEquals(2, round.scans().size());
        // The upload service is started once the report is written.
        Intent upload = shadowOf(round.activity).getNextStartedService();
        assertEquals(UploadReportService.class.getName(), upload.getComponent().getClassName());
    }

    @Test
    public void aCompleteRoundClearsItsTracking() throws Exception {
        PlayingRound round = PlayingRound.start();
        round.click(R.id.distribution_list_button);
        ListView list = round.activity.findViewById(R.id.distribution_listview);
        // Row 2's status opens a menu instead of serving; its first item is picked.
        list.getAdapter().getView(2, null, list).findViewById(R.id.deliveryStatus).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        serve(round, "DUPONT Marie");
        serve(round, "BERNARD Luc");
        serve(round, "PETIT Anne");
        // All scans are kept while the round is played.
        assertEquals(5, round.scans().size());
        // Past the last group, the exit dialog opens by itself.
        confirmExit(round);

        assertTrue(report(round).exists());
        // A complete round removes its scans.
        assertEquals(0, round.scans().size());
    }

    @Test
    public void withoutAnyGpsFixTheRoundIsNotReported() throws Exception {
        PlayingRound round = PlayingRound.open();
        // The first-fix search dialog's exit button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PlayingRound.await(() -> round.activity.isFinishing());
        // With no GPS fix, no report file is written.
        assertFalse(report(round).exists());
    }
}
