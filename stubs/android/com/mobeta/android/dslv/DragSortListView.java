/*
 * Stand-in for DragSortListView of the com.mobeta drag-sort list library, which no package
 * registry serves (see the class comment).
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Stand-in for DragSortListView of the com.mobeta drag-sort list library (not served by any package
 * registry). A plain ListView: a touch put down on one row, moved and lifted over another row calls
 * {@link DropListener#drop(int, int)} with the two row positions; while such a drag is near the top
 * or bottom edge, the list scrolls at the speed the {@link DragScrollProfile} gives.
 */
public class DragSortListView extends ListView {

    /**
     * Part of the height, at the top and at the bottom, where a drag scrolls the list.
     */
    private static final float SCROLL_REGION = 0.25f;

    private DropListener dropListener;
    private DragScrollProfile dragScrollProfile;
    private int dragFrom = INVALID_POSITION;
    private boolean dragging;
    private long lastMoveTime;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setDragScrollProfile(DragScrollProfile profile) {
        this.dragScrollProfile = profile;
    }

    /**
     * The row under the finger is taken here too, since a touch on a row's button reaches
     * onTouchEvent only from its first move on.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the first row starts the drag; the list's own handling of the touch
                // (click, long press, scroll) is cancelled.
                if (!dragging && dragFrom != INVALID_POSITION && position != dragFrom) {
                    dragging = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    scrollNearEdge(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // A drop between rows or outside the list is ignored.
                    if (position != INVALID_POSITION && dropListener != null) {
                        dropListener.drop(dragFrom, position);
                    }
                    dragFrom = INVALID_POSITION;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                dragFrom = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        dragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
        dragging = false;
        lastMoveTime = ev.getEventTime();
    }

    /**
     * w goes from 0 at the inner border of the scroll region to 1 at the list's edge; the profile
     * gives pixels per millisecond.
     */
    private void scrollNearEdge(MotionEvent ev) {
        long now = ev.getEventTime();
        if (dragScrollProfile != null && getHeight() > 0) {
            float region = getHeight() * SCROLL_REGION;
            float y = ev.getY();
            int direction = 0;
            float w = 0;
            if (y < region) {
                direction = -1;
                w = (region - y) / region;
            } else if (y > getHeight() - region) {
                direction = 1;
                w = (y - (getHeight() - region)) / region;
            }
            if (direction != 0) {
                long t = now - lastMoveTime;
                scrollListBy((int) (direction * dragScrollProfile.getSpeed(Math.min(w, 1f), t) * t));
            }
        }
        lastMoveTime = now;
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface DragScrollProfile {
        float getSpeed(float w, long t);
    }
}
