package org.everit.faces.components.api;

import java.io.Serializable;

import javax.faces.model.DataModel;

import org.everit.util.core.paging.Page;
import org.everit.util.core.paging.Range;

public class PagedListDataModel<T extends Serializable> extends DataModel<T> {

  private final DataProvider<T> dataProvider;

  private final int pageSize;

  private int rowIndex;

  private Page<T> page;

  /**
   * -1 marks that nothing has been fetched yet; reset restores it.
   */
  private int lastStartRow = -1;

  private Page<T> lastPage;

  public PagedListDataModel(final DataProvider<T> dataProvider, final int pageSize) {
    this.dataProvider = dataProvider;
    this.pageSize = pageSize;
  }

  /**
   * This method fetches the appropriate list of records from the datasource within the specified
   * range.
   *
   * @param startRow
   *          The offset
   * @return paged data
   */
  public Page<T> fetchPage(final int startRow) {
    Range range = new Range(Long.valueOf(startRow), (long) pageSize);
    return dataProvider.getItemsByRange(range);
  }

  /**
   * This method returns the first row of data of the loaded range.
   */
  public T getFirstData() {
    if ((getPage() != null) && !getPage().getElements().isEmpty()) {
      return getPage().getElements().get(0);
    }

    return null;
  }

  public Page<T> getPage() {
    // Fetched lazily once; rowIndex -1, the no-row state, is read from row 0.
    if (page != null) {
      return page;
    }

    int startRow = rowIndex;
    if (rowIndex == -1) {
      startRow = 0;
    }

    page = suggestFetchPage(startRow);
    return page;
  }

  @Override
  public int getRowCount() {
    return (int) getPage().getNumberOfAllElements();
  }

  /**
   * This method returns the row data on the given rowIndex within a range. If the index is not
   * available, it will dynamically change the range and fetch the list.
   */
  @Override
  public T getRowData() {
    if (rowIndex < 0) {
      throw new IllegalArgumentException(
          "Invalid rowIndex [" + rowIndex + "] for PagedListDataModel; not within page");

    }

    if (page == null) {
      page = suggestFetchPage(rowIndex);
    }

    // Reuses the cached page when it was fetched from this start row; otherwise fetches again from
    // rowIndex.
    if (rowIndex == page.getFirstResult()) {
      page = suggestFetchPage(rowIndex);
    }

    int datasetSize = (int) page.getNumberOfAllElements();
    int startRow = (int) page.getFirstResult();
    int nRows = page.getElements().size();
    int endRow = startRow + nRows;

    // Checked against the total reported by the loaded page.
    if (rowIndex >= datasetSize) {
      throw new IllegalArgumentException("Invalid rowIndex");
    }

    // Outside the loaded rows, fetch a page starting at rowIndex itself, not at a page boundary:
    // page size 10, rows 0-9 loaded, row 15 loads rows 15-24.
    if (rowIndex < startRow) {
      page = suggestFetchPage(rowIndex);
      startRow = (int) page.getFirstResult();
    } else if (rowIndex >= endRow) {
      page = suggestFetchPage(rowIndex);
      startRow = (int) page.getFirstResult();
    }

    // Elements are indexed relative to the page's first row.
    return page.getElements().get(rowIndex - startRow);
  }

  @Override
  public int getRowIndex() {
    return rowIndex;
  }

  /**
   * This method returns the wrapped data as list.
   */
  @Override
  public Object getWrappedData() {
    // Only the loaded page's elements, not the whole data set.
    return getPage().getElements();
  }

  @Override
  public boolean isRowAvailable() {
    Page<T> actualPage = getPage();

    if (actualPage == null) {
      return false;
    }

    if (rowIndex < 0) {
      return false;
    }

    // Compared to the total, so a row outside the loaded page counts as available and getRowData
    // fetches it.
    return rowIndex < actualPage.getNumberOfAllElements();
  }

  public void reset() {
    page = null;
    lastPage = null;
    lastStartRow = -1;
  }

  @Override
  public void setRowIndex(final int rowIndex) {
    this.rowIndex = rowIndex;
  }

  @Override
  public void setWrappedData(final Object data) {
    throw new UnsupportedOperationException("setWrappedData");
  }

  private Page<T> suggestFetchPage(final int startRow) {
    // Repeating the last start row returns the cached page without calling the provider; reset
    // clears this cache.
    if (lastStartRow == startRow) {
      return lastPage;
    }
    lastStartRow = startRow;

    lastPage = fetchPage(startRow);

    return lastPage;
  }

}
