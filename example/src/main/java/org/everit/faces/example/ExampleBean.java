/*
 * Backs an example page with per-instance state. A paged provider serves the fixed fruit list four
 * entries at a time, and `suggest` refills the suggestion list from the typed fruit prefix. The
 * action methods count popup openings and saves, the upload listener prints each file's name and
 * size, and `getDay` builds timeline items for one day.
 */
package org.everit.faces.example;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.everit.faces.components.FileUploadEvent;
import org.everit.faces.components.UploadedFile;
import org.everit.faces.components.VisualTimelineItem;
import org.everit.faces.components.api.AbstractPagedDataModelProvider;
import org.everit.util.core.paging.Page;
import org.everit.util.core.paging.Range;

/**
 * The session scoped bean of the example page.
 */
public class ExampleBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final List<String> FRUITS = Arrays.asList("apple", "apricot", "banana", "blackberry", "cherry",
            "coconut", "grape", "lemon", "lime", "mango", "melon", "orange", "peach", "pear", "plum", "raspberry");

    private final AbstractPagedDataModelProvider<String> fruitProvider = new AbstractPagedDataModelProvider<String>() {

        @Override
        protected long getDefaultPageSize() {
            return 4;
        }

        @Override
        protected Page<String> getPage(final Range range) {
            // The range is turned into a sublist, with `to` clamped to the list size; for example,
            // first result 14 with max 4 gives min(16, 18) = 16, so only plum and raspberry are
            // returned.
            int from = range.getFirstResult().intValue();
            int to = Math.min(FRUITS.size(), from + range.getMaxResults().intValue());
            // The total is the full list size, so the pager knows there are 16 items however short
            // the last page is.
            return new Page<String>(FRUITS.subList(from, to), FRUITS.size(), range);
        }
    };

    private List<UploadedFile> files;

    private String fruit;

    private List<String> suggestions = new ArrayList<String>();

    private int popupOpenings;

    private int saves;

    public AbstractPagedDataModelProvider<String> getFruitProvider() {
        return fruitProvider;
    }

    public List<UploadedFile> getFiles() {
        return files;
    }

    public void setFiles(final List<UploadedFile> files) {
        this.files = files;
    }

    /**
     * Called with the files of each upload.
     */
    public void upload(final FileUploadEvent event) {
        for (UploadedFile file : event.getUploadFiles()) {
            System.out.println("Uploaded " + file.getName() + " (" + file.getSize() + " bytes)");
        }
    }

    public String getFruit() {
        return fruit;
    }

    public void setFruit(final String fruit) {
        this.fruit = fruit;
    }

    public List<String> getSuggestions() {
        return suggestions;
    }

    /**
     * Suggests the fruits that start with what is typed.
     */
    public void suggest(final ActionEvent event) {
        // A new list is built on each call rather than clearing the old one, so a list already
        // handed out by `getSuggestions` keeps its earlier contents.
        suggestions = new ArrayList<String>();
        for (String candidate : FRUITS) {
            // A null or empty prefix leaves the suggestions empty, and matching is case sensitive:
            // "l" yields lemon and lime, while "L" yields nothing.
            if ((fruit != null) && !fruit.isEmpty() && candidate.startsWith(fruit)) {
                suggestions.add(candidate);
            }
        }
    }

    public int getPopupOpenings() {
        return popupOpenings;
    }

    public void openPopup(final ActionEvent event) {
        popupOpenings++;
    }

    public int getSaves() {
        return saves;
    }

    public void save() {
        saves++;
    }

    /**
     * The events of a day, in minutes.
     */
    public List<VisualTimelineItem> getDay() {
        // Times are minutes from midnight, as the doc comment says: 480 is 8:00, 1020 is 17:00,
        // and 1440 is the end of the day; a new list is returned on every call.
        return new ArrayList<VisualTimelineItem>(Arrays.asList(new VisualTimelineItem(0L, "midnight", "rest", "gray"),
                new VisualTimelineItem(480L, "sleep", "rest", "navy"), new VisualTimelineItem(1020L, "work", "work", "orange"),
                new VisualTimelineItem(1440L, "evening", "rest", "green")));
    }

    public String getGreeting() {
        return "Hello, the render-invoke method ran.";
    }

    public void prepare() {
    }
}
