package app.util;

import android.widget.ListView;

/**
 * Moves a list to a row.
 */
public final class ListScroller {

    private ListScroller() {}

    /**
     * Scrolls the list so the row at that position is the first one shown.
     */
    public static void scrollToPosition(ListView listView, int position) {
        // In touch mode this scrolls to the row without highlighting it.
        listView.setSelection(position);
    }
}
