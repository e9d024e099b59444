package org.everit.faces.components.context;

import java.io.IOException;
import java.io.InputStream;

import javax.faces.context.ExternalContext;
import javax.servlet.ServletRequest;

import org.apache.commons.fileupload.RequestContext;

/**
 * The commons-fileupload {@link RequestContext} of the request of a JSF external context.
 */
public class JSFRequestContext implements RequestContext {

  /**
   * The external context of the request.
   */
  private final ExternalContext externalContext;

  /**
   * Creates the request context.
   *
   * @param externalContext
   *          The external context of the request.
   */
  public JSFRequestContext(final ExternalContext externalContext) {
    this.externalContext = externalContext;
  }

  @Override
  public String getCharacterEncoding() {
    return externalContext.getRequestCharacterEncoding();
  }

  @Override
  public String getContentType() {
    return externalContext.getRequestContentType();
  }

  @Override
  public int getContentLength() {
    return externalContext.getRequestContentLength();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return ((ServletRequest) externalContext.getRequest()).getInputStream();
  }
}
