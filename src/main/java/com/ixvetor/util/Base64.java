package com.ixvetor.util;

/**
 * Base64 decoding for the keys and signatures that Security checks.
 */
public class Base64 {

    /**
     * Decodes standard Base64; input that is not Base64 throws Base64DecoderException.
     */
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            // Rethrown as the checked type; only the message is carried over, not the original
            // exception.
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
