/*
 * Callback through which FileUploadEvent hands an upload batch to a handler.
 */
package org.everit.faces.components;

import javax.faces.event.FacesListener;

public interface FileUploadListener extends FacesListener {

	public void processUploadFiles(FileUploadEvent event);

}
