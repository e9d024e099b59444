package org.everit.faces.components;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Base interface of uploaded files.
 */
public interface UploadedFile extends Serializable {

    /**
     * Deletes the underlying storage for a file item, including deleting any associated temporary disk file.
     */
    void delete();

    /**
     * Returns content type passed by the agent or null if not defined.
     *
     * @return content type passed by the agent or null if not defined.
     */
    String getContentType();

    /**
     * Returns the full name of the uploaded file including its path on the originating system.
     *
     * @return The full name of the uploaded file.
     */
    String getName();

    /**
     * Returns the size (number of bytes) of the content of an item.
     *
     * @return the size (number of bytes) of the content.
     */
    long getSize();

    /**
     * Returns an {@link InputStream} that can be used to retrieve the contents of the file.
     *
     * @return An InputStream from which the item's contents can be read.
     * @throws IOException
     *             if openening of an InputStream to read from the uploaded file is failed.
     */
    InputStream getInputStream() throws IOException;

    /**
     * Provides a hint of whether this item is stored in memory or not.
     *
     * @return <code>true</code> if this item is currently kept in memory, otherwise <code>false</code>.
     */
    boolean isInMemory();
}
