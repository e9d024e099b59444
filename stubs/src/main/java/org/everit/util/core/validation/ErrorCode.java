/*
 * Stand-in for Everit's org.everit.util.core.validation.ErrorCode (not served by any registry): only the
 * members that this library calls.
 */
package org.everit.util.core.validation;

/**
 * Error codes of validation.
 */
public enum ErrorCode {
    /**
     * The value is not one of the supported ones.
     */
    UNSUPPORTED_VALUE
}
