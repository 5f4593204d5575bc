// Stand-in for Google Drive's DriveResourceClient (play-services-drive is not served); own code:
// reads and writes the files of the local "drive" folder with java.io.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Each call does its java.io work at once and returns a Task that is already finished, unlike
 * Drive, whose tasks complete later.
 */
public class DriveResourceClient {

    private final File folder;

    DriveResourceClient(Context context) {
        this.folder = Drive.folder(context);
    }

    public Task<DriveFolder> getRootFolder() {
        return Tasks.forResult(new DriveFolder(folder));
    }

    public Task<DriveContents> createContents() {
        try {
            File file = File.createTempFile("contents", ".tmp", folder);
            return Tasks.forResult(new DriveContents(file, null, new FileOutputStream(file)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        File file = new File(parent.file, changeSet.title);
        if (!contents.file.renameTo(file)) {
            return Tasks.forException(new IOException("Cannot create " + file));
        }
        return Tasks.forResult(new DriveFile(file));
    }

    public Task<Metadata> getMetadata(DriveFile file) {
        if (!file.file.exists()) {
            return Tasks.forException(new FileNotFoundException(file.file.getPath()));
        }
        return Tasks.forResult(new Metadata());
    }

    /**
     * The mode is ignored: a read stream is always given, while Drive gives none for
     * MODE_WRITE_ONLY.
     */
    public Task<DriveContents> openFile(DriveFile file, int mode) {
        try {
            return Tasks.forResult(new DriveContents(file.file, new FileInputStream(file.file), null));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
