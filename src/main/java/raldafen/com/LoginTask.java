/*
 * Runs login in the background: doInBackground connects to the server, waits a second, then logs
 * in with the first Progress argument, returning whether this finished without an exception. On
 * the UI thread, onPostExecute shows a connection-error alert and hides the activity's progress
 * dialog only when that result is false; a true result changes nothing here.
 */
package raldafen.com;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;

import raldafen.com.data.Progress;
import raldafen.com.net.request.ServerConnection;
import raldafen.com.ui.AlertHelper;

final class LoginTask extends AsyncTask {
    private Context context;
    final LoginActivity activity;

    public LoginTask(final LoginActivity activity, final Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        return performLogin((Progress[]) args);
    }

    private static Boolean performLogin(Progress... progress) {
        try {
            ServerConnection.getInstance().ensureConnected();
            // The one-second pause sits between connecting and logging in; an interrupt during it
            // counts as a failed login.
            Thread.sleep(1000);
            ServerConnection.getInstance().login(progress[0]);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Any caught IOException, JSONException or interrupt is printed and reported as false.
        return false;
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        super.onPostExecute((Boolean) result);
        if (!((Boolean) result)) {
            AlertHelper.showAlert(context, context.getString(R.string.btnLogin),
                    context.getString(R.string.connection_error));
            activity.hideProgressDialog();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
