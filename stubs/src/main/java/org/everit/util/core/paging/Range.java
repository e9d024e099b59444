/*
 * Stand-in for Everit's org.everit.util.core.paging.Range (not served by any registry): only the members
 * that this library calls.
 */
package org.everit.util.core.paging;

import java.io.Serializable;

/**
 * A range of elements: the index of the first one and the number of them at most.
 */
public class Range implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long firstResult;

    private final Long maxResults;

    /**
     * Creates a range.
     *
     * @param firstResult
     *            The 0-based index of the first element.
     * @param maxResults
     *            The maximum number of elements.
     */
    public Range(final Long firstResult, final Long maxResults) {
        this.firstResult = firstResult;
        this.maxResults = maxResults;
    }

    public Long getFirstResult() {
        return firstResult;
    }

    public Long getMaxResults() {
        return maxResults;
    }
}
