package app.build;

import android.os.Build;

public class AndroidVersion {
  /**
   * @return True if the version of Android running is Lollipop or greater.
   */
  public static boolean isAtLeastLollipop() {
    // API level 21 is Lollipop.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }
}
