package org.everit.faces.components.context;

import javax.faces.context.PartialViewContext;
import javax.faces.context.PartialViewContextWrapper;

/**
 * Partial view context wrapper.
 */
public class EveritPartialViewContext extends PartialViewContextWrapper {

  /**
   * Mark partial request processing.
   */
  private boolean fileUpload;

  /**
   * Wrapped partial view context.
   */
  private PartialViewContext wrapped;

  /**
   * Default constructor with defaults to wrap a partial view context and a manual way of handling request as partial.
   * 
   * @param original
   *          Wrapped partial view context.
   * @param fileUpload
   *          Manual way of handling request as partial request.
   */
  public EveritPartialViewContext(final PartialViewContext original, final boolean fileUpload) {
    wrapped = original;
    this.fileUpload = fileUpload;
  }

  @Override
  public PartialViewContext getWrapped() {
    return wrapped;
  }

  /**
   * Return the information whether this request was handled manually.
   * 
   * @return The information whether this request was handled manually.
   */
  @Override
  public boolean isAjaxRequest() {
    // The wrapped context's own answer is ignored and only the flag given at construction counts.
    return fileUpload;
  }

  /**
   * Return the information whether this request was handled manually.
   * 
   * @return The information whether this request was handled manually.
   */
  public boolean isFileUpload() {
    return fileUpload;
  }

  /**
   * Return the information whether this request was handled manually.
   * 
   * @return The information whether this request was handled manually.
   */
  @Override
  public boolean isPartialRequest() {
    // This is the same flag as isAjaxRequest, so it is not affected by setPartialRequest.
    return fileUpload;
  }

  /**
   * Sets partial handling of the reuqest.
   * 
   * @param isPartialRequest
   *          partial handling of the reuqest.
   */
  @Override
  public void setPartialRequest(final boolean isPartialRequest) {
    // The change reaches only the wrapped context and leaves the fileUpload flag unchanged.
    wrapped.setPartialRequest(isPartialRequest);
  }
}
