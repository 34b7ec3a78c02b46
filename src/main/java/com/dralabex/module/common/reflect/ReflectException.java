package com.dralabex.module.common.reflect;

/**
 * Unchecked wrapper for a failed reflective access.
 */
public class ReflectException extends RuntimeException {

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }
}
