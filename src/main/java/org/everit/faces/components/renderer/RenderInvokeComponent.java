/*
 * Renders a DIV wrapper carrying the component's client id and, before its children are drawn,
 * invokes the method expression from the method attribute with no arguments. The outcome is either
 * a private success marker or an error message. It is stored in a per-request map keyed by the
 * expression string, so later components using the same expression in that request reuse it unless
 * ignoreCache is true. On success the children are encoded inside the wrapper. On failure an inner
 * DIV, with the optional errorMessageStyleClass, holds a message built from the exception.
 */
package org.everit.faces.components.renderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.everit.localization.faces.api.LocalizedMessageService;
import org.everit.serviceutil.api.exception.AbstractServiceException;
import org.everit.serviceutil.core.ServiceLocatorUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component to invoke a MethodExpression.
 *
 */
public class RenderInvokeComponent extends UINamingContainer {

  private enum AttributeKeys {
    method,
    ignoreCache,
    errorMessageStyleClass
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(RenderInvokeComponent.class);

  private static final String DIV = "DIV";

  private static final String CLASS = "class";

  private static final String ID = "id";

  private static final String CACHE_ID = RenderInvokeComponent.class.getName()
      + ".MethodExpressionCache";

  /**
   * Random per class load, so no message text can be mistaken for success; invokeMethod stores it
   * in the cache exactly like an error text.
   */
  private static final String SUCCESSFUL = UUID.randomUUID().toString();

  public RenderInvokeComponent() {
    Map<String, Object> requestMap = getFacesContext().getExternalContext()
        .getRequestMap();

    // Registers the request-scoped result map as soon as a component is built; getCache repeats
    // the same lookup-or-create, so either path leaves one shared map per request.
    Map<String, String> cache = (Map) requestMap.get(CACHE_ID);
    if (cache == null) {
      cache = new HashMap<>();
      requestMap.put(CACHE_ID, cache);
    }
  }

  @Override
  public void encodeBegin(final FacesContext context) throws IOException {
    ResponseWriter responseWriter = context.getResponseWriter();

    // Start parent div
    responseWriter.startElement(DIV, this);
    responseWriter.writeAttribute(ID, getClientId(), null);
  }

  @Override
  public void encodeChildren(final FacesContext context) throws IOException {
    String errorMessage = invokeMethod();

    // Children are encoded only when the method ran, or was cached, without error; otherwise they
    // are skipped and only the message is written.
    if (SUCCESSFUL.equals(errorMessage)) {
      if (getChildCount() > 0) {
        for (UIComponent child : getChildren()) {
          child.encodeAll(context);
        }
      }
    } else {
      ResponseWriter responseWriter = context.getResponseWriter();
      responseWriter.startElement(DIV, this);

      String errorMessageStyleClass = getErrorMessageStyleClassAttributeValue();
      if (errorMessageStyleClass != null && !errorMessageStyleClass.isEmpty()) {
        responseWriter.writeAttribute(CLASS, errorMessageStyleClass, null);
      }
      responseWriter.write(errorMessage);
      responseWriter.endElement(DIV);
    }
  }

  @Override
  public void encodeEnd(final FacesContext context) throws IOException {
    ResponseWriter responseWriter = context.getResponseWriter();
    responseWriter.endElement(DIV);
  }

  private Map<String, String> getCache() {
    Map<String, Object> requestMap = getFacesContext().getExternalContext()
        .getRequestMap();

    Map<String, String> cache = (Map) requestMap.get(CACHE_ID);
    if (cache == null) {
      cache = new HashMap<>();
      requestMap.put(CACHE_ID, cache);
    }

    return cache;
  }

  /**
   * Attributes may hold a literal or a ValueExpression; expressions are evaluated in the current
   * EL context, so callers get the resolved value, which may be null.
   */
  private Object getCompositeAttribute(final String key) {
    Object value = getAttributes().get(key);

    // Check if the value is expression value and try to resolve it
    if (value instanceof ValueExpression) {
      ValueExpression valueExpression = (ValueExpression) getAttributes().get(key);
      value = valueExpression.getValue(getFacesContext().getELContext());
    }

    return value;
  }

  /**
   * Uses LocalizedMessageService when it can be located; otherwise falls back to the exception's
   * class name, so a failure still produces some text.
   */
  private String getErrorMessage(final Throwable throwable) {
    LocalizedMessageService localizedMessageService = getLocalizedMessageService();
    if (localizedMessageService != null) {
      return localizedMessageService.getLocalizedValue(throwable);
    } else {
      LOGGER.warn("Failed to show error message via LocalizedMessageService,"
          + " because the service is null");
      return throwable.getClass().getName();
    }
  }

  private String getErrorMessageStyleClassAttributeValue() {
    return (String) getCompositeAttribute(AttributeKeys.errorMessageStyleClass.toString());
  }

  private LocalizedMessageService getLocalizedMessageService() {
    try {
      return ServiceLocatorUtil.getService(LocalizedMessageService.class);
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
      return null;
    }
  }

  /**
   * Returning true makes JSF call encodeChildren instead of rendering children itself, which is
   * what lets a failed invocation suppress them.
   */
  @Override
  public boolean getRendersChildren() {
    return true;
  }

  /**
   * Prefers the first AbstractServiceException found in the cause chain, so a wrapped service
   * error is shown with its own message rather than the wrapper's.
   */
  private String handleException(final Throwable throwable) {
    LOGGER.error("Exception handled", throwable);
    Throwable cause = AbstractServiceException.getAbstractServiceExceptionFromCausedBys(throwable);

    if (cause instanceof AbstractServiceException) {
      return getErrorMessage(cause);
    } else {
      return getErrorMessage(throwable);
    }
  }

  private String invokeMethod() {
    MethodExpression methodExpression = (MethodExpression) getAttributes().get(AttributeKeys.method.toString());

    String errorMessage = null;

    // Example: two components on one page both bound to #{bean.load}; the first invokes and stores
    // the marker, the second finds it here and returns without calling the bean again.
    if (!isIgnoreCache()) {
      // Trying from cache
      errorMessage = getCache().get(methodExpression.getExpressionString());
      if (errorMessage != null) {
        return errorMessage;
      }
    }

    try {
      ELContext elContext = getFacesContext().getELContext();
      methodExpression.invoke(elContext, null);
      errorMessage = SUCCESSFUL;
    } catch (ELException e) {
      LOGGER.error("Failed to invoke methodExpression: " + methodExpression.toString(), e);
      // EL wraps exceptions thrown by the target method; unwrapping hands handleException the
      // method's own exception.
      errorMessage = handleException(e.getCause() != null ? e.getCause() : e);
    } catch (Exception e) {
      LOGGER.error("Failed to invoke methodExpression: " + methodExpression.toString(), e);
      errorMessage = handleException(e);
    }

    // Failures are cached too, so with caching on, a failing expression is replayed rather than
    // retried for the rest of the request.
    getCache().put(methodExpression.getExpressionString(), errorMessage);

    return errorMessage;
  }

  private boolean isIgnoreCache() {
    return (Boolean) getCompositeAttribute(AttributeKeys.ignoreCache.toString());
  }
}
