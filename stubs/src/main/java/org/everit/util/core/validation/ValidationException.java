/*
 * Stand-in for Everit's org.everit.util.core.validation.ValidationException (not served by any registry):
 * only the members that this library calls.
 */
package org.everit.util.core.validation;

import java.util.Arrays;

import org.everit.serviceutil.api.exception.Param;

/**
 * Thrown when a value is not valid.
 */
public class ValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param errorCode
     *            What is wrong.
     * @param params
     *            The values concerned.
     */
    public ValidationException(final ErrorCode errorCode, final Param[] params) {
        super(errorCode + " " + Arrays.toString(params));
    }
}
