/*
 * Carries one upload batch from FileUploadComponent.decode to its listeners: the files and a map
 * from each file to its result, which decode reads after the broadcast to decide which files to
 * keep. Only FileUploadListener instances are accepted, and they receive the event through
 * processUploadFiles.
 */
package org.everit.faces.components;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

public class FileUploadEvent extends FacesEvent {

	private static final long serialVersionUID = 1L;

	private List<UploadedFile> uploadFiles;

	/**
	 * The constructor always replaces this initial map with the one it is given.
	 */
	private Map<UploadedFile, ResultOfUploadedFile> uploadFileResults = new HashMap<UploadedFile, ResultOfUploadedFile>();

	public FileUploadEvent(UIComponent component, List<UploadedFile> uploadFiles, Map<UploadedFile, ResultOfUploadedFile> results) {
		super(component);
		this.uploadFiles = uploadFiles;
		this.uploadFileResults = results;
	}

	public Map<UploadedFile, ResultOfUploadedFile> getUploadFileResults() {
		return uploadFileResults;
	}

	public List<UploadedFile> getUploadFiles() {
		return uploadFiles;
	}

	@Override
	public boolean isAppropriateListener(FacesListener listener) {
		if (listener == null) {
			return false;
		} else {
			return listener instanceof FileUploadListener;
		}
	}

	@Override
	public void processListener(FacesListener listener) {
		((FileUploadListener) listener).processUploadFiles(this);
	}

}
