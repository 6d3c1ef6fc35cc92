/*
 * Hashes a string with the digest named in algorithm, MD5 by default, and returns lowercase hex,
 * two characters per byte, so an MD5 result is 32 characters.
 */
package crypto.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String algorithm = "MD5";

    public static String md5Hex(String input) throws NoSuchAlgorithmException {
        if (input == null) {
            throw new NullPointerException("paramter is  NULL!");
        }
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        digest.update(input.getBytes());
        String result = "";
        for (byte b : digest.digest()) {
            result = result + byteToHex(b);
        }
        return result;
    }

    public static String byteToHex(byte value) {
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] chArray = new char[2];
        // The byte is sign-extended to int, and masking after the shift keeps only the high
        // nibble: 0xAB (-85) gives 'a' here, then 'b' from the low nibble.
        chArray[0] = hexArray[value >>> 4 & 0x0F];
        chArray[1] = hexArray[value & 0x0F];
        return new String(chArray);
    }
}
