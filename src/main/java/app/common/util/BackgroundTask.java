/*
 * Runs doWork on an AsyncTask worker thread and turns the outcome into a result value. Null means
 * success; otherwise the caught exception is returned, and onPostExecute sends it to onSuccess or
 * onFailure on the main thread.
 */
package app.common.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * doWork runs in the background; onSuccess or onFailure, with the exception's message, follow on
 * the main thread.
 */
public abstract class BackgroundTask extends AsyncTask<Void, Void, Exception> {
    public Context context;

    public BackgroundTask(Context context) {
        this.context = context;
    }

    public abstract void doWork();

    public abstract void onSuccess();

    public abstract void onFailure(String error);

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            doWork();
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (error == null) {
            onSuccess();
        } else {
            // getMessage may be null, and then onFailure receives null.
            onFailure(error.getMessage());
        }
    }
}
