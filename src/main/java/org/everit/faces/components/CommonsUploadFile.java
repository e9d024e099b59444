package org.everit.faces.components;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

/**
 * {@link UploadedFile} backed by a commons-fileupload {@link FileItem}.
 */
public class CommonsUploadFile implements UploadedFile {

    private static final long serialVersionUID = 1L;

    /**
     * The wrapped file item.
     */
    private final FileItem fileItem;

    /**
     * Wraps a file item.
     *
     * @param fileItem
     *            The file item of a multipart request.
     */
    public CommonsUploadFile(final FileItem fileItem) {
        this.fileItem = fileItem;
    }

    @Override
    public void delete() {
        fileItem.delete();
    }

    @Override
    public String getContentType() {
        return fileItem.getContentType();
    }

    @Override
    public String getName() {
        return fileItem.getName();
    }

    @Override
    public long getSize() {
        return fileItem.getSize();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return fileItem.getInputStream();
    }

    @Override
    public boolean isInMemory() {
        return fileItem.isInMemory();
    }
}
