package app.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sollafen.rncmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Round;

/**
 * Round settings kept in the default preferences: the round last opened, and the products the
 * driver marked missing for a round.
 */
public final class RoundPrefs {

    private static final String CURRENT_ROUND_ID_KEY = "current_round_id";

    private RoundPrefs() {}

    /**
     * Keeps the id of the round being opened.
     */
    public static void saveCurrentRound(Context context, Round round) {
        // commit writes before returning.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(CURRENT_ROUND_ID_KEY, round.getId())
                .commit();
    }

    /**
     * The products marked missing for the round, stored as "name;name;" by the product screen.
     */
    public static List<String> getMissingProducts(Context context, Round round) {
        // The key is the resource string followed by the id, e.g. it ends in "42" for round 42.
        String missing = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.missing_products_key) + round.getId(), "");
        // Copied into an ArrayList because the Arrays.asList view cannot shrink. split drops
        // trailing empties, so "a;b;" gives a and b, and an empty value gives one "".
        List<String> products = new ArrayList<>(Arrays.asList(missing.split(";")));
        // Removes only the first empty name, which covers the empty value.
        products.remove("");
        return products;
    }
}
