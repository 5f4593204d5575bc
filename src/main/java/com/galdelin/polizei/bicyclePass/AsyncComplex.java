/*
 * Lists the root folder of the linked Dropbox account on a background thread while a progress
 * dialog is shown, then hands the result to the Context that started it. The constructor casts
 * that Context to TaskCompleted, which is how onPostExecute calls back on the UI thread.
 */
package com.galdelin.polizei.bicyclePass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.android.logger.Log;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;

class AsyncComplex extends AsyncTask<String, String, ListFolderResult> {

    ProgressDialog mProgress;
    private Context mContext;
    private TaskCompleted mCallback;

    public AsyncComplex(Context context) {
        this.mContext = context;
        // The context must implement TaskCompleted, or this cast throws ClassCastException when
        // the task is built.
        this.mCallback = (TaskCompleted) context;
    }

    interface TaskCompleted {
        void onTaskComplete(ListFolderResult results);
    }

    @Override
    public void onPreExecute() {
        // onPreExecute runs on the UI thread before doInBackground, so mProgress is always set
        // before onPostExecute dismisses it.
        mProgress = new ProgressDialog(mContext);
        mProgress.setMessage("Lade ...");
        mProgress.show();
    }

    @Override
    protected void onProgressUpdate(String... text) {
    }

    @Override
    protected ListFolderResult doInBackground(String... params) {

        ListFolderResult result = null;

        try {
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo")
                    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                    .build();
            DbxClientV2 sDbxClient = new DbxClientV2(requestConfig, Auth.getOAuth2Token());

            // An empty path lists the account's root folder.
            result = sDbxClient.files().listFolder("");

        } catch (Exception e) {
            // On any failure the exception is only logged and result stays null, so the callback
            // must handle a null result.
            Log.e("DROPBOX", e.getMessage());
        }

        return result;
    }

    @Override
    protected void onPostExecute(ListFolderResult results) {
        mProgress.dismiss();
        // The dialog is dismissed before the callback so it closes even if the callback throws.
        mCallback.onTaskComplete(results);
    }


}
