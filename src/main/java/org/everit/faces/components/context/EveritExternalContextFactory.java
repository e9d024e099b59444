package org.everit.faces.components.context;

import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextFactory;

/**
 * Factory that wraps the external contexts of the runtime in {@link EveritExternalContext}.
 */
public class EveritExternalContextFactory extends ExternalContextFactory {

  /**
   * Default constructor to wrap the external context factory.
   *
   * @param wrapped
   *          External context factory of the runtime.
   */
  public EveritExternalContextFactory(final ExternalContextFactory wrapped) {
    super(wrapped);
  }

  @Override
  public ExternalContext getExternalContext(final Object context, final Object request,
      final Object response) {
    return new EveritExternalContext(getWrapped().getExternalContext(context, request, response));
  }
}
