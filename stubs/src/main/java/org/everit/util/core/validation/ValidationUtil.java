/*
 * Stand-in for Everit's org.everit.util.core.validation.ValidationUtil (not served by any registry): only the
 * members that this library calls.
 */
package org.everit.util.core.validation;

/**
 * Argument checks.
 */
public final class ValidationUtil {

    /**
     * Throws when the value is null or empty.
     *
     * @param value
     *            The value to check.
     * @param name
     *            The name of the value.
     */
    public static void isNotEmpty(final String value, final String name) {
        if ((value == null) || value.isEmpty()) {
            throw new IllegalArgumentException("[" + name + "] cannot be empty");
        }
    }

    /**
     * Throws when the value is null.
     *
     * @param value
     *            The value to check.
     * @param name
     *            The name of the value.
     */
    public static void isNotNull(final Object value, final String name) {
        if (value == null) {
            throw new IllegalArgumentException("[" + name + "] cannot be null");
        }
    }

    private ValidationUtil() {
    }
}
