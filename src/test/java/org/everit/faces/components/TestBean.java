package org.everit.faces.components;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The session scoped bean of the test pages.
 */
public class TestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int clicks;

    private List<UploadedFile> files;

    private final List<String> uploadedNames = new ArrayList<>();

    public List<UploadedFile> getFiles() {
        return files;
    }

    public void setFiles(List<UploadedFile> files) {
        this.files = files;
    }

    public List<String> getUploadedNames() {
        return uploadedNames;
    }

    public void upload(FileUploadEvent event) {
        for (UploadedFile file : event.getUploadFiles()) {
            uploadedNames.add(file.getName());
        }
    }

    public int getClicks() {
        return clicks;
    }

    public void click() {
        clicks++;
    }

    public String getText() {
        return "Hello wonderful world";
    }

    public int getNumber() {
        return 5;
    }

    public String getReplacement() {
        return "~";
    }
}
