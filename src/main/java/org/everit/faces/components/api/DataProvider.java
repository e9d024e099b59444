package org.everit.faces.components.api;

import java.io.Serializable;

import org.everit.util.core.paging.Page;
import org.everit.util.core.paging.Range;

/**
 * Supplies elements by key or by range.
 *
 * @param <T>
 *          the type of the provided elements
 */
public interface DataProvider<T extends Serializable> {

  T getItemByKey(Object key);

  /**
   * PagedListDataModel calls this with a start row and its fixed page size.
   */
  Page<T> getItemsByRange(Range range);

  Object getKey(T element);

}
