/*
 * Stand-in for Everit's org.everit.util.core.paging.PagedRange (not served by any registry): only the members
 * that this library calls.
 */
package org.everit.util.core.paging;

/**
 * The {@link Range} of one page.
 */
public class PagedRange extends Range {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the range of a page.
     *
     * @param pageIndex
     *            The 1-based index of the page.
     * @param pageSize
     *            The number of elements on a page.
     */
    public PagedRange(final long pageIndex, final long pageSize) {
        super((pageIndex - 1) * pageSize, pageSize);
    }
}
