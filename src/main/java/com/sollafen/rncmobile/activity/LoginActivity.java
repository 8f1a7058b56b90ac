/*
 * Runs the login screen: on creation it fills the form from stored credentials, binds the two
 * server radio buttons to one preference, may open the what's-new screen, and asks for any
 * required permission not yet granted. The login button first blocks a first connection made
 * offline, syncs data after an app update, then compares the typed credentials with the stored
 * ones. When both stored values are non-empty and either differs, a dialog asks for confirmation.
 * saveAndContinue then wipes local files if the credentials changed, stores the new ones, and
 * opens ConnectionActivity when online or RoundSelectorActivity when offline. missingPermissions
 * links the permission request to its result, and leftover denials disable the login button.
 */
package com.sollafen.rncmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import runtime.RuntimePermissions;

import app.util.AlertHelper;
import app.util.AppVersion;
import app.util.NetworkChecker;
import app.util.PathUtils;
import app.util.WarningDialogs;

import app.compat.PermissionHelper;

import tracking.CredentialStore;
import tracking.DataSyncer;
import tracking.RoundManager;
import tracking.TrackingController;

import com.sollafen.rncmobile.R;

import model.Round;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements TextWatcher {

	/**
	 * On API 23 and later, each of these that is not yet granted is requested at runtime.
	 */
	private static final String[] requiredPermissions = new String[] {
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		android.Manifest.permission.READ_EXTERNAL_STORAGE,
		android.Manifest.permission.INTERNET,
		android.Manifest.permission.ACCESS_NETWORK_STATE,
		android.Manifest.permission.BLUETOOTH,
		android.Manifest.permission.BLUETOOTH_ADMIN,
	};

	private EditText loginEdit, passwordEdit;
	private Button loginButton;
	/**
	 * Filled by requestMissingPermissions and pruned in onRequestPermissionsResult as grants
	 * arrive.
	 */
	private List<String> missingPermissions = new ArrayList<>();
	
	private void requestMissingPermissions() {
		for (String permission : requiredPermissions) if (PermissionHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED) missingPermissions.add(permission);
		// Request code 12345 is the one onRequestPermissionsResult matches before pruning the
		// list.
		if (!missingPermissions.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) RuntimePermissions.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 12345);
	}

	/**
	 * Stops scanning first, then deletes each regular file directly in the files directory but not
	 * subdirectories, then recreates an empty file named desc.
	 */
	private void resetLocalData() {
		new TrackingController(this).stopScanning();
		File[] files = getFilesDir().listFiles();
		if (files != null) for (File file : files) if (file.isFile()) file.delete();
		File cacheFile = new File(getFilesDir(), "desc");
		try {
			cacheFile.createNewFile();
		} catch (IOException e) {
			// A failure to create the file is only logged, and the reset still counts as done.
			Log.e("LoginActivity", e.getMessage(), e);
		}
	}

	/**
	 * Checks which rounds must be unloaded from the device.
	 * Any round whose file has been on the device for more than five days is marked for removal.
	 */
	private void removeStaleRounds() {
		RoundManager roundManager = new RoundManager(this);
		List<Round> roundsToRemove = new ArrayList<>();

		for (Round round : roundManager.getRounds()) {
			// A round's age is its file's last-modified time, and a missing file gives 0, so its
			// round counts as stale.
			File roundFile = new File(getFilesDir(), round.getFileName());

			// Example: a file modified six days ago gives 518400 seconds, which is over the limit,
			// so the round is removed; exactly five days is not.
			long diffInMillis = System.currentTimeMillis() - roundFile.lastModified();
			// five days, in seconds
			if (diffInMillis / 1000 > 432000L) {
				roundsToRemove.add(round);
			}
		}

		if (roundsToRemove.size() > 0) {
			// One controller clears every stale round and is flushed once after the loop.
			TrackingController trackingController = new TrackingController(this);

			for (Round round : roundsToRemove) {
				trackingController.clearRound(round.getId());
				roundManager.removeRound(round);
			}

			trackingController.flush();
		}
	}

	private void initLoginForm() {
		final CredentialStore store = new CredentialStore(this);

		loginEdit = findViewById(R.id.login_edit);
		loginEdit.setText(store.getLogin());
		loginEdit.addTextChangedListener(this);

		passwordEdit = findViewById(R.id.pwd_edit);
		passwordEdit.setText(store.getPassword());

		loginButton = findViewById(R.id.login_btn);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);

				// With no licence flag stored yet and no network, only the alert is shown and
				// nothing else runs.
				if (!pref.getBoolean(getString(R.string.pref_license_granted_key), false) && !NetworkChecker.isConnected(LoginActivity.this)) {
					AlertHelper.showAlert(LoginActivity.this, R.string.no_network_title, R.string.network_first_connection_msg);
				}
				else {
					if (AppVersion.isUpdated(LoginActivity.this)) {
						DataSyncer syncer = new DataSyncer(LoginActivity.this);
						syncer.sync();
						// The version is saved after the sync so the next login does not sync
						// again.
						AppVersion.saveCurrentVersion(LoginActivity.this);
					}

					// Don't show the dialog if last credentials used for connection on the device are empty
					boolean credentialsChanged = (!loginEdit.getText().toString().equals(store.getLogin())
							|| !passwordEdit.getText().toString().equals(store.getPassword()))
							&& store.getLogin().length() > 0 && store.getPassword().length() > 0;

					// Example: stored "a"/"b" and typed "a"/"c" opens the dialog; an empty stored
					// login goes straight to saving with no reset.
					if (credentialsChanged) {
						showCredentialsChangedDialog(store, credentialsChanged);
					}
					else {
						// In this branch credentialsChanged is false, so no local data is wiped.
						saveAndContinue(store, credentialsChanged);
					}
				}
			}
		});
	}

	private void setupServerChoice() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to the primary server when the key has never been written.
		boolean usePrimaryServer = prefs.getBoolean(getString(R.string.pref_is_main_server_key), true);

		RadioButton mainServBtn = findViewById(R.id.main_server);
		RadioButton bkpServerBtn = findViewById(R.id.secondary_server);

		mainServBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				prefs.edit().putBoolean(getString(R.string.pref_is_main_server_key), isChecked).commit();
			}
		});

		bkpServerBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Writes the opposite of the backup button's state, so both listeners agree on the
				// same key whichever button is checked.
				prefs.edit().putBoolean(getString(R.string.pref_is_main_server_key), !isChecked).commit();
			}
		});

		// The listeners are already attached, so these calls also write the stored choice back.
		mainServBtn.setChecked(usePrimaryServer);
		bkpServerBtn.setChecked(!usePrimaryServer);

		if (!usePrimaryServer) {
			// The warning appears on each start while the backup server is the stored choice.
			WarningDialogs.showWarning(R.string.warning_msg_secondary_server, getLayoutInflater(), this, Gravity.CENTER);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String input = loginEdit.getText().toString();

		// A login with a space, or one PathUtils rejects, disables the button and shows the hint;
		// a valid one clears the error.
		boolean error = input.contains(" ") || !PathUtils.isValid(input);
		loginButton.setEnabled(!error);
		loginEdit.setError(error ? getString(R.string.text_error_hint) : null);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	/**
	 * Yes continues with the changed credentials, which wipes local data; No puts the stored login
	 * and password back into the fields.
	 */
	protected void showCredentialsChangedDialog(final CredentialStore store, final boolean credentialsChanged) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveAndContinue(store, credentialsChanged);
			}
		});

		b.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loginEdit.setText(store.getLogin());
				passwordEdit.setText(store.getPassword());
			}
		});

		b.setTitle(R.string.credentials_changed_dlg_title);
		b.setMessage(R.string.credentials_changed_dlg_msg);
		b.show();
	}

	protected void saveAndContinue(CredentialStore store, boolean credentialsChanged) {
		// Erase previous user data before saving the latest credentials
		if (credentialsChanged) {
			// The wipe runs before the save, so the new credentials are stored after the files are
			// deleted.
			resetLocalData();
		}

		store.save(loginEdit.getText().toString(), passwordEdit.getText().toString());

		if (NetworkChecker.isConnected(this)) {
			// Removes stale rounds only if the credentials have not changed
			if (!credentialsChanged) removeStaleRounds();

			startActivity(new Intent(this, ConnectionActivity.class));
		}
		else {
			// Offline, stale rounds are kept and round selection opens instead of the connection
			// screen.
			startActivity(new Intent(this, RoundSelectorActivity.class));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().hide();
		// The layout must be set before initLoginForm and setupServerChoice look up their views.
		setContentView(R.layout.login_screen);

		initLoginForm();
		setupServerChoice();

		// Tell the user what's new with this version
		if (AppVersion.shouldShowWhatsNew(this)) startActivity(new Intent(this, NewVersionInstalledActivity.class));

		requestMissingPermissions();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 12345) {
			// Removes each granted permission from the list by its index in the parallel arrays.
			for (int i = grantResults.length - 1; i >= 0; --i) if (grantResults[i] == PackageManager.PERMISSION_GRANTED) missingPermissions.remove(permissions[i]);
		}
		// Checked for any request code: any permission still missing shows a toast and disables
		// login.
		if (!missingPermissions.isEmpty()) {
			Toast.makeText(getApplicationContext(), R.string.toast_need_to_grant_permission, Toast.LENGTH_SHORT).show();
			loginButton.setEnabled(false);
		}
	}
}
