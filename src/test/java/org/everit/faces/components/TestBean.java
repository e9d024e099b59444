package org.everit.faces.components;

import java.io.Serializable;

/**
 * The session scoped bean of the test pages.
 */
public class TestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int clicks;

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
