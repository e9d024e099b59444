/*
 * Stand-in for Everit's org.everit.localization.faces.api.LocalizedMessageService (not served by any
 * registry): only the members that this library calls.
 */
package org.everit.localization.faces.api;

/**
 * Gives the localized message of an error.
 */
public interface LocalizedMessageService {

    /**
     * Returns the localized message of a throwable.
     *
     * @param throwable
     *            The throwable.
     * @return The message.
     */
    String getLocalizedValue(Throwable throwable);
}
