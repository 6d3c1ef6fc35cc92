package com.rallevia.android.sdk.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.rallevia.android.sdk.utils.log.QGLog;

/**
 * Whole-file reads and writes for the SDK's small records.
 */
public class FileStore {

    /**
     * The file's text, "" when it is absent or unreadable.
     */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        // The buffer is sized from the length at open; a file that grows meanwhile is cut at that
        // length.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // -1 ends the read early if the file shrank; only the bytes read are decoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // UTF-8, the charset writeFile writes in.
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            QGLog.LogException(e);
            return "";
        }
    }

    /**
     * Writes beside the file and then renames, so that a reader on another thread sees the old
     * content or the new, never a file half written.
     */
    public static void writeFile(String content, String dir, String name) {
        File folder = new File(dir);
        // A failed mkdirs is caught at createTempFile, which then throws, and the write is
        // dropped.
        folder.mkdirs();
        File written;
        try {
            // The temporary file sits in the same folder as the target, so the rename stays on one
            // filesystem.
            written = File.createTempFile(name, ".tmp", folder);
        } catch (IOException e) {
            QGLog.LogException(e);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(written)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            QGLog.LogException(e);
            // A failed write removes its temporary file and leaves the old file untouched.
            written.delete();
            return;
        }
        // On Android the rename replaces an existing file in one step; if it fails, the old
        // content stays.
        if (!written.renameTo(new File(folder, name))) {
            QGLog.e("QGFileStore", "could not replace " + name);
        }
    }

    public static void deleteFile(String path) {
        // The result is ignored, so an absent file is not an error.
        new File(path).delete();
    }
}
