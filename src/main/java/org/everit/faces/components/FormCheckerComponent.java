package org.everit.faces.components;

import javax.faces.component.UIComponent;
import javax.faces.component.UINamingContainer;

/**
 * Component that helps to check whether an attribute value is a component ID, or a global or local client ID. Will
 * return with the equivalent global client IDs. HTML code example
 * <br />
 * <code>
 * 	<ev:formChecker id="checker"> 
 * 		<h:inputHidden value="#{fixIdFieldsBean.clientIds}" 
 *                     id="clientids" 
 *                     converter="#{fixIdFieldsBean.converter}" 
 *                     validator="#{fixIdFieldsBean.validator}"/> 
 *   </ev:formChecker>
 * </code>
 */
public class FormCheckerComponent extends UINamingContainer {

    /**
     * Public there to be able to initialize and call from outside.
     */
    public FormCheckerComponent() {
        super();
    }

    /**
     * Returns with the equivalent global Client IDs of the passed component IDs.
     *
     * @param idList
     *            The list of the component IDs or global/local client IDs.
     * @return The equivalent global Client IDs of the passed component IDs. If idList is null function returns null. If
     *         idList is "" function returns "" (empty string). If some in idList are component IDs instead of local or
     *         global client IDs they are replaced with equivalent global client ID, otherwise IDs remain.
     */
    public String findClientIds(String idList) {
        if (idList == null) {
            return null;
        }
        if (idList.equals("")) {
            return "";
        }

        // Each space-separated entry is resolved relative to the parent, and entries that are not
        // found are kept as given. Example: with a parent form f holding an input named name,
        // "name other" becomes "f:name other".
        String ids[] = idList.split(" ");
        String clientIdList = "";
        for (int i = 0; i < ids.length; i++) {
            UIComponent findComponent = getParent().findComponent(ids[i]);
            if (findComponent != null) {
                clientIdList = clientIdList + " " + findComponent.getClientId();
            } else {
                clientIdList = clientIdList + " " + ids[i];
            }
        }

        // Removes the leading space added before the first entry.
        return clientIdList.trim();
    }
}
