/*
 * Redirects JSF resource requests to replacement resources declared in a properties file on the
 * class path, then delegates creation to the wrapped handler. init reads the file named by the
 * context init parameter, or the default path. Each key is a replacement in
 * library:resource[:contentType] form, and each value is a ;-separated list of descriptors it
 * stands in for. These are flattened into a static map from replaced descriptor text to
 * replacement. Every createResource overload builds a descriptor from its arguments, resolves it
 * through replaceResource and passes the resulting names on.
 */
package org.everit.faces.components.resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.faces.application.Resource;
import javax.faces.application.ResourceHandler;
import javax.faces.application.ResourceHandlerWrapper;
import javax.faces.context.FacesContext;

/**
 * Support resource replacement based on the declaration of {@link ResourceDescriptor} objects in a
 * properties file, to be able to in line replacement of any resources.
 *
 */
public class ReplacerResourceHandlerWrapper extends ResourceHandlerWrapper {

  private static final String CONTEXT_PARAM_NAME = "org.everit.faces.components.resource."
      + "ReplacerResourceHandlerWrapper.properties";

  public static final String DEFAULT_RESOURCE_MAPPINGS_PROPERTIES = "META-INF/default-resource-mappings.properties";

  /**
   * Static, so it is shared by every instance loaded by this class loader; each init clears and
   * rebuilds it from its own file.
   */
  private static final Map<String, ResourceDescriptor> RESOURCE_DESCRIPTOR_CACHE = new HashMap<>();

  private ResourceHandler wrapped;

  public ReplacerResourceHandlerWrapper(final ResourceHandler wrapped) {
    this.wrapped = wrapped;

    String initParameter = FacesContext.getCurrentInstance().getExternalContext()
        .getInitParameter(CONTEXT_PARAM_NAME);

    String resourceMappingPropertiesLocation = initParameter == null
        ? DEFAULT_RESOURCE_MAPPINGS_PROPERTIES : initParameter;

    init(resourceMappingPropertiesLocation);
  }

  /**
   * Leaves the wrapped handler null and needs no FacesContext, so it serves replaceResource
   * lookups rather than resource creation.
   */
  ReplacerResourceHandlerWrapper(final String resourceMappingPropertiesLocation) {
    init(resourceMappingPropertiesLocation);
  }

  @Override
  public Resource createResource(final String resourceName) {
    ResourceDescriptor resourceDescriptor = replaceResource(resourceName, null, null);

    // Only the replacement's resource name is passed on, matching the single-argument signature.
    return super.createResource(resourceDescriptor.getResourceName());
  }

  @Override
  public Resource createResource(final String resourceName, final String libraryName) {
    ResourceDescriptor resourceDescriptor = replaceResource(resourceName, libraryName, null);

    return super.createResource(resourceDescriptor.getResourceName(),
        resourceDescriptor.getLibraryName());
  }

  @Override
  public Resource createResource(final String resourceName, final String libraryName,
      final String contentType) {
    ResourceDescriptor resourceDescriptor = replaceResource(resourceName, libraryName, contentType);

    return super.createResource(resourceDescriptor.getResourceName(),
        resourceDescriptor.getLibraryName(), resourceDescriptor.getContentType());
  }

  @Override
  public ResourceHandler getWrapped() {
    return wrapped;
  }

  private void init(final String resourceMappingPropertiesLocation) {
    ClassLoader classLoader = ReplacerResourceHandlerWrapper.class.getClassLoader();

    InputStream is = classLoader.getResourceAsStream(resourceMappingPropertiesLocation);

    Properties resourceMappings = new Properties();
    try {
      resourceMappings.load(is);

      RESOURCE_DESCRIPTOR_CACHE.clear();
      // Example: the entry lib2:new.js=lib1:old.js;lib1:older.js adds keys lib1:old.js and
      // lib1:older.js, both mapped to new.js in lib2; a key listed under two replacements keeps
      // the one read later.
      for (Object nameObject : resourceMappings.keySet()) {
        String replacementName = (String) nameObject;
        ResourceDescriptor replacement = ResourceDescriptor.valueOf(replacementName);

        List<ResourceDescriptor> resourceDescriptors = ResourceDescriptor
            .valuesOf(resourceMappings.getProperty(replacementName));

        for (ResourceDescriptor resourceDescriptor : resourceDescriptors) {
          RESOURCE_DESCRIPTOR_CACHE.put(resourceDescriptor.toString(), replacement);
        }
      }

    } catch (IOException e) {
      // A read failure aborts construction with an unchecked exception naming the file.
      throw new RuntimeException("Failed to initialize [" + resourceMappingPropertiesLocation + "]",
          e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          throw new RuntimeException("Failed to close [" + resourceMappingPropertiesLocation + "]",
              e);
        }
      }
    }
  }

  ResourceDescriptor replaceResource(final String resourceName, final String libraryName,
      final String contentType) {
    if (resourceName == null) {
      throw new IllegalArgumentException("[resourceName] cannot be null");
    }

    ResourceDescriptor resourceDescriptor = new ResourceDescriptor(resourceName, libraryName,
        contentType);

    String name = resourceDescriptor.toString();
    // Keys are ResourceDescriptor.toString values, so a match needs library, name and content type
    // to line up; createResource("old.js", "lib1") builds lib1:old.js and becomes new.js in lib2,
    // while unmapped requests pass through unchanged.
    if (RESOURCE_DESCRIPTOR_CACHE.containsKey(name)) {
      return RESOURCE_DESCRIPTOR_CACHE.get(name);
    }
    return resourceDescriptor;
  }
}
