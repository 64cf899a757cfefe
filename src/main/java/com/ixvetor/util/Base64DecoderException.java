package com.ixvetor.util;

import app.bridge.NativeHelper;

/**
 * Exception thrown when Base64 input cannot be decoded.
 */
public class Base64DecoderException extends Exception {
    static { NativeHelper.init(Base64DecoderException.class, 32); }

    /**
     * Carries no message; callers that need detail should use the string constructor.
     */
    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String s) {
        super(s);
    }

    private static final long serialVersionUID = 0;
}
