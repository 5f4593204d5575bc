// Stand-in for Google Drive's DriveFolder (play-services-drive is not served); own code:
// the local "drive" folder.
package com.google.android.gms.drive;

import java.io.File;

public class DriveFolder {

    final File file;

    DriveFolder(File file) {
        this.file = file;
    }
}
