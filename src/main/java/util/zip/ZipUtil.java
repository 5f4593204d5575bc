package util.zip;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * Writes the files into one zip archive, each under its own name without folders.
     */
    public static void zip(String[] files, String zipFile) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            for (String file : files) {
                try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    out.putNextEntry(new ZipEntry(new File(file).getName()));
                    IOUtils.copy(in, out);
                    out.closeEntry();
                }
            }
        }
    }

    /**
     * Extracts the archive's files into the folder.
     *
     * @return whether at least one entry was extracted; false for a file that is no zip archive
     */
    public static boolean unzip(String zipFile, String location) throws IOException {
        boolean extracted = false;
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(location, new File(entry.getName()).getName())))) {
                    IOUtils.copy(in, out);
                }
                extracted = true;
            }
        }
        return extracted;
    }
}
