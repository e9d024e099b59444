/*
 * Stand-in for Everit's org.everit.serviceutil.api.exception.Param (not served by any registry): only the
 * members that this library calls.
 */
package org.everit.serviceutil.api.exception;

import java.io.Serializable;

/**
 * A value that an exception's message refers to.
 */
public class Param implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Serializable value;

    /**
     * Creates the parameter.
     *
     * @param value
     *            The value.
     */
    public Param(final Serializable value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
