package app.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

// Context.getDrawable(int) is only available from API 21 on
class DrawableHelperApi21 {
    /**
     * Call only after checking SDK_INT is 21 or above, as PermissionHelper.getDrawable does.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
