package com.sollafen.rncmobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollafen.rncmobile.R;
import com.sollafen.rncmobile.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import model.Round;

/**
 * The products screen of round 12: its listing, the stored missing products and the Start button.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductManagementActivityTest {

    private Context context;
    private ProductManagementActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestData.writeRoundFiles(context.getFilesDir(), 12);
        Intent intent = new Intent(context, ProductManagementActivity.class)
                .putExtra("ROUND_KEY", new Round(12, TestData.ROUND_NAME, "12.cli", "12.rnt"));
        activity = Robolectric.buildActivity(ProductManagementActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.product_list);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Stored under the key string followed by the round id; null while never written.
     */
    private String missing() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.missing_products_key) + 12, null);
    }

    /**
     * The looper is idled first so a start posted to it is recorded; null when no screen was
     * started.
     */
    private String started() {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Counts per product of all the round's clients, all ticked; untick one, confirm: stored missing, round opened. */
    @Test
    public void uncheckedProductIsStoredMissing() {
        assertEquals(TestData.ROUND_NAME, ((TextView) activity.findViewById(R.id.round_name)).getText().toString());
        assertEquals("Bonne tournée", ((TextView) activity.findViewById(R.id.roundMsg)).getText().toString());
        // Two products and five copies in all: 3 for Le Matin and 2 for Le Soir.
        assertEquals("2 PRODUITS (5)", ((TextView) activity.findViewById(R.id.productSummary)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Le Matin (3)", ((TextView) row(0).findViewById(R.id.product_name)).getText().toString());
        assertEquals("Le Soir (2)", ((TextView) row(1).findViewById(R.id.product_name)).getText().toString());
        assertTrue(((android.widget.CheckBox) row(1).findViewById(R.id.product_sel)).isChecked());

        // Each row() call builds a new view, so the tick counts only if it reaches the adapter's
        // state.
        row(1).findViewById(R.id.product_sel).performClick();
        activity.findViewById(R.id.startBtn).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(RoundActivity.class.getName(), started());
        // Missing products are stored as names, each followed by ";".
        assertEquals("Le Soir;", missing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void allTickedStartsWithoutAsking() {
        activity.findViewById(R.id.startBtn).performClick();
        assertEquals(RoundActivity.class.getName(), started());
        // With everything ticked, no confirmation is asked and nothing is stored.
        assertEquals(null, missing());
    }

    @Test
    public void cancelledOrEmptySelectionDoesNotStart() {
        row(0).findViewById(R.id.product_sel).performClick();
        activity.findViewById(R.id.startBtn).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel leaves the screen open and stores nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(null, started());
        assertEquals(null, missing());

        // Unticking the other product too leaves none ticked, which disables Start.
        row(1).findViewById(R.id.product_sel).performClick();
        assertFalse(activity.findViewById(R.id.startBtn).isEnabled());
    }
}
