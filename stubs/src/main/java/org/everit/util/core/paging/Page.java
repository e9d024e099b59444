/*
 * Stand-in for Everit's org.everit.util.core.paging.Page (not served by any registry): only the members
 * that this library calls, and the constructor that a provider needs.
 */
package org.everit.util.core.paging;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of elements out of all of them.
 *
 * @param <T>
 *            the type of the elements
 */
public class Page<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<T> elements;

    private final long numberOfAllElements;

    private final Range range;

    /**
     * Creates a page.
     *
     * @param elements
     *            The elements of the page.
     * @param numberOfAllElements
     *            The number of all the elements.
     * @param range
     *            The range that the page was asked for.
     */
    public Page(final List<T> elements, final long numberOfAllElements, final Range range) {
        this.elements = elements;
        this.numberOfAllElements = numberOfAllElements;
        this.range = range;
    }

    /**
     * Returns at most {@code max} page indexes around the current page, within the first and the last page.
     *
     * @param max
     *            The maximum number of the indexes.
     * @return The 1-based page indexes in ascending order.
     */
    public List<Long> getClickablePageIndexes(final int max) {
        long last = (numberOfAllElements + getPageSize() - 1) / getPageSize();
        long first = Math.max(1, Math.min(getPageIndex() - (max / 2), (last - max) + 1));
        List<Long> result = new ArrayList<Long>();
        for (long i = first; (i <= last) && (result.size() < max); i++) {
            result.add(i);
        }
        return result;
    }

    public List<T> getElements() {
        return elements;
    }

    public long getFirstResult() {
        return range.getFirstResult();
    }

    public long getNumberOfAllElements() {
        return numberOfAllElements;
    }

    /**
     * Returns the 1-based index of this page.
     *
     * @return The page index.
     */
    public long getPageIndex() {
        return (range.getFirstResult() / getPageSize()) + 1;
    }

    public Long getPageSize() {
        return range.getMaxResults();
    }
}
