/*
 * Holds the state and actions that the test pages bind to, and serves 23 generated rows in two
 * ways: as the DataProvider of a PagedListDataModel, and through an anonymous
 * AbstractPagedDataModelProvider; both cut their rows with slice. Counters for clicks, openings
 * and invocations, the recorded range starts and the uploaded names let the tests check how often
 * and in what order the components called the bean. It also defines a service exception and a
 * localizer used by the error rendering tests.
 */
package org.everit.faces.components;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.ListDataModel;

import org.everit.faces.components.api.AbstractPagedDataModelProvider;
import org.everit.faces.components.api.DataProvider;
import org.everit.faces.components.api.PagedListDataModel;
import org.everit.localization.faces.api.LocalizedMessageService;
import org.everit.serviceutil.api.exception.AbstractServiceException;
import org.everit.util.core.paging.Page;
import org.everit.util.core.paging.Range;

/**
 * The session scoped bean of the test pages; it provides their rows too.
 */
public class TestBean implements Serializable, DataProvider<String> {

    private static final long serialVersionUID = 1L;

    /**
     * With 23 rows and pages of 5, the last page holds 3 rows.
     */
    private static final int ROWS = 23;

    private int clicks;

    private List<UploadedFile> files;

    private final List<String> uploadedNames = new ArrayList<>();

    /**
     * The first result of each range asked through getItemsByRange, in order; the legacy paging
     * test reads this list.
     */
    private final List<Long> askedRanges = new ArrayList<>();

    /**
     * A page size of 5, with this bean as provider, so each load goes through getItemsByRange.
     */
    private final PagedListDataModel<String> listModel = new PagedListDataModel<>(this, 5);

    /**
     * A second paging source of page size 5 that slices rows without recording the ranges.
     */
    private final AbstractPagedDataModelProvider<String> provider = new AbstractPagedDataModelProvider<String>() {

        @Override
        protected long getDefaultPageSize() {
            return 5;
        }

        @Override
        protected Page<String> getPage(Range range) {
            return slice(range);
        }
    };

    /**
     * Transient, so the bound component is not serialized with the bean.
     */
    private transient DataScrollerComponent scroller;

    private Integer firstRow;

    private String suggestion;

    private List<String> choices;

    private List<String> items = new ArrayList<>();

    private int openings;

    private int invocations;

    /**
     * A service exception, thrown wrapped in another one.
     */
    public static class ServiceFailure extends AbstractServiceException {

        private static final long serialVersionUID = 1L;

        public ServiceFailure(String message) {
            super(message);
        }
    }

    /**
     * The LocalizedMessageService that a test registers.
     */
    public static class Localizer implements LocalizedMessageService {

        @Override
        public String getLocalizedValue(Throwable throwable) {
            // Prefixes "localized " to the message, so the ServiceFailure of fail gives "localized
            // deep".
            return "localized " + throwable.getMessage();
        }
    }

    /**
     * Numbers rows from 1 and stops at ROWS: first result 20 with 5 results gives min(23, 25) =
     * 23, so rows 21, 22 and 23, while the page still reports 23 in total.
     */
    private static Page<String> slice(Range range) {
        List<String> rows = new ArrayList<>();
        for (long i = range.getFirstResult(); i < Math.min(ROWS, range.getFirstResult() + range.getMaxResults()); i++) {
            rows.add("row " + (i + 1));
        }
        return new Page<>(rows, ROWS, range);
    }

    @Override
    public String getItemByKey(Object key) {
        // Each key is the row string itself, as getKey returns, so a cast gives the item back.
        return (String) key;
    }

    @Override
    public Page<String> getItemsByRange(Range range) {
        // Recorded before slicing, once per call, so repeated loads of one page appear more than
        // once.
        askedRanges.add(range.getFirstResult());
        return slice(range);
    }

    @Override
    public Object getKey(String element) {
        return element;
    }

    public List<Long> getAskedRanges() {
        return askedRanges;
    }

    public PagedListDataModel<String> getListModel() {
        return listModel;
    }

    public AbstractPagedDataModelProvider<String> getProvider() {
        return provider;
    }

    /**
     * A plain ListDataModel over an empty list, which the paging components reject.
     */
    public ListDataModel<String> getNotPaged() {
        return new ListDataModel<>(new ArrayList<String>());
    }

    public DataScrollerComponent getScroller() {
        return scroller;
    }

    public void setScroller(DataScrollerComponent scroller) {
        this.scroller = scroller;
    }

    public Integer getFirstRow() {
        return firstRow;
    }

    public void setFirstRow(Integer firstRow) {
        this.firstRow = firstRow;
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

    public int getClicks() {
        return clicks;
    }

    public void click() {
        clicks++;
    }

    public List<UploadedFile> getFiles() {
        return files;
    }

    public void setFiles(List<UploadedFile> files) {
        this.files = files;
    }

    public List<String> getUploadedNames() {
        return uploadedNames;
    }

    /**
     * Appends the name of each file of the event and never removes any, so names stay after a file
     * is deleted.
     */
    public void upload(FileUploadEvent event) {
        for (UploadedFile file : event.getUploadFiles()) {
            uploadedNames.add(file.getName());
        }
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public List<String> getChoices() {
        return choices;
    }

    public void setChoices(List<String> choices) {
        this.choices = choices;
    }

    public List<String> getItems() {
        return items;
    }

    public void refresh(ActionEvent event) {
        // Only a suggestion of exactly "a" gives items, one of them holding a double quote; any
        // other value, null included, gives an empty list.
        items = "a".equals(suggestion) ? Arrays.asList("a\"1", "a2") : new ArrayList<String>();
    }

    public int getOpenings() {
        return openings;
    }

    public void open(ActionEvent event) {
        openings++;
    }

    /**
     * Calls findClientIds with a string of two words, the empty string and null, joining the
     * results with '|'.
     */
    public String checkIds(FormCheckerComponent checker) {
        return checker.findClientIds("other missing") + "|" + checker.findClientIds("") + "|"
                + checker.findClientIds(null);
    }

    public List<VisualTimelineItem> getTimeline() {
        List<VisualTimelineItem> timeline = new ArrayList<>();
        // The values are not sorted; those below 100 are red and the others blue, each titled "at
        // " and its value.
        for (long value : new long[] { 150, 0, 80, 30, 200 }) {
            timeline.add(new VisualTimelineItem(value, "at " + value, "type", value < 100 ? "red" : "blue"));
        }
        return timeline;
    }

    public int getInvocations() {
        return invocations;
    }

    public void invoke() {
        invocations++;
    }

    public void fail() {
        // The service exception is the cause, not the thrown one, so the error output has to
        // search the cause chain.
        throw new IllegalStateException(new ServiceFailure("deep"));
    }
}
