/*
 * Fills one shared PagedDataModel with the page chosen by pageIndex and pageSize. Subclasses give
 * the default size and fetch the page for a range. initPagedDataModel must run after the index and
 * size are set and before the model is read, and each call replaces the page.
 */
package org.everit.faces.components.api;

import java.io.Serializable;

import org.everit.util.core.paging.Page;
import org.everit.util.core.paging.PagedRange;
import org.everit.util.core.paging.Range;

/**
 * Provides a {@link PagedDataModel} filled with one page of data.
 *
 * @param <T>
 *          the type of the provided paged data
 */
public abstract class AbstractPagedDataModelProvider<T extends Serializable> {

  private long pageIndex = 1;

  /**
   * Zero means unset, and initPagedDataModel then replaces it with the subclass default.
   */
  private long pageSize = 0;

  private final PagedDataModel<T> pagedDataModel = new PagedDataModel<>();

  protected abstract long getDefaultPageSize();

  protected abstract Page<T> getPage(Range range);

  public final PagedDataModel<T> getPagedDataModel() {
    return pagedDataModel;
  }

  public final long getPageIndex() {
    return pageIndex;
  }

  public final long getPageSize() {
    return pageSize;
  }

  public final void initPagedDataModel() {
    if (pageSize == 0) {
      pageSize = getDefaultPageSize();
    }

    PagedRange pagedRange = new PagedRange(pageIndex, pageSize);
    Page<T> page = getPage(pagedRange);

    pagedDataModel.setPage(page);
  }

  public final void setPageIndex(final long pageIndex) {
    this.pageIndex = pageIndex;
  }

  public final void setPageSize(final long pageSize) {
    this.pageSize = pageSize;
  }

}
