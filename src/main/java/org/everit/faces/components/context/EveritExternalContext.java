package org.everit.faces.components.context;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.servlet.ServletContext;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.everit.faces.components.CommonsUploadFile;
import org.everit.faces.components.FileUploadComponent;
import org.everit.faces.components.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * External context wrapper for JSF so it is able to handle multipart form requests.
 */
public class EveritExternalContext extends ExternalContextWrapper {

  private static final Logger LOGGER = LoggerFactory.getLogger(EveritExternalContext.class);

  public static final String CLASSPATH_XHTML_EXTENSION = ".xhtml";

  /**
   * Default package for resolving non-existing xhtml resources.
   */
  public static final String CLASSPATH_XHTML_PACKAGE = "/META-INF/pages";

  /**
   * Non-file Multipart parameters to request.
   */
  private Map<String, String> multipartParameterMap = null;

  /**
   * Non-file Multipart parameters to request.
   */
  private Map<String, String[]> multipartParameterValuesMap = null;

  /**
   * Wrapped external context.
   */
  private ExternalContext wrapped;

  /**
   * Default constructor to wrap an external context.
   * 
   * @param wrapped
   *          Wrapped external context.
   */
  public EveritExternalContext(final ExternalContext wrapped) {
    this.wrapped = wrapped;
    // Parsing happens once, here, so the multipart maps stay fixed for the life of this wrapper.
    // Until it finishes, the getters below delegate unchanged.
    parse();
  }

  /**
   * Return unmodifiable map of non-file request parameters.
   * 
   * @return Unmodifiable map of non-file request parameters.
   */
  @Override
  public Map<String, String> getRequestParameterMap() {
    if (multipartParameterMap != null) {
      // Multipart fields are added last, so they override any wrapped parameter with the same
      // name.
      Map<String, String> result = new HashMap<String, String>(super.getRequestParameterMap());
      result.putAll(multipartParameterMap);
      return Collections.unmodifiableMap(result);
    } else {
      return wrapped.getRequestParameterMap();
    }
  }

  /**
   * Return union of non-file request parameter names and the names from the {@link EveritExternalContext#getRequestParameterMap()}.
   * 
   * @return Union of non-file request parameter names and the names from the {@link EveritExternalContext#getRequestParameterMap()}.
   */
  @Override
  public Iterator<String> getRequestParameterNames() {
    if (multipartParameterMap != null) {
      // Names are not de-duplicated, so a name present in both sources is returned twice.
      return IteratorUtils.chainedIterator(super.getRequestParameterNames(),
          multipartParameterMap.keySet().iterator());
    } else {
      return wrapped.getRequestParameterNames();
    }
  }

  /**
   * Return unmodifiable map of non-file parameter name, value(s) pairs.
   * 
   * @return Unmodifiable map of non-file parameter name, value(s) pairs.
   */
  @Override
  public Map<String, String[]> getRequestParameterValuesMap() {
    // Checking one map is enough because parse assigns both maps together.
    if (multipartParameterMap != null) {
      Map<String, String[]> result = new HashMap<String, String[]>(super.getRequestParameterValuesMap());
      result.putAll(multipartParameterValuesMap);
      return Collections.unmodifiableMap(result);
    } else {
      return super.getRequestParameterValuesMap();
    }
  }

  /**
   * <p>
   * Return a URL allowing access to the resource mapped to the specified path, if there is one; otherwise, return <code>null</code>.
   * </p>
   * <p>
   * When retrieving the resource we first try to retrieve it from the servlet context, and if it is missing, we will retrieve the resource from
   * the classpath (only from the {@link EveritExternalContext#CLASSPATH_XHTML_PACKAGE} and only xhtml files).
   * </p>
   * 
   * @param path
   *          Path to the desired resource, such as <code>/index.xhtml</code>.
   * @return URL for the resource to be retrieved.
   * @throws MalformedURLException
   *           Thrown when malformed URL pattern is found.
   */
  @Override
  public URL getResource(final String path) throws MalformedURLException {
    URL resource = wrapped.getResource(path);
    // The classpath fallback applies only when the servlet context has no such resource and the
    // path ends in .xhtml.
    if (resource == null && path.endsWith(CLASSPATH_XHTML_EXTENSION)) {
      Object contextObj = wrapped.getContext();
      ClassLoader contextClassLoader = null;
      if (contextObj instanceof ServletContext) {
        ServletContext servletContext = (ServletContext) contextObj;
        // ServletContext.getClassLoader exists only from Servlet 3.0. Under a security manager it
        // may throw AccessControlException, and the thread context loader is then used instead.
        if (servletContext.getMajorVersion() >= 3) {
          try {
            contextClassLoader = servletContext.getClassLoader();
          } catch (AccessControlException e) {
            LOGGER.debug("Failed to get classloader from servlet context,"
                + " will be read from the current thread insted", e);
          }
        }
      }
      if (contextClassLoader == null) {
        contextClassLoader = Thread.currentThread().getContextClassLoader();
      }
      // The thread context loader may also be null, and the result then stays null.
      if (contextClassLoader != null) {
        // The leading slash is dropped because ClassLoader names are relative. For example,
        // "/index.xhtml" becomes "META-INF/pages/index.xhtml", so the path must start with "/".
        resource = contextClassLoader.getResource(CLASSPATH_XHTML_PACKAGE.substring(1) + path);
      }
    }
    return resource;
  }

  @Override
  public ExternalContext getWrapped() {
    return wrapped;
  }

  /**
   * Parse JSF external context and store the parsings result.
   */
  private void parse() {
    RequestContext ctx = new JSFRequestContext(this);

    // For non-multipart requests both maps stay null, and every getter delegates to the wrapped
    // context.
    if (FileUploadBase.isMultipartContent(ctx)) {
      FileUpload fileUpload = new FileUpload(new DiskFileItemFactory());
      List<UploadedFile> tmpUploadFiles = new ArrayList<UploadedFile>();
      try {
        List<FileItem> fileItems = fileUpload.parseRequest(ctx);
        Map<String, String> tmpMultipartParams = new HashMap<String, String>();
        Map<String, String[]> tmpMultipartValues = new HashMap<String, String[]>();
        for (FileItem fileItem : fileItems) {
          if (fileItem.isFormField()) {
            tmpMultipartParams.put(fileItem.getFieldName(), fileItem.getString());
            // A repeated field gathers all its values in order, while the single-value map keeps
            // the last one. For example, a=1 and a=2 give "2" and ["1","2"].
            String[] values = tmpMultipartValues.getOrDefault(fileItem.getFieldName(), new String[0]);
            values = Arrays.copyOf(values, values.length + 1);
            values[values.length - 1] = fileItem.getString();
            tmpMultipartValues.put(fileItem.getFieldName(), values);
          } else {
            tmpUploadFiles.add(new CommonsUploadFile(fileItem));
          }
        }
        // Both maps are set only after the whole body parsed. On FileUploadException they stay
        // null and the FacesException escapes the constructor.
        multipartParameterMap = tmpMultipartParams;
        multipartParameterValuesMap = tmpMultipartValues;
      } catch (FileUploadException e) {
        throw new FacesException(e);
      }
      // Only the wrapped context's parameters are checked, not the parsed form fields. The list is
      // stored only when the marker parameter is there, and it may be empty.
      if (wrapped.getRequestParameterMap().containsKey(FileUploadComponent.PARAM_FILE_UPLOAD)) {
        wrapped.getRequestMap().put(FileUploadComponent.REQUEST_ATTR_UPLOADFILE_LIST,
            Collections.unmodifiableList(tmpUploadFiles));
      }
    }
  }
}
