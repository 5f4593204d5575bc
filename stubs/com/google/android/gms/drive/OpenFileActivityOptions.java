// Stand-in for Google Drive's OpenFileActivityOptions (play-services-drive is not served); own code:
// the local picker takes no options.
package com.google.android.gms.drive;

public class OpenFileActivityOptions {

    public static class Builder {

        public OpenFileActivityOptions build() {
            return new OpenFileActivityOptions();
        }
    }
}
