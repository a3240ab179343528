/*
 * Registration screen that checks a username, password and confirmation on the device, then sends
 * the trimmed name and password through RegisterTask. onClick runs the checks in a fixed order:
 * username blank, then length, then characters; after that, password blank, then length, then
 * confirmation. It stops at the first failure, shows errorMessage as a toast and moves focus to
 * the offending field. After a valid submit, a progress dialog is shown and the server reply
 * arrives in handleIntent under the action returned by getReceiverActions. Success opens
 * LoginActivity with the credentials and an auto-login flag; failure shows an alert.
 */
package raldafen.com;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.ui.AlertHelper;
import raldafen.com.ui.ToastHelper;
import raldafen.com.util.Limits;

/**
 * This class is its own click listener, so onClick tells the register and cancel buttons apart by
 * view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private Button registerButton;
    private EditText passwordInput;
    private EditText usernameInput;
    // Key user
    public static String userNameExtra = "userNameDataFromRegisterToLogin";
    // Key password
    public static String passwordExtra = "passwordDataFromRegisterToLogin";
    // Key autoLogin
    public static String autoLoginExtra = "loginauto";
    private EditText confirmPasswordInput;
    // Button huy bo
    private Button cancelButton;
    // String lưu bao loi
    private String errorMessage = "";

    @Override
    public final void handleIntent(final Intent intent) {
        try {

            if (intent.getAction().equals("raldafen.com.RegisterActivity")) {
                String status = intent.getStringExtra("EXTENDED_STATUS_LOG");
                JSONObject jsonResult = new JSONObject(status);

                // On failure, code -4 gets the username-taken message and every other code gets
                // the generic register-failed message.
                if (!jsonResult.getBoolean("success")) {

                    if (jsonResult.getInt("code") == -4) {
                        AlertHelper.showAlert(this, getString(R.string.btnRegister),
                                getString(R.string.username_existed_error));
                    } else {
                        AlertHelper.showAlert(this, getString(R.string.btnRegister),
                                getString(R.string.register_failed_error));
                    }
                } else {
                    // The extras use the public static keys declared above, with the username
                    // trimmed again and autoLoginExtra set to true.
                    Intent i = new Intent(this, LoginActivity.class);
                    i.putExtra(RegisterActivity.userNameExtra, usernameInput.getText().toString()
                            .trim());
                    i.putExtra(RegisterActivity.passwordExtra, passwordInput.getText().toString());
                    i.putExtra(autoLoginExtra, true);
                    startActivity(i);
                    // Finishing removes this screen from the back stack once LoginActivity has
                    // been started.
                    this.finish();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on success, on failure and on parse errors alike, closing the dialog that
            // onClick opened before starting RegisterTask.
            hideProgressDialog();
        }

    }

    @Override
    protected final String getReceiverActions() {
        return "raldafen.com.RegisterActivity";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, LoginActivity.class);

        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRegister) {
            boolean valid;
            //Kiêm tra tên đăng nhập
            if ((usernameInput != null) && (usernameInput.getText().toString().trim() != null)
                    && !usernameInput.getText().toString().trim().equals("")) {

                // Lengths are measured after trimming, so surrounding spaces don't count: a name
                // typed as "  ab  " counts as 2 characters.
                if (usernameInput.getText().toString().trim().length() < Limits.usernameMin) {
                    // The same errMinUserPass template serves both username and password, and
                    // MessageFormat fills in whichever limit applies.
                    errorMessage = MessageFormat.format(getString(R.string.errMinUserPass),
                            Integer.valueOf(Limits.usernameMin));
                    valid = false;
                    usernameInput.requestFocus();
                }

                else if (usernameInput.getText().toString().trim().length() > Limits.usernameMax) {
                    errorMessage = MessageFormat.format(getString(R.string.errMaxUserPass),
                            Integer.valueOf(Limits.usernameMax));
                    valid = false;
                    usernameInput.requestFocus();
                }

                else {
                    // valid starts true here, and the loop below clears it at the first character
                    // that is not a letter or digit; for example, "bob_1" fails at '_'.
                    valid = true;
                    String input = usernameInput.getText().toString().trim();
                    // phai la chu va so
                    char thischar;
                    for (int i = 0, len = input.length(); i < len; i++) {
                        thischar = input.charAt(i);
                        // Only ASCII letters and digits pass, as in LoginActivity.
                        if (thischar > 'z' || !Character.isLetterOrDigit(thischar)) {
                            valid = false;
                            break;
                        }
                    }
                    if (valid == false) {
                        errorMessage = getString(R.string.errUserInvalid);
                        usernameInput.requestFocus();
                    } else {

                        // Password checks run only after the username has passed every check, so
                        // each click reports at most one error.
                        if ((passwordInput != null) && (passwordInput.getText() != null)
                                && !passwordInput.getText().toString().trim().equals("")) {
                            if (passwordInput.getText().toString().trim().length() < Limits.passwordMin) {
                                errorMessage = MessageFormat.format(
                                        getString(R.string.errMinUserPass),
                                        Integer.valueOf(Limits.passwordMin));
                                valid = false;
                                passwordInput.requestFocus();

                            } else if (passwordInput.getText().toString().trim().length() > Limits.passwordMax) {
                                errorMessage = MessageFormat.format(
                                        getString(R.string.errMaxUserPass),
                                        Integer.valueOf(Limits.passwordMax));
                                valid = false;
                                passwordInput.requestFocus();

                            } else if ((confirmPasswordInput != null)
                                    && (confirmPasswordInput.getText() != null)
                                    && !confirmPasswordInput.getText().toString().trim().equals("")) {
                                // The confirmation must match the password exactly, without
                                // trimming, so "abc " and "abc" count as different here even
                                // though both pass the trimmed length checks.
                                if (!confirmPasswordInput.getText().toString()
                                        .equals(passwordInput.getText().toString())) {
                                    errorMessage = getString(R.string.errnotSamePass);
                                    valid = false;
                                    confirmPasswordInput.requestFocus();

                                } else {
                                    valid = true;
                                }
                            } else {
                                // A blank confirmation gets the not-same-password message, not the
                                // blank-field one.
                                errorMessage = getString(R.string.errnotSamePass);
                                valid = false;
                                confirmPasswordInput.requestFocus();
                            }
                        } else {
                            errorMessage = getString(R.string.errblankUserPass);
                            valid = false;
                            passwordInput.requestFocus();
                        }
                    }
                }
            } else {
                errorMessage = getString(R.string.errblankUserPass);
                valid = false;
                usernameInput.requestFocus();
            }

            // errorMessage is set on every path that sets valid to false, so the toast, shown for
            // 2000 ms, always carries this click's message.
            if (valid == false) {
                ToastHelper.getInstance().showToast(this, 2000L, errorMessage);
            } else {
                showProgressDialog();
                RegisterTask registerTask = new RegisterTask(this, this);
                // Concatenating with an empty string turns each Editable into a String; both
                // values are trimmed before going to RegisterTask as a two-element array.
                String name = "" + usernameInput.getText(), pass = "" + passwordInput.getText();
                registerTask.execute(new String[]{name.trim(), pass.trim()});
            }
        } else if (view.getId() == R.id.btnCancel) {
            // Cancel returns to LoginActivity the same way onBackPressed does, with no extras
            // attached.
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below; otherwise they have no views
        // to find.
        setContentView(R.layout.register);
        // Set id của textedit
        passwordInput = (EditText) findViewById(R.id.edit_pass1);
        confirmPasswordInput = (EditText) findViewById(R.id.edt_pass2);
        usernameInput = (EditText) findViewById(R.id.edit_username);

        registerButton = (Button) findViewById(R.id.btnRegister);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

    }
}
