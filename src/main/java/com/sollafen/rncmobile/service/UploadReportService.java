package com.sollafen.rncmobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.task.FileUploadTask;

/**
 * Sends the reports waiting in the UPLOAD folder (FileUploadTask) and stops once they are sent.
 */
public class UploadReportService extends Service {

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		new FileUploadTask(this) {
			@Override
			protected void onPostExecute(final Void result) {
				// stopSelf(startId) stops the service only if no later start came in while this
				// upload ran.
				stopSelf(startId);
			}
		}.execute();
		// The service is not restarted if its process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}
}
