/*
 * Shows one Page to JSF data components through the DataModel contract. Row indexes count within
 * the page's elements, while getRowCount gives the total across all pages, so callers should check
 * isRowAvailable. Without a page, the counts and the index are -1.
 */
package org.everit.faces.components.api;

import java.io.Serializable;
import java.util.List;

import javax.faces.model.DataModel;

import org.everit.util.core.paging.Page;

public class PagedDataModel<T extends Serializable> extends DataModel<T> {

  private Page<T> page;

  /**
   * Starts at 0 and is kept when a new page is set.
   */
  private int rowIndex;

  @Override
  public int getRowCount() {
    if (page == null) {
      return -1;
    }
    return (int) page.getNumberOfAllElements();
  }

  @Override
  public T getRowData() {
    if (page == null) {
      return null;
    }
    // A bad index throws, while a missing page gives null.
    if ((rowIndex < 0)) {
      throw new IllegalArgumentException(
          "Invalid rowIndex [" + rowIndex + "]. Not within page!");
    }
    List<T> elements = page.getElements();
    int elementsSize = elements.size();
    if (rowIndex >= elementsSize) {
      throw new IllegalArgumentException("Invalid rowIndex [" + rowIndex
          + "]. Not within page! " + "Available elementsSize [" + elementsSize
          + "]");
    }

    return elements.get(rowIndex);
  }

  @Override
  public int getRowIndex() {
    if (page == null) {
      return -1;
    }
    return rowIndex;
  }

  public int getRows() {
    if (page == null) {
      return -1;
    }
    return page.getElements().size();
  }

  @Override
  public Object getWrappedData() {
    return page;
  }

  @Override
  public boolean isRowAvailable() {
    if (page == null) {
      return false;
    }
    if (rowIndex < 0) {
      return false;
    }
    return rowIndex < page.getElements().size();
  }

  public void setPage(final Page<T> page) {
    this.page = page;
  }

  @Override
  public void setRowIndex(final int rowIndex) {
    this.rowIndex = rowIndex;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setWrappedData(final Object data) {
    setPage((Page<T>) data);
  }

}
