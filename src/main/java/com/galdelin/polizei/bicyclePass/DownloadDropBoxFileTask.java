package com.galdelin.polizei.bicyclePass;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads the chosen Dropbox entry into the Fahrradpass folder of the external storage, under
 * its own name.
 */
class DownloadDropBoxFileTask extends AsyncTask<Metadata, Void, File> {

    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    private Exception mException;

    interface Callback {
        void onDownloadComplete(File result);

        void onError(Exception e);
    }

    DownloadDropBoxFileTask(Context context, DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected File doInBackground(Metadata... params) {
        Metadata metadata = params[0];
        File path = new File(Environment.getExternalStorageDirectory(), "Fahrradpass");
        path.mkdirs();
        File file = new File(path, metadata.getName());
        try (OutputStream outputStream = new FileOutputStream(file)) {
            mDbxClient.files().download(metadata.getPathLower()).download(outputStream);
            return file;
        } catch (DbxException | IOException e) {
            mException = e;
            file.delete();
        }
        return null;
    }

    @Override
    protected void onPostExecute(File result) {
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onDownloadComplete(result);
        }
    }
}
