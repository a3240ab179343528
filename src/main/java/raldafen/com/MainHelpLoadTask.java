/*
 * Task whose background step does nothing; on completion, back on the UI thread, it loads the
 * fixed help page into the activity's webHelper view.
 */
package raldafen.com;

import android.os.AsyncTask;

final class MainHelpLoadTask extends AsyncTask<Object, Object, Object> {
    final Main_Activity activity;

    MainHelpLoadTask(final Main_Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return null;
    }

    // A WebView may only be used on the UI thread.
    @Override
    protected final void onPostExecute(Object result) {
        final String path = "http://game.example/g/help.html";
        activity.webHelper.loadUrl(path);
    }
}
