/*
 * Holds a resource name with an optional library and content type. It converts between that triple
 * and the library:resource[:contentType] text used as keys in the replacement mappings: valueOf
 * and valuesOf parse the text, and toString produces it.
 */
package org.everit.faces.components.resource;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.everit.util.core.validation.ValidationUtil;

/**
 * Resource descriptor.
 *
 */
public class ResourceDescriptor {

  public static final String MAPPING_SEPARATOR = ";";

  public static final String NAME_SEPARATOR = ":";

  /**
   * Tokens are read library first, then resource, then an optional content type; further tokens
   * are ignored. StringTokenizer skips empty tokens, so a:b and a::b parse alike.
   */
  public static ResourceDescriptor valueOf(final String name) {
    ValidationUtil.isNotEmpty(name, "name");

    StringTokenizer nameTokenizer = new StringTokenizer(name, NAME_SEPARATOR);

    String libraryName = nameTokenizer.nextToken();
    String resourceName = nameTokenizer.nextToken();

    String contentType = nameTokenizer.hasMoreTokens() ? nameTokenizer.nextToken() : null;

    return new ResourceDescriptor(resourceName, libraryName, contentType);
  }

  /**
   * Splits on ; and parses each piece with valueOf, keeping input order; for example,
   * a:x.js;b:y.css gives two descriptors.
   */
  public static List<ResourceDescriptor> valuesOf(final String mappings) {
    ValidationUtil.isNotEmpty(mappings, "mappings");

    List<ResourceDescriptor> resourceDescriptors = new ArrayList<ResourceDescriptor>();

    StringTokenizer mappingsTokenizer = new StringTokenizer(mappings, MAPPING_SEPARATOR);

    while (mappingsTokenizer.hasMoreTokens()) {
      String name = mappingsTokenizer.nextToken();
      ResourceDescriptor resourceDescriptor = valueOf(name);
      resourceDescriptors.add(resourceDescriptor);
    }

    return resourceDescriptors;
  }

  private final String resourceName;

  private final String libraryName;

  private final String contentType;

  public ResourceDescriptor(final String resourceName, final String libraryName,
      final String contentType) {
    ValidationUtil.isNotNull(resourceName, "resourceName");

    this.resourceName = resourceName;
    this.libraryName = libraryName;
    this.contentType = contentType;

  }

  public String getContentType() {
    return contentType;
  }

  public String getLibraryName() {
    return libraryName;
  }

  public String getResourceName() {
    return resourceName;
  }

  /**
   * Inverse of valueOf for parsed entries: lib:app.js:text/javascript rebuilds the same text. A
   * null library still emits the leading colon, giving :app.js.
   */
  @Override
  public String toString() {
    StringBuilder nameBuilder = new StringBuilder();

    if (libraryName != null) {
      nameBuilder.append(libraryName);
    }
    nameBuilder.append(NAME_SEPARATOR);

    nameBuilder.append(resourceName);

    if (contentType != null) {
      nameBuilder.append(NAME_SEPARATOR);
      nameBuilder.append(contentType);
    }

    return nameBuilder.toString();

  }
}
