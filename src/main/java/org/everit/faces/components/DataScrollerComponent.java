package org.everit.faces.components;

import java.util.List;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.DataModel;

import org.everit.faces.components.api.PagedDataModel;
import org.everit.util.core.paging.Page;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component that renders a data scroller. HTML code example
 * <br />
 * <code>
 * 	&lt;ev:dataScroller id="scroll" for=":listForm:table" renderFirst="no" renderLast="no"&gt; 
 * 		&lt;h:commandButton value="&lt;&lt;" disabled="#{not sTbBean.dataScroller.hasPrev}"&gt; 
 * 			&lt;f:ajax listener="#{sTbBean.dataScroller.prev}" render=":listForm:table scroll" execute="@form" /&gt; 
 * 		&lt;/h:commandButton&gt; 
 * 		&lt;ui:repeat begin="#{sTbBean.dataScroller.getPageIndex()}" end="#{sTbBean.dataScroller.getPageIndex() + 2}" step="1" var="pIndex"&gt; 
 * 			&lt;h:commandLink value="#{pIndex}" disabled="#{sTbBean.dataScroller.pageIndex == pIndex}"&gt; 
 * 				&lt;f:setPropertyActionListener target="#{sTbBean.dataScroller.pageIndex}" value="#{pIndex}" /&gt; 
 * 				&lt;f:ajax render=":listForm:table scroll" execute="@form" /&gt; 
 * 			&lt;/h:commandLink&gt; 
 * 		&lt;/ui:repeat&gt; 
 * 		&lt;h:commandButton value="&gt;&gt;" disabled="#{not sTbBean.dataScroller.hasNext}"&gt; 
 * 			&lt;f:ajax listener="#{sTbBean.dataScroller.next}" render=":listForm:table scroll" execute="@form" /&gt; 
 * 		&lt;/h:commandButton&gt; 
 * 	&lt;/ev:dataScroller&gt;
 * </code>
 */
public class DataScrollerComponent extends UINamingContainer {

    /**
     * Supported composite attributes of the DataScroller component.
     */
    private static enum CompositeAttribute {
        /**
         * The maximum number of the clickable page indexes that the DataScroller can display at once.
         */
        maxNumberOfClickablePageIndexes
    }

    /**
     * The logger used by this component.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DataScrollerComponent.class);

    /**
     * The first page index.
     */
    private static final long FIRST_PAGE_INDEX = 1;

    /**
     * The wrapped value of the associated UIData component.
     */
    private Page<?> page;

    /**
     * The list of the page indexes that can be rendered simultaneously in case of the DataScroller component is
     * displayed.
     */
    private List<Long> clickablePageIndexes;

    /**
     * Finds a {@link UIComponent} that has a specific component id recursively on the components parents.
     *
     * @param base
     *            The {@link UIComponent} where the search begins.
     * @param componentId
     *            The component id that is searched recursively on the {@link UIComponent}'s parents.
     * @return The first {@link UIComponent} on the hierarchy that has the specific id.
     */
    private UIComponent findComponentInParent(final UIComponent base, String componentId) {
        // The search stops at the view root, which has no parent. Reaching it without a match
        // throws instead of returning null.
        if ((base == null) || (base.getParent() == null)) {
            throw new NullPointerException(
                    "Cannot find the associated UIData component with id [" + componentId +
                    "] because either the base is null or the UIViewRoot has been reached.");
        }

        // Searches from each ancestor in turn, so the nearest match among the enclosing containers
        // wins.
        UIComponent parent = base.getParent();
        UIComponent component = parent.findComponent(componentId);
        if (component == null) {
            component = findComponentInParent(parent, componentId);
        }

        return component;
    }

    /**
     * Listener method for the component.
     *
     * @deprecated Legacy UIData based paging.
     */
    @Deprecated
    public void first(final AjaxBehaviorEvent event) {
        // Resets both the table's first row and the bound dtFirstRow value so the two stay in
        // step.
        getDataComponent().setFirst(0);
        setDtFirstRow(0);
    }

