package org.everit.faces.components;

import java.io.Serializable;

/**
 * Result of the uploaded file.
 */
public class ResultOfUploadedFile implements Serializable {

    /**
     * The serial version UID of the this class.
     */
    private static final long serialVersionUID = 6961458742303961607L;

    /**
     * The name of the uploaded file.
     */
    private String name;

    /**
     * The size of the uploaded file.
     */
    private long size;

    /**
     * The 'downloadURL' of the uploaded file.
     */
    private String downloadURL;

    /**
     * The 'thumbnailURL' of the uploaded file.
     */
    private String thumbnailURL;

    /**
     * The 'deleteURL' of the uploaded file.
     */
    private String deleteURL;

    /**
     * Success or failure indicator.
     */
    private boolean successful = true;

    /**
     * Default constructor.
     */
    protected ResultOfUploadedFile() {
        // Leaves the name and the URLs null, the size 0 and successful true.
        super();
    }

    /**
     * Creates the result.
     *
     * @param name
     *            The name of the uploaded file.
     * @param size
     *            The size of the uploaded file.
     * @param downloadURL
     *            The download url.
     * @param thumbnailURL
     *            The thumbnail url.
     * @param deleteURL
     *            The delete url.
     */
    public ResultOfUploadedFile(final String name, final long size, final String downloadURL,
            final String thumbnailURL, final String deleteURL) {
        // successful is not a parameter, so every result built here reports success.
        super();
        this.name = name;
        this.size = size;
        this.downloadURL = downloadURL;
        this.thumbnailURL = thumbnailURL;
        this.deleteURL = deleteURL;
    }

    public String getDeleteURL() {
        return deleteURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    /**
     * Defaults to true, and nothing in this class ever sets it to false.
     */
    public boolean isSuccessful() {
        return successful;
    }

}
