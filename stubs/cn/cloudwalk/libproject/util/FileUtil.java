// Stand-in for the CloudWalk face liveness SDK's cn.cloudwalk.libproject.util.FileUtil: the file
// helpers the SDK calls, done for real with java.io and java.util.zip.
package cn.cloudwalk.libproject.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Folder, copy, unzip, write and delete helpers.
 */
public class FileUtil {

    /**
     * Creates the folder and its parents when missing.
     */
    public static void mkDir(String path) {
        new File(path).mkdirs();
    }

    /**
     * Copies the asset assetName to the file dest.
     */
    public static void assetsDataToDest(Context context, String assetName, String dest) throws IOException {
        try (InputStream in = context.getAssets().open(assetName)) {
            copy(in, new File(dest));
        }
    }

    /**
     * Unpacks every entry of zipFile under outDir, keeping the folders of the archive.
     */
    public static void unZipFolder(String zipFile, String outDir) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    copy(zip, out);
                }
            }
        }
    }

    /**
     * Writes data to the file path, replacing it; false when writing fails.
     */
    public static boolean writeByteArrayToFile(byte[] data, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    // copies in to the file out (parents created); in stays open
    private static void copy(InputStream in, File out) throws IOException {
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        }
    }
}