    /**
     * Returns the list of the page indexes that can be rendered in case of the DataScroller component is displayed.
     *
     * @return The list of the displayed page indexes.
     */
    public List<Long> getClickablePageIndexes() {
        // Computed once per component instance and cached. A failed computation leaves the field
        // null, so the next call retries.
        if (clickablePageIndexes == null) {
            int maxNumberOfClickablePageIndexes = getMaxNumberOfClickablePageIndexes();
            try {
                clickablePageIndexes = getPage().getClickablePageIndexes(maxNumberOfClickablePageIndexes);
            } catch (Exception e) {
                // The exception is ignored and the calculation is retried on the next invocation.
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("JSF ui:repeat hack: ignore exception, itt will work for the next invokation", e);
                }
                clickablePageIndexes = null;
            }
        }
        return clickablePageIndexes;
    }

    /**
     * Returns generic attribute either retrieved from ValueExpression or directly from the Map.
     *
     * @param key
     *            The key with which the attribute is associated from the attribute Map or ValueExpression.
     * @return The value of the attribute or null if the key is non-existing.
     */
    private Object getCompositeAttribute(String key) {
        // A composite attribute may hold a ValueExpression. It is evaluated on every call and the
        // result is not cached.
        Object value = getAttributes().get(key);
        if (value instanceof ValueExpression) {
            ValueExpression valueExpression = (ValueExpression) getAttributes().get(key);
            value = valueExpression.getValue(getFacesContext().getELContext());
        }
        return value;
    }

    /**
     * Returns the current page index.
     *
     * @return The current page index.
     */
    public long getCurrentPageIndex() {
        return getPage().getPageIndex();
    }

    /**
     * Returns the associated UIData component.
     *
     * @return The associated UIData component.
     */
    @Deprecated
    public UIData getDataComponent() {
        // Resolves the for ID through the parent only. Unlike getPage, it does not walk further up
        // the ancestors.
        String forAttr = (String) getAttributes().get("for");
        return (UIData) getParent().findComponent(forAttr);
    }

    /**
     * Property getter.
     *
     * @return The first row of the associated UIData.
     */
    @Deprecated
    public Integer getDtFirstRow() {
        FacesContext context = FacesContext.getCurrentInstance();
        ELContext elContext = context.getELContext();

        // Requires a dtFirstRow binding. When the binding evaluates to null, the table's current
        // first row is written back into it.
        ValueExpression dtFirstRowVE = getValueExpression("dtFirstRow");
        Integer dtFirstRow = (Integer) dtFirstRowVE.getValue(elContext);
        if (dtFirstRow == null) {
            dtFirstRow = getDataComponent().getFirst();
            dtFirstRowVE.setValue(elContext, dtFirstRow);
        }

        return dtFirstRow;
    }

    /**
     * Returns the first page index.
     *
     * @return The first page index.
     */
    public long getFirstPageIndex() {
        return FIRST_PAGE_INDEX;
    }

    /**
     * Returns the last page index.
     *
     * @return The last page index.
     */
    public long getLastPageIndex() {
        // Ceiling division. Example: 25 elements with page size 10 give 3 pages, 20 give 2, and 0
        // give 0. A page size of 0 throws ArithmeticException.
        int pageSize = getPage().getPageSize().intValue();
        long numberOfAllElements = getPage().getNumberOfAllElements();
        if ((numberOfAllElements % pageSize) == 0) {
            return (numberOfAllElements / pageSize);
        }

        return (numberOfAllElements / pageSize) + 1;
    }

    /**
     * Returns the maximum number of the possible clickable page indexes.
     *
     * @return The maximum number of the possible clickable page indexes.
     */
    private int getMaxNumberOfClickablePageIndexes() {
        // Accepts an Integer or a numeric String. Anything else, including null or an unparsable
        // string, yields 0.
        Object maxNumberOfClickablePageIndexes = getCompositeAttribute(
                CompositeAttribute.maxNumberOfClickablePageIndexes.toString());
        if (maxNumberOfClickablePageIndexes instanceof Integer) {
            return (Integer) maxNumberOfClickablePageIndexes;
        }
        if (maxNumberOfClickablePageIndexes instanceof String) {
            try {
                return Integer.valueOf((String) maxNumberOfClickablePageIndexes);
            } catch (NumberFormatException e) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Failed to convert attribute value of 'maxNumberOfClickablePageIndexes'", e);
                }
            }
        }
        return 0;
    }

    /**
     * Returns the next page index.
     *
     * @return The next page index.
     */
    public long getNextPageIndex() {
        // Clamped to the last page, so on the last page the next index equals the current one.
        long nextPageIndex = getPage().getPageIndex() + 1;
        long lastPageIndex = getLastPageIndex();
        if (nextPageIndex > lastPageIndex) {
            return lastPageIndex;
        }

        return nextPageIndex;
    }

    /**
     * Return a {@link Page} object that is used as a wrapper to be able to calculate different parameters of the
     * DataScroller component. In case of an invalid configuration this method throws {@link NullPointerException} if the
     * wrapped data of the {@link UIData} component is null or {@link RuntimeException} if the wrapped data of the
     * {@link DataModel} is not implemented as a {@link Page}.
     *
     * @return The wrapped {@link Page} object
     */
    private Page<?> getPage() {
        // Resolved once and cached for as long as this component instance lives. Later changes to
        // the table's value are not picked up.
        if (page == null) {
            String forAttr = (String) getCompositeAttribute("for");
            // The for ID is searched up through the ancestors, so an ID relative to an enclosing
            // naming container works.
            UIData uiData = (UIData) findComponentInParent(this, forAttr);
            // The table value must be a DataModel whose wrapped data is a Page. Any other value
            // fails here or in the checks below.
            DataModel<?> dataModel = (DataModel<?>) uiData.getValue();
            Object wrappedData = dataModel.getWrappedData();

            if (wrappedData == null) {
                throw new NullPointerException("Wrapped data of the UIData component [" + forAttr
                        + "] is null!");
            }
            if (!(wrappedData instanceof Page)) {
                throw new RuntimeException("Wrapped data type is not supported ["
                        + wrappedData.getClass() + "]. Only wrapped data type of ["
                        + Page.class.getName()
                        + "] is supported by this component. The recommended value of the UIData "
                        + "component [" + forAttr + "] should be an instance of [" + PagedDataModel.class.getName()
                        + "].");
            }
            page = (Page<?>) wrappedData;

        }
        return page;
    }

    /**
     * Property getter.
     *
     * @return The page index.
     */
    @Deprecated
    public Integer getPageIndex() {
        // Page indexes are 1-based. Example: with page size 10, first rows 0 and 10 give pages 1
        // and 2.
        int first = getDataComponent().getFirst();
        if ((first + 1) % getPageSize() == 0) {
            return (first + 1) / getPageSize();
        }
        return (first / getPageSize()) + 1;
    }

    /**
     * Property getter.
     *
     * @return The number of pages.
     */
    @Deprecated
    public Integer getPageNum() {
        // Ceiling division. Example: 25 rows with page size 10 give 3 pages.
        Integer pageSize = getPageSize();
        Integer rowNum = getRowNum();

        if (rowNum % pageSize == 0) {
            return rowNum / pageSize;
        }
        return (rowNum / pageSize) + 1;
    }

    /**
     * Property getter.
     *
     * @return The page size according to the associated UIData component rows attribute.
     */
    @Deprecated
    public Integer getPageSize() {
        return getDataComponent().getRows();
    }

    /**
     * Returns the previous page index.
     *
     * @return The previous page index.
     */
    public long getPrevPageIndex() {
        // Clamped to the first page index 1, so on page 1 the previous index stays 1.
        long prevPageIndex = getPage().getPageIndex() - 1;
        long firstPageIndex = getFirstPageIndex();
        if (prevPageIndex < firstPageIndex) {
            return firstPageIndex;
        }

        return prevPageIndex;
    }

    /**
     * Property getter.
     *
     * @return The identifier of the associated UIData component.
     */
    @Deprecated
    public String getResolvedFor() {
        String returnId = getDataComponent().getClientId();
        // Prefixes ':' to make the ID absolute and removes numeric segments such as iteration
        // indexes. Example: form:0:table becomes :form:table.
        returnId = ":" + returnId.replaceFirst("^\\d+:", ":").replaceAll(":\\d+:", ":");
        return returnId;
    }

    /**
     * Property getter.
     *
     * @return The number of rows of the associated UIData component.
     */
    @Deprecated
    public Integer getRowNum() {
        return getDataComponent().getRowCount();
    }

    /**
     * Listener method for the component.
     *
     * @deprecated Legacy UIData based paging.
     */
    @Deprecated
    public void last(final AjaxBehaviorEvent event) {
        // First row of the last page. Example: 25 rows with page size 10 give row 20.
        int last = (getPageNum() - 1) * getPageSize();
        getDataComponent().setFirst(last);
        setDtFirstRow(last);
    }

    /**
     * Listener method for the component.
     *
     * @deprecated Legacy UIData based paging.
     */
    @Deprecated
    public void next(final AjaxBehaviorEvent event) {
        // Moves only when a later page exists, so the first row never passes the last page.
        if ((getPageIndex() >= 1) && (getPageIndex() < getPageNum())) {
            int first = getDataComponent().getFirst() + getPageSize();
            getDataComponent().setFirst(first);
            setDtFirstRow(first);
        }
    }

    /**
     * Listener method for the component.
     *
     * @deprecated Legacy UIData based paging.
     */
    @Deprecated
    public void prev(final AjaxBehaviorEvent event) {
        // Moves only from page 2 or later, so the first row never becomes negative.
        if ((getPageIndex() > 1) && (getPageIndex() <= getPageNum())) {
            int first = getDataComponent().getFirst() - getPageSize();
            getDataComponent().setFirst(first);
            setDtFirstRow(first);
        }
    }

    /**
     * Pushes the first row to the dtFirstRow binding when one exists. Without a binding, only the
     * table's first row changes.
     */
    @Deprecated
    public void setDtFirstRow(Integer clientRow) {
        FacesContext context = FacesContext.getCurrentInstance();
        ELContext elContext = context.getELContext();
        ValueExpression dtFirstRowVE = getValueExpression("dtFirstRow");
        if (dtFirstRowVE != null) {
            dtFirstRowVE.setValue(elContext, clientRow);
        }
    }

    /**
     * Property setter.
     *
     * @param pageIndex
     *            The new page index.
     * @deprecated Legacy UIData based paging.
     */
    @Deprecated
    public void setPageIndex(Integer pageIndex) {
        // Indexes outside 1 to the page count are ignored. Example: page 3 with page size 10 sets
        // first row 20.
        if ((pageIndex <= getPageNum()) && (pageIndex >= 1)) {
            int first = (pageIndex - 1) * getPageSize();
            getDataComponent().setFirst(first);
            setDtFirstRow(first);
        }
    }
}
