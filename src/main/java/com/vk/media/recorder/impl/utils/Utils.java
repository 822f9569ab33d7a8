/*
 * Static helpers for lowercase hex formatting, MD5 hashing of ASCII text, and finding a byte
 * pattern in a ByteBuffer between its position and limit.
 */
package com.vk.media.recorder.impl.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    public static String md5Hex (String message) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // The digest is 16 bytes, so the result is 32 hex characters.
        md.update(message.getBytes("US-ASCII"));
        byte[] hashBytes = md.digest();
        return Utils.toHex(hashBytes, 0, hashBytes.length);
    }

    public static String toHex(byte[] bytes, int offset, int count) {
        if (offset >= bytes.length) {
            return "";
        }
        //count can't be greater than the rest of the array, offset + count max values are bytes.length
        if (count > bytes.length - offset) {
            count = bytes.length - offset;
        }
        StringBuilder hex = new StringBuilder(count * 2);
        // bytes of the requested range
        for (int b = offset; b < offset + count; b++) {
            // %02x formats a Byte as unsigned, so -1 prints as ff and each byte gives two
            // characters.
            hex.append(String.format("%02x", bytes[b]));
        }
        return hex.toString();
    }

    /**
     * Compares bytes with absolute gets and moves the position past the needle only on a full
     * match; on a mismatch, or if too few bytes remain, the position is unchanged.
     */
    static public boolean matchAndSkip(ByteBuffer haystack, byte[] needle){
        if (haystack.limit() - haystack.position() < needle.length){
            return false;
        }
        boolean match = true;
        for (int i = 0; i < needle.length; ++i){
            if (haystack.get(haystack.position() + i) != needle[i]){
                match = false;
                break;
            }
        }
        if (match){
            haystack.position(haystack.position() + needle.length);
            return true;
        }
        return false;
    }

    /**
     * Returns the absolute index of the first match at or after the position, or -1, without
     * moving the position; a match that would run past the limit is rejected.
     */
    static public int indexOfPattern(ByteBuffer haystack, byte[] needle) {
        for (int i = haystack.position(); i < haystack.limit(); ++i) {
            boolean match = true;
            for (int j = 0; j < needle.length; ++j) {
                if (i + j >= haystack.limit() || haystack.get(i + j) != needle[j]) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return i;
            }
        }
        return -1;
    }
}
