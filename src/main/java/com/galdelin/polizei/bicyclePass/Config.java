/*
 * Holds fixed storage locations, each a path under /data built from the application id, plus the
 * export file extension and a base directory.
 */
package com.galdelin.polizei.bicyclePass;

import java.io.File;

public class Config {

    /**
     * Each path embeds the application id, e.g.
     * "/data/com.galdelin.polizei.bicyclePass/databases".
     */
    public static final String DATABASE_DIRECTORY = "/data/"+BuildConfig.APPLICATION_ID+"/databases";
    public static final String PDF_DIRECTORY = "/data/"+BuildConfig.APPLICATION_ID+"/pdf";
    public static final String IMAGE_DIRECTORY = "/data/"+BuildConfig.APPLICATION_ID+"/images";
    public static final String EXPORT_DIRECTORY = "/data/"+BuildConfig.APPLICATION_ID+"/export";

    public static final String EXPORT_FILE_EXTENSION = "fpass";

    /**
     * Unlike the constants above, this field is not final and can be reassigned.
     */
    public static File STORAGE_BASE = new File("/data");
}
