/*
 * Checks whether external storage is mounted. If it is not, it shows a non-cancelable alert whose
 * OK button calls SdCardListener.onNoSdCard. The result is returned at once, before the user
 * answers, so the caller sees false right away and the listener fires later.
 */
package tracking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.sollafen.rncmobile.R;

public class SdCardChecker {
	public interface SdCardListener {
		public void onNoSdCard();
	}
	
	private final Context context;
	private final SdCardListener listener;
	
	public SdCardChecker(final Context context, final SdCardListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Check for external storage.
	 * @return true if external storage can be used, false if not
	 */
	public boolean checkSdCard() {
		// Only MEDIA_MOUNTED counts; a read-only mount or any other state gives false.
		final boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (!mounted) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					listener.onNoSdCard();
				}
			});
			builder.setTitle(R.string.checker_title_no_sd);
			builder.setMessage(R.string.checker_msg_no_sd);
			builder.show();
		}
		
		return mounted;
	}
}
