package org.everit.faces.components.context;

import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.faces.context.PartialViewContextFactory;

import org.everit.faces.components.FileUploadComponent;

/**
 * Factory to produce {@link EveritPartialViewContext} objects.
 */
public class EveritPartialViewContextFactory extends PartialViewContextFactory {

  /**
   * Wrapped partial view context factory.
   */
  private PartialViewContextFactory wrapped;

  /**
   * Default constructor to wrap the partial view context factory.
   * 
   * @param original
   *          Partial view context factory.
   */
  public EveritPartialViewContextFactory(final PartialViewContextFactory original) {
    wrapped = original;
  }

  /**
   * Try to get information of the multipart identifier. If it exists then the request could be file upload.
   * 
   * @param context
   *          Faces context of the current request.
   * @return Partial view context for the current request.
   */
  @Override
  public PartialViewContext getPartialViewContext(final FacesContext context) {

    // The wrapped context is always created, and it is returned as-is when the marker is absent.
    PartialViewContext wrappedContext = wrapped.getPartialViewContext(context);

    // Any non-null value marks an upload, including an empty one. If the external context is an
    // EveritExternalContext, this map also holds multipart form fields.
    if (context.getExternalContext().getRequestParameterMap()
        .get(FileUploadComponent.PARAM_FILE_UPLOAD) != null) {
      return new EveritPartialViewContext(wrappedContext, true);
    } else {
      return wrappedContext;
    }
  }

}
