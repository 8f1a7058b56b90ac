package com.sollafen.rncmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollafen.rncmobile.R;

import app.util.AppVersion;

/**
 * Tells the user what is new in this version; LoginActivity opens it once after an update.
 */
public class NewVersionInstalledActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.whats_new_title);
		// The message takes the installed version as its format argument.
		setContentView(R.layout.new_version_activity);
		((TextView)findViewById(R.id.whats_new_text)).setText(getString(R.string.whats_new_msg, AppVersion.getVersion(this)));

		// OK only closes this screen; nothing is stored here.
		findViewById(R.id.whats_new_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
