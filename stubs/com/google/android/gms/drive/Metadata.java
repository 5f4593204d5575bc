// Stand-in for Google Drive's Metadata (play-services-drive is not served); own code:
// only says that the file exists; the caller reads nothing from it.
package com.google.android.gms.drive;

public class Metadata {
}
