/*
 * Computes the MD5 hash of a string's default-charset bytes and returns it as 32 lowercase hex
 * characters.
 */
package com.rallevia.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Public and not final, so changing it changes the algorithm for every later digest call.
     */
    public static String ALGORITHM = "MD5";

    public static String digest(String paramStr) throws NoSuchAlgorithmException {
        if (paramStr == null) {
            throw new NullPointerException("paramter is  NULL!");
        } else {
            MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
            digest.update(paramStr.getBytes());
            byte[] resultByte = digest.digest();
            String result = "";

            for (byte b : resultByte) {
                result = result + byteToHex(b);
            }

            return result;
        }
    }

    public static String byteToHex(byte b) {
        char[] charCode = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // b >>> 4 works on the sign-extended int, so & 15 keeps just the high nibble; for b = -16
        // (0xF0) the indexes are 15 and 0, giving "f0".
        char[] charArray = new char[]{charCode[(b >>> 4 & 15)], charCode[b & 15]};
        return new String(charArray);
    }

}
