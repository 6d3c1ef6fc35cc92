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
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            QGLog.LogException(e);
            return "";
        }
    }

    public static void writeFile(String content, String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            QGLog.LogException(e);
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
