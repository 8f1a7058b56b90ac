/*
 * Gets a LocationManager from the service name it is given and passes GPS fixes to a GpsCallback.
 * It also drives the dialogs shown while searching for or losing GPS. startUpdates registers this
 * listener, then reports the cached fix if one exists. Status changes show or dismiss a blocking
 * progress dialog, and a disabled or out-of-service provider swaps it for a non-cancelable alert.
 * The buttons in both dialogs set exitRequested and call onExit, after which new fixes are
 * dropped. stopped is set when GPS is lost and never reset, so the progress dialog cannot come
 * back on this instance.
 */
package tracking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.sollafen.rncmobile.R;

/**
 * Controller class that listens for GPS updates.
 */
public class GpsLocationListener implements LocationListener {
	public interface GpsCallback {
		/**
		 * @param location The last known location.
		 */
		public void onLastKnownLocation(final Location location);
		
		/**
		 * @param location The current location.
		 */
		public void onLocation(final Location location);
		
		/**
		 * The user has decided to leave the module.
		 */
		public void onExit();
	}
	
	private final GpsCallback callback;
	private final LocationManager locationManager;
	private final Context context;
	
	private ProgressDialog progressDialog;
	/**
	 * Set only by showGpsDisabled; once true, showProgress builds no dialog.
	 */
	private boolean stopped;
	/**
	 * Set by either dialog's exit button; it stops onLocationChanged from forwarding, but does not
	 * affect onLastKnownLocation.
	 */
	private boolean exitRequested;
	
	public GpsLocationListener(final Context context, final GpsCallback callback, final String service) {
		this.context = context;
		this.callback = callback;
		stopped = false;
		locationManager = (LocationManager) context.getSystemService(service);
	}
	
	private void dismissProgress() {
		// The field is cleared only when the dialog is still showing. A dialog that exists but is
		// hidden keeps the field set, which also blocks showProgress.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void showGpsDisabled() {
		// Set before the progress dialog is dismissed, so a later status change cannot reopen it
		// over this alert.
		stopped = true;
		dismissProgress();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				exitRequested = true;
				callback.onExit();
			}
		});
		builder.setTitle(R.string.gps_disabled_dlg_tile);
		builder.setMessage(R.string.gps_disabled_exit_dlg_msg);
		builder.show();
	}
	
	private void showProgress(final boolean isFirst) {
		if (!stopped && progressDialog == null) {
			progressDialog = new ProgressDialog(this.context);
			progressDialog.setTitle(context.getString(R.string.search_first_fix));
			// isFirst picks the plain wait message. onStatusChanged passes true, and
			// showSearchDialog passes false to get the warning text.
			progressDialog.setMessage(context.getString(isFirst ? R.string.please_wait : R.string.please_wait_warn_user));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.exit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					exitRequested = true;
					callback.onExit();
				}
			});
			progressDialog.show();
		}
	}
	
	/**
	 * Start listening for location updates.
	 */
	public void startUpdates() {
		// use GPS to determine location
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 3, this);
		// Asked for after registration, so the callback can receive a cached fix before the first
		// live one.
		final Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) {
			callback.onLastKnownLocation(last);
		}
	}
	
	/**
	 * Stop listening for location updates.
	 */
	public void stopUpdates() {
		locationManager.removeUpdates(this);
	}
	
	/**
	 * Hide the progress dialog.
	 */
	public void hideProgress() {
		dismissProgress();
	}
	
	/**
	 * Show the progress dialog.
	 */
	public void showSearchDialog() {
		showProgress(false);
	}

	@Override
	public void onLocationChanged(final Location location) {
		if (!exitRequested) {
			callback.onLocation(location);
		}
	}

	@Override
	public void onProviderDisabled(final String provider) {
		showGpsDisabled();
	}

	@Override
	public void onProviderEnabled(final String provider) {
		// NOOP
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		// Any status other than these three constants does nothing.
		switch (status) {
			case LocationProvider.AVAILABLE:
				dismissProgress();
				break;
			case LocationProvider.OUT_OF_SERVICE:
				showGpsDisabled();
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				showProgress(true);
				break;
		}
	}
}
