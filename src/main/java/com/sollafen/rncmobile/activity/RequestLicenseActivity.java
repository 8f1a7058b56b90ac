/*
 * Collects a company name, device name and email for a license request, and keeps the send menu
 * item enabled only while those fields pass validation. Each text field reports edits to this
 * activity, and validateInput reruns on every edit and on each menu preparation. Choosing send
 * starts a LicenseRequestTask with the current field values. The task answers through
 * onLicenseResult or onLicenseCancelled, and both drop the task reference and close the screen.
 * Pausing the screen cancels a running request.
 */
package com.sollafen.rncmobile.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.sollafen.rncmobile.R;

import app.task.LicenseRequestTask;
import app.util.AlertHelper;
import app.util.PathUtils;

public class RequestLicenseActivity extends Activity implements LicenseRequestTask.LicenseRequestListener, TextWatcher,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Null until onCreateOptionsMenu runs, which is why validateInput checks it before enabling or
     * disabling it.
     */
    private MenuItem sendMenuItem;
    private EditText companyNameView;
    private EditText deviceNameView;
    private EditText userEmailView;
    /**
     * Holds the request only while it is in flight; it is cleared on a result, on cancellation or
     * on pause.
     */
    private LicenseRequestTask licenseTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_license_screen);
        companyNameView = findViewById(R.id.companyName);
        deviceNameView = findViewById(R.id.deviceName);
        userEmailView = findViewById(R.id.user_email);
        companyNameView.addTextChangedListener(this);
        deviceNameView.addTextChangedListener(this);
        userEmailView.addTextChangedListener(this);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.request_license_menu, menu);
        // Kept so validateInput can enable or disable sending as the fields change.
        sendMenuItem = menu.findItem(R.id.send_menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.send_menu:
                // The fields are read at send time, and send can only be chosen while
                // validateInput has left the item enabled.
                licenseTask = new LicenseRequestTask(this, companyNameView.getText().toString(), deviceNameView
                        .getText().toString(), userEmailView.getText().toString(), this);
                licenseTask.execute();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a running request when the screen pauses and forgets it, so a later send builds
        // a new task.
        if (licenseTask != null) {
            licenseTask.cancel(true);
            licenseTask = null;
        }
    }

    @Override
    public void onLicenseResult(boolean wasCanceled, int error) {
        // The confirmation toast appears only when wasCanceled is true and error is 200; every
        // other combination goes to AlertHelper.showError with the error code, and the screen
        // closes either way.
        if (wasCanceled && error == 200) {
            Toast.makeText(this, R.string.request_license_sent, Toast.LENGTH_LONG).show();
        } else {
            AlertHelper.showError(this, error, null);
        }
        licenseTask = null;
        finish();
    }

    @Override
    public void onLicenseCancelled() {
        licenseTask = null;
        finish();
    }

    /**
     * Send is enabled only if the device name has at least 2 characters, the company name is not
     * empty, and the email is longer than one character, contains '@' and passes the isAtSign test
     * below.
     */
    private void validateInput() {
        String companyName = companyNameView.getText().toString();
        String deviceName = deviceNameView.getText().toString();
        boolean validInput = true;
        if (deviceName.length() < 2 || companyName.length() <= 0) {
            validInput = false;
        }
        String userEmail = userEmailView.getText().toString();
        boolean isAtSign = false;

        if (userEmail.contains(" ") || !PathUtils.isValidEmail(userEmail)) {
            isAtSign = true;
        }

        if (userEmail.length() <= 1 || userEmail.indexOf("@") == -1 || isAtSign) {
            validInput = false;
        }

        // The error hint shows only for the isAtSign case, so a one-character email disables send
        // without showing the hint.
        userEmailView.setError(isAtSign ? getString(R.string.text_error_hint) : null);

        if (sendMenuItem != null) {
            sendMenuItem.setEnabled(validInput);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing here
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        validateInput();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checkbox change revalidates the same way a text edit does.
        validateInput();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Validating here puts the send item in the right state each time the menu is prepared;
        // returning true keeps the menu shown.
        validateInput();
        return true;
    }
}
