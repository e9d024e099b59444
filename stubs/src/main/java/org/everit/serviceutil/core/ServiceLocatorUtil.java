/*
 * Stand-in for Everit's org.everit.serviceutil.core.ServiceLocatorUtil (not served by any registry): only the
 * members that this library calls; it finds services with java.util.ServiceLoader.
 */
package org.everit.serviceutil.core;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Finds service implementations.
 */
public final class ServiceLocatorUtil {

    /**
     * Returns the first implementation of a service that {@link ServiceLoader} finds.
     *
     * @param serviceClass
     *            The service interface.
     * @param <T>
     *            The service type.
     * @return The implementation, or null when none is registered.
     */
    public static <T> T getService(final Class<T> serviceClass) {
        Iterator<T> services = ServiceLoader.load(serviceClass).iterator();
        return services.hasNext() ? services.next() : null;
    }

    private ServiceLocatorUtil() {
    }
}
