/*
 * Runs registration in the background: doInBackground connects, waits a second, then registers
 * with the first two string arguments, trimmed, plus GameContext.providerId, returning whether no
 * exception occurred. On the UI thread, onPostExecute shows a connection-error alert and hides the
 * activity's progress dialog only when that result is false.
 */
package raldafen.com;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;

import raldafen.com.core.GameContext;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.AlertHelper;

final class RegisterTask extends AsyncTask {
    protected Context context;
    final RegisterActivity activity;

    public RegisterTask(final RegisterActivity activity, final Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        return performRegister((String[]) args);
    }

    private Boolean performRegister(String... params) {
        try {
            ServerConnection.getInstance().ensureConnected();
            Thread.sleep(1000);
            // With fewer than two strings, params[1] throws ArrayIndexOutOfBoundsException, which
            // none of these catches handle.
            ServerConnection.getInstance().register(params[0].trim(),
                    params[1].trim(), GameContext.providerId);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Caught IOException, JSONException and interrupts are printed and turned into false.
        return false;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        super.onPostExecute((Boolean) result);
        if (!((Boolean) result)) {
            AlertHelper.showAlert(context,
                    context.getString(R.string.btnRegister),
                    context.getString(R.string.connection_error));
            activity.hideProgressDialog();
        }
    }
}
