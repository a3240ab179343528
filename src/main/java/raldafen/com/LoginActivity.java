/*
 * Collects a user name and password on a landscape login screen, checks them locally, optionally
 * stores them, and sends a login request carrying device identifiers through a background task. A
 * tap on the sign-in button, or an auto-login extra on the starting intent, runs validateInput,
 * then saveCredentials, then login, which shows a progress dialog before starting LoginTask. The
 * result arrives later as an intent handled by handleIntent, which hides the dialog and then
 * reports a failure by code, offers SMS activation for an inactive account, or moves on to avatar
 * choice or the main screen. onCreate must run first because it finds the views and computes the
 * device identifiers that login sends.
 */
package raldafen.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.data.Progress;
import raldafen.com.core.GameContext;
import raldafen.com.common.Defaults;
import raldafen.com.util.Limits;
import raldafen.com.util.UserPrefs;
import raldafen.com.ui.AlertHelper;
import raldafen.com.ui.FontManager;
import raldafen.com.ui.ToastHelper;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    static Defaults helper = new Defaults();
    /**
     * Holds the request most recently built by login; each login call replaces it.
     */
    Progress loginRequest;
    private Button registerButton;
    private Button loginButton;
    private EditText passwordField;
    private TextView forgotPasswordView;
    private LoginTask loginTask;
    private CheckBox savePasswordBox;
    private EditText usernameField;

    private UUID deviceId;
    /**
     * Set by every failing branch of validateInput and read by onClick for the toast; a successful
     * validation leaves the previous text in place.
     */
    private String errorMessage = "";
    /**
     * Stays an empty string when the telephony lookup in onCreate throws.
     */
    private String imei = "";
    private String softwareVersion = "";

    /**
     * Mirrors the checkbox: either stores the typed name, password and remember flag, or clears
     * all three so the prefill in onCreate shows nothing next time. Exceptions are swallowed, so a
     * failed write never blocks the login that follows.
     */
    private void saveCredentials() {
        try {
            if (savePasswordBox.isChecked()) {
                UserPrefs.getInstance().saveUsername("" + usernameField.getText());
                UserPrefs.getInstance().savePassword("" + passwordField.getText());
                UserPrefs.getInstance().saveRememberMe(true);
            } else {
                UserPrefs.getInstance().saveUsername("");
                UserPrefs.getInstance().savePassword("");
                UserPrefs.getInstance().saveRememberMe(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks an update check as pending in the shared game context, then packs the trimmed user
     * name, the password as typed (untrimmed), and the identifiers from onCreate into one Progress
     * passed to LoginTask.
     */
    private void login() {
        GameContext.updateCheckPending = true;
        loginRequest = new Progress(usernameField.getText().toString().trim());
        loginRequest.setPassword("" + passwordField.getText());
        loginRequest.setDeviceToken(imei);
        loginRequest.setDeviceId(deviceId.toString());
        loginRequest.setSoftwareVersion(softwareVersion);
        loginRequest.setOs("Android");
        // The dialog is shown before the task starts; handleIntent hides it in its finally block.
        showProgressDialog();
        loginTask = new LoginTask(this, this);
        loginTask.execute(new Progress[]{loginRequest});
    }

    /**
     * Checks in a fixed order (blank name, blank password, name length, name characters, password
     * length) and stops at the first failure, which sets errorMessage and focus and returns false.
     * If Limits.usernameMin were 4, the name "ab1" would fail the first length check and the
     * message would be formatted with 4.
     */
    private boolean validateInput() {
        boolean valid = false;
        if (usernameField.getText() != null && !usernameField.getText().toString().trim().equals("")) {
            if (passwordField.getText() != null && !passwordField.getText().toString().trim().equals("")) {
                String username = usernameField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                if (username.length() < Limits.usernameMin) {
                    // The limit is the only format argument, so the same string resource serves
                    // both the user name and password minimum.
                    errorMessage = MessageFormat.format(getString(R.string.errMinUserPass), new Object[]{Integer.valueOf(Limits.usernameMin)});
                    usernameField.requestFocus();
                } else if (username.length() > Limits.usernameMax) {
                    errorMessage = MessageFormat.format(getString(R.string.errMaxUserPass), new Object[]{Integer.valueOf(Limits.usernameMax)});
                    usernameField.requestFocus();
                } else {
                    // The user name may only contain ASCII letters and digits
                    boolean validChars = true;
                    // The loop condition includes validChars, so scanning stops at the first bad
                    // character: for "ab_c" it ends at index 2 with validChars false.
                    for (int i = 0; i < username.length() && validChars; i++) {
                        validChars = username.charAt(i) >= 'A' && username.charAt(i) <= 'Z' || username.charAt(i) >= 'a' && username.charAt(i) <= 'z'
                                || username.charAt(i) >= '0' && username.charAt(i) <= '9';
                    }
                    if (!validChars) {
                        errorMessage = getString(R.string.errUserInvalid);
                        // Focus passes through the password field and lands on the user name
                        // field.
                        passwordField.requestFocus();
                        usernameField.requestFocus();
                    } else if (password.length() < Limits.passwordMin) {
                        errorMessage = MessageFormat.format(getString(R.string.errMinUserPass), new Object[]{Integer.valueOf(Limits.passwordMin)});
                        passwordField.requestFocus();
                    } else if (password.length() > Limits.passwordMax) {
                        errorMessage = MessageFormat.format(getString(R.string.errMaxUserPass), new Object[]{Integer.valueOf(Limits.passwordMax)});
                        passwordField.requestFocus();
                    } else {
                        valid = true;
                    }
                }
            } else {
                errorMessage = getString(R.string.errblankUserPass);
                passwordField.requestFocus();
            }
        } else {
            errorMessage = getString(R.string.errblankUserPass);
            usernameField.requestFocus();
        }
        return valid;
    }

    @Override
    protected final String getReceiverActions() {
        // handleIntent compares the incoming action with this same literal, so both must stay
        // equal.
        return "2130903070";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The empty body replaces the default behaviour, so the back key does not close the login
     * screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        // Clicks from the forgot-password view also reach this method but match neither id.
        if (view.getId() == R.id.btnsign) {
            if (validateInput()) {
                saveCredentials();
                login();
                return;
            }
            // Reached only when validation fails, since the success path returns first; the toast
            // lasts 5000 ms.
            ToastHelper.getInstance().showToast(this, 5000L, errorMessage);
        } else if (view.getId() == R.id.btnregister) {
            startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
            // Finishing removes the login screen from the back stack while registration is open.
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.login);
        usernameField = (EditText) findViewById(R.id.edt_name);
        passwordField = (EditText) findViewById(R.id.edt_pass);
        loginButton = (Button) findViewById(R.id.btnsign);
        loginButton.setOnClickListener(this);
        registerButton = (Button) findViewById(R.id.btnregister);
        registerButton.setOnClickListener(this);
        forgotPasswordView = (TextView) findViewById(R.id.txtforget_pass);
        savePasswordBox = (CheckBox) findViewById(R.id.cbxSavePass);
        forgotPasswordView.setOnClickListener(this);
        try {
            FontManager.getInstance().applyToButtons(FontManager.azukiFontPath, loginButton, registerButton);
            FontManager.getInstance().applyToCheckBoxes(FontManager.banhMiFontPath, savePasswordBox);
            FontManager.getInstance().applyToEditTexts(FontManager.azukiFontPath, usernameField);
            float f = getResources().getDisplayMetrics().density;
            // Converts 10 dp to pixels, rounded to nearest, and adds it to the existing left
            // padding: at density 1.5 that is 15.5, cast to 15 px.
            savePasswordBox.setPadding(((int) ((f * 10.0f) + 0.5f)) + savePasswordBox.getPaddingLeft(), savePasswordBox.getPaddingTop(), savePasswordBox.getPaddingRight(), savePasswordBox.getPaddingBottom());
        } catch (Exception e) {
            Log.i("loi", "" + e);
        }


        // Stays null if the lookup throws, which sends the code below to the IMEI branch.
        String androidId = null;

        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

            androidId = Settings.Secure.getString(
                    getContentResolver(), Settings.Secure.ANDROID_ID);

            imei = "" + mTelephonyMgr.getDeviceId();
            softwareVersion = mTelephonyMgr.getDeviceSoftwareVersion();
        } catch (Exception e) {
            Log.i("loi", "" + e);
        }
        try {
            // A name-based UUID is derived from the Android ID unless that ID is null or equals
            // the listed constant, in which case the IMEI text is hashed instead; the same input
            // yields the same UUID on every launch.
            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } else {
                deviceId = imei != null ? UUID.nameUUIDFromBytes(imei.getBytes("utf8")) : UUID.randomUUID();
            }
        } catch (Exception e) {
            Log.i("loi", "" + e);
        }
        try {
            // Prefills from stored preferences; onStart runs after onCreate and may overwrite
            // these fields with values from the intent.
            usernameField.setText(UserPrefs.getInstance().getUsername());
            passwordField.setText(UserPrefs.getInstance().getPassword());
            savePasswordBox.setChecked(UserPrefs.getInstance().isRememberMe());
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so the auto-login extra is reset on
        // the intent to stop a later onStart from logging in again.
        Intent intent = getIntent();
        if (intent != null) {
            String username = intent.getStringExtra(RegisterActivity.userNameExtra);
            String password = intent.getStringExtra(RegisterActivity.passwordExtra);
            // Both extras must be present; neither one fills the fields alone.
            if (!(username == null || password == null)) {
                usernameField.setText(username);
                passwordField.setText(password);
                if (intent.getBooleanExtra(RegisterActivity.autoLoginExtra, false)) {
                    intent.putExtra(RegisterActivity.autoLoginExtra, false);
                    if (validateInput()) {
                        saveCredentials();
                        login();
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public final void handleIntent(Intent intent) {
        try {
            int cost = 0;
            if (intent.getAction().equals("2130903070")) {
                String string = intent.getStringExtra("EXTENDED_STATUS_LOG");
                JSONObject jSONObject = new JSONObject(string);
                // An activation result is only reported by toast; no login outcome is processed.
                if (jSONObject.getString("operation").equals("activeAccount")) {
                    ToastHelper.getInstance().showToast(this, 3000L, getString(R.string.account_active_success));
                    return;
                }

                if (!jSONObject.getBoolean("success")) {
                    String str = null;
                    // Code -1 means wrong credentials, -2 an inactive account, and -3 an account
                    // already in use; any other code gets a generic failure text.
                    switch (jSONObject.getInt("code")) {
                        case -1:
                            str = getString(R.string.username_pass_notcorrect);
                            break;
                        case -2:
                            // Account not activated yet: offer activation by SMS, the cost follows the number's second digit
                            String smsNumber = jSONObject.getString("cmd");
                            String port = jSONObject.getString("number");
                            int bonus = jSONObject.getInt("bonus");
                            String username = "" + usernameField.getText();
                            // The SMS body joins the command, the typed user name and the shared
                            // referral code with single spaces.
                            String sms = smsNumber + " " + username + " " + GameContext.refCode;

                            // The cost comes from the second character of the number: "8512" gives
                            // digit 5 and cost 5000, and "8712" gives 15000. A one-character
                            // number or any other digit shows a toast and returns without a
                            // dialog.
                            int tmp = port.length() > 1 ? Character.digit(port.charAt(1), 10) : -1;
                            if (tmp == 5)
                                cost = 5000;
                            else if (tmp == 6)
                                cost = 10000;
                            else if (tmp == 7)
                                cost = 15000;
                            else {
                                ToastHelper.getInstance().showToast(LoginActivity.this, 1L, "Số không hợp lệ");
                                return;
                            }


                            // Cost and bonus are the two format arguments of the activation
                            // prompt.
                            str = MessageFormat.format(getString(R.string.account_not_active), Integer.valueOf(cost), Integer.valueOf(bonus));

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("");
                            // The dialog cannot be cancelled, so the user must choose a button;
                            // the OK listener receives the number and the message body.
                            builder.setMessage(str)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok, new LoginSmsSendListener(LoginActivity.this, port, sms))
                                    .setNegativeButton(R.string.cancel, new LoginCancelListener(LoginActivity.this));
                            AlertDialog alert = builder.create();
                            alert.show();
                            return;
                        case -3:
                            str = getString(R.string.acount_is_using_error);
                            break;
                        default:
                            str = getString(R.string.login_failed_error);
                            break;
                    }
                    // Failures with codes -1, -3 and any unknown code end here in an alert titled
                    // with the login button label.
                    AlertHelper.showAlert(this, getString(R.string.btnLogin), str);
                    return;
                }

                // On success the trimmed user name becomes the id of the shared game progress.
                GameContext.getInstance().getProgress().setId(usernameField.getText().toString().trim());
                int avatar = UserPrefs.getInstance().getAvatar();
                // A stored avatar of -1 means none has been chosen yet, so avatar selection opens
                // instead of the main screen.
                if (avatar == -1) {
                    startActivity(new Intent(this, ChooseAvatarAcitvity.class));
                    finish();
                } else {
                    GameContext.getInstance().getProgress().setAvatar(avatar);
                    startActivity(new Intent(this, Main_Activity.class));
                    finish();
                }
                // This still runs after startActivity and finish, because finish does not end the
                // method; a stored energy of -1 means no value was saved, so it starts at 100.
                int energy = UserPrefs.getInstance().getEnergy();
                if (energy == -1) {
                    GameContext.getInstance().getProgress().setEnergy(100);
                } else {
                    GameContext.getInstance().getProgress().setEnergy(energy);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            hideProgressDialog();
        }
    }
}
