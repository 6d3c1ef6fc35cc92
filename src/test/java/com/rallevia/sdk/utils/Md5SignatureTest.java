/*
 * Checks that MD5.digest and Md5Util.md5Hex both return lowercase hex MD5 strings and agree on the
 * same key=value input.
 */
package com.rallevia.sdk.utils;

import static org.junit.Assert.assertEquals;

import crypto.hash.Md5Util;

import org.junit.Test;

public class Md5SignatureTest {

    @Test
    public void bothDigestsGiveLowercaseHexMd5() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.digest("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.md5Hex(""));
        assertEquals(MD5.digest("gameId=1&key=uuclient"), Md5Util.md5Hex("gameId=1&key=uuclient"));
    }
}
