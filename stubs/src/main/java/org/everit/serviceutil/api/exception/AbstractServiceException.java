/*
 * Stand-in for Everit's org.everit.serviceutil.api.exception.AbstractServiceException (not served by any
 * registry): only the members that this library calls, and a constructor for its subclasses.
 */
package org.everit.serviceutil.api.exception;

/**
 * Base class of the exceptions that services throw.
 */
public abstract class AbstractServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Returns the first {@link AbstractServiceException} in the cause chain of a throwable.
     *
     * @param throwable
     *            The throwable, itself included in the search.
     * @return The first one found, or null.
     */
    public static AbstractServiceException getAbstractServiceExceptionFromCausedBys(final Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof AbstractServiceException) {
                return (AbstractServiceException) t;
            }
        }
        return null;
    }

    /**
     * Creates the exception.
     *
     * @param message
     *            The message.
     */
    protected AbstractServiceException(final String message) {
        super(message);
    }
}
