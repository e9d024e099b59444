/*
 * Pushes fresh suggestion items to an autocomplete widget on an input component during AJAX
 * requests. When the input named by the forAttr attribute is among the request's execute IDs,
 * decode registers two action listeners and queues one ActionEvent for the invoke-application
 * phase. The first listener calls an optional refreshListener method expression, and the second
 * writes a partial response that evaluates a jQuery script setting the widget's source. getScript
 * builds that script from the input's client ID and getOptions, which renders the items value
 * expression as an escaped JavaScript array literal.
 */
package org.everit.faces.components;

import java.io.IOException;
import java.util.List;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialResponseWriter;
import javax.faces.context.PartialViewContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;
import javax.faces.event.PhaseId;

/**
 * AutoComplete component. HTML code example
 * <br />
 * {@code
 * 	<ev:suggestBox id="suggestId" 
 *                 items="#{backingBean.items}" 
 *                 hideErrorMessages="false" 
 *                 required="false" 
 *                 forAttr="inputId">
 *         <h:inputText id="inputId" 
 *         				value="#{backingBean.value}">
 *              <f:ajax event="keyup" render="suggestId" execute="suggestId" listener="#{backingBean.refreshListener}"/>
 *             <f:ajax event="blur" render="suggestId" execute="suggestId"/>
 *         </h:inputText>
 *     </ev:suggestBox>
 * }
 */
public class AutoCompleteComponent extends UINamingContainer {

    private enum PropertyKeys {
        options;

        private String toString;

        private PropertyKeys() {
        }

        private PropertyKeys(String toString) {
            this.toString = toString;
        }

        public String getToString() {
            return toString;
        }

        public void setToString(String toString) {
            this.toString = toString;
        }

        @Override
        public String toString() {
            // Falls back to the constant's name when no custom string was set; options is built
            // with the no-argument constructor, so it prints as options unless setToString changes
            // it.
            return ((toString != null) ? toString : super.toString());
        }
    }

    public AutoCompleteComponent() {
        super();
    }

    /**
     * Escapes a value so that it can be placed safely inside a double quoted JavaScript string literal.
     */
    private static String escapeJs(String value) {
        // Backslashes are escaped first so that backslashes added by the later replacements are
        // not doubled again; for example a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void decode(FacesContext facesContext) {
        super.decode(facesContext);
        // The forAttr id is resolved relative to this naming container to get the input's full
        // client ID, which is then matched against the execute IDs.
        String inputClientId = findComponent((String) getAttributes().get("forAttr")).getClientId();

        PartialViewContext partialViewContext = facesContext.getPartialViewContext();
        // Returns before registering listeners or queueing the event whenever the execute IDs are
        // missing or do not include the input.
        if ((partialViewContext.getExecuteIds() == null) || (!partialViewContext.getExecuteIds().contains(inputClientId))) {
            return;
        }

        // Read once here and captured by the listener below; a null value is allowed and simply
        // skips the call.
        final MethodExpression me = (MethodExpression)getAttributes().get("refreshListener");

        // Optional refreshListener
        addFacesListener(new ActionListener() {

            @Override
            public void processAction(ActionEvent event) {
                ELContext elContext = facesContext.getELContext();
                if (me != null) {
                    // The ActionEvent is passed as the only argument, so the bound method must
                    // take a single event parameter.
                    me.invoke(elContext, new Object[] { event });
                }
            }
        });

        // Prepare script Callback
        addFacesListener(new ActionListener() {

            @Override
            public void processAction(ActionEvent event) {
                PartialResponseWriter prw = facesContext.getPartialViewContext().getPartialResponseWriter();

                try {
                    // Writes a complete partial-response document holding a single eval block with
                    // the script.
                    prw.startDocument();
                    prw.startEval();
                    prw.write(getScript());
                    prw.endEval();
                    prw.endDocument();

                    prw.flush();
                    prw.close();

                    // Marks the response complete so JSF does not render its own partial response
                    // after this writer was closed.
                    facesContext.responseComplete();
                } catch (IOException e) {
                    throw new FacesException(e);
                }
            }
        });

        // Queue event
        ActionEvent ae = new ActionEvent(this);
        // Deferring to invoke-application lets both listeners run after model values were updated,
        // so refreshListener sees the input's new value before getOptions reads the items.
        ae.setPhaseId(PhaseId.INVOKE_APPLICATION);
        queueEvent(ae);
    }

    @Override
    public String getFamily() {
        return UINamingContainer.COMPONENT_FAMILY;
    }

    public String getOptions() {
        ELContext elContext = FacesContext.getCurrentInstance().getELContext();
        ValueExpression itemsVE = getValueExpression("items");
        List<Object> items = (List<Object>)itemsVE.getValue(elContext);

        StringBuffer sb = new StringBuffer();
        if ((items == null) || (items.size() <= 0)) {
            // A null or empty list yields an array of two blank strings.
            sb.append("[\" \", \" \"]");
        } else {
            sb.append("[");
            // Each item is written through toString and escapeJs; items a and b produce ["a",
            // "b"], with the closing bracket added after the last item.
            for (int i = 0; i < items.size(); i++) {
                if (i < (items.size() - 1)) {
                    sb.append("\"" + escapeJs(items.get(i).toString()) + "\", ");
                } else {
                    sb.append("\"" + escapeJs(items.get(i).toString()) + "\"]");
                }
            }
        }

        return sb.toString();
    }

    public String getScript() {
        // For an input with client ID f:in and items a, b this yields
        // $(jqEscapeAndAddHashmark('f:in')).autocomplete('option', 'source', ["a", "b"] );
        return "$(jqEscapeAndAddHashmark('" + findComponent((String) getAttributes().get("forAttr")).getClientId() + "')).autocomplete('option', 'source', "
                + getOptions() + " );";
    }
}
