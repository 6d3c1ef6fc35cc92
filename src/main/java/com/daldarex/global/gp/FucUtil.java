/*
 * Static helpers read an asset or a filesystem file into memory, and an instance method cuts a
 * byte array into fixed-size chunks. The readers size their buffer from available() and make a
 * single read. Failures are printed and returned as an empty string or null instead of being
 * thrown.
 */
package com.daldarex.global.gp;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FucUtil {

    /**
     * Decodes the asset with the named charset; a missing file or an unknown charset yields the
     * empty string.
     */
    public static String readFile(Context context,String file,String code) {
        String result = "";
        try (InputStream in = context.getAssets().open(file)) {
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer, 0, length);
            result = new String(buffer, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 将字节缓冲区根据字节长度拆分成小段
     *
     * @param buffer : 需要拆分的字节缓冲区
     * @param totalLen ：要拆分总字节长度
     * @param packageLen ：小段的字节长度
     * @return ：返回小段集合
     */
    public ArrayList<byte[]> splitBuffer(byte[] buffer, int totalLen, int packageLen) {

        int pointer = 0;
        byte[] packageBuffer;

        ArrayList<byte[]> packages = new ArrayList<>();

        // Invalid arguments give an empty list instead of an exception.
        if (packageLen <= 0 || totalLen <= 0 || buffer == null || buffer.length < totalLen) {
            return packages;
        }

        while (pointer < totalLen) {

            int remLen = totalLen - pointer;
            // Example: totalLen 10 and packageLen 4 give chunks of 4, 4 and 2. When packageLen
            // equals the remainder, the else branch takes the last chunk whole.
            if (packageLen < remLen) {
                packageBuffer = new byte[packageLen];
                System.arraycopy(buffer, pointer, packageBuffer, 0, packageLen);
                packages.add(packageBuffer);
                pointer += packageLen;
            } else {
                packageBuffer = new byte[remLen];
                System.arraycopy(buffer, pointer, packageBuffer, 0, remLen);
                packages.add(packageBuffer);
                pointer += remLen;
            }
        }
        return packages;
    }


    /**
     * Returns null when the asset cannot be opened or read.
     */
    public static byte[] readAudioFile(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as the asset version, but for a filesystem path.
     */
    public static byte[] readAudioFile(String filePath) {
        try (FileInputStream fis = new FileInputStream(filePath)) {
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * local资源检查，暂时不用
     */
    public static String checkLocalResource() {
        return "";
    }
}
