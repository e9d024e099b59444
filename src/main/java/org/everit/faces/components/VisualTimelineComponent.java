/*
 * Turns the timeline items given in the 'value' attribute into rows of segment lengths for a JSF
 * naming-container component. getItems sorts the items by value and scales each gap between
 * neighbouring values to a share of width times rowNumber. It keeps lengths whole by carrying the
 * dropped fractions forward, and it splits segments that cross the end of a row. The rows are
 * cached in the items field once built, and bad attributes are logged and reported as a faces
 * message for this component's client id.
 */
package org.everit.faces.components;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UINamingContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lays out a list of timeline items into rows of the configured width.
 */
public class VisualTimelineComponent extends UINamingContainer {

  /**
   * Number of decimal places the double values can have.
   */
  private static final int DECIMAL_PLACES = 2;

  /**
   * Base of the power used to separate the decimals of a value.
   */
  private static final int EXP_NUMBER = 10;

  /**
   * Pass this data to the component so it will be rendered properly.
   *
   */
  public class VisualTimelineItemUIModel {

    private final VisualTimelineItem item;

    /**
     * Width of the segment in the units of the width attribute; getItems only passes whole numbers
     * here.
     */
    private final double length;

    public VisualTimelineItemUIModel(final VisualTimelineItem item, final double itemLength) {
      this.item = item;
      this.length = itemLength;
    }

    /**
     * These getters, except getLength, read from the wrapped item, so a segment shows the colour,
     * type, tooltip and value of the item that ends its gap.
     */
    public String getColor() {
      return item.getColor();
    }

    public double getLength() {
      return length;
    }

    public String getTooltipText() {
      return item.getTooltipText();
    }

    public String getType() {
      return item.getType();
    }

    public Long getValue() {
      return item.getValue();
    }
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(VisualTimelineComponent.class);

  /**
   * Rounds half up through the decimal string of the double, so 2.345 with 2 places gives 2.35 and
   * is not pulled down by the binary value just below 2.345.
   */
  public static double round(final double numberWillBeRounded, final int decimalPlace) {
    BigDecimal bd = new BigDecimal(Double.toString(numberWillBeRounded));
    bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
    return bd.doubleValue();

  }

  /**
   * Stays null when the list is empty or rowNumber or width is not positive, so the computation
   * runs again on the next call.
   */
  private ArrayList<ArrayList<VisualTimelineItemUIModel>> items;

  public VisualTimelineComponent() {
    super();
  }

  @Override
  public String getFamily() {
    return UINamingContainer.COMPONENT_FAMILY;
  }

  /**
   *
   * @return List of list of Facelet Component.
   */
  @SuppressWarnings("unchecked")
  public ArrayList<ArrayList<VisualTimelineItemUIModel>> getItems() {
    if (null == items) {
      try {
        List<VisualTimelineItem> valueItems = (List<VisualTimelineItem>) getAttributes().get("value");
        // Whenever the header renders this class this method
        //  will be called too. So all transformation is only called once.
        if (valueItems.size() > 0) {

          // A missing rowNumber or width fails on unboxing with a NullPointerException, which the
          // catch below handles.
          int rowNumber = (Integer) getAttributes().get("rowNumber");
          if (rowNumber > 0) {

            int width = (Integer) getAttributes().get("width");
            if (width > 0) {

              // Sorts the caller's list in place by value, so the first and last items bound the
              // whole timeline.
              Collections.sort(valueItems);

              ArrayList<VisualTimelineItemUIModel> componentList = new ArrayList<>();

              VisualTimelineItem firstElement = valueItems.get(0);
              VisualTimelineItem lastElement = valueItems.get(valueItems.size() - 1);

              items = new ArrayList<>();

              double fullLength =
                  lastElement.getValue() - firstElement.getValue();
              double lastElementValue = firstElement.getValue().longValue();
              double container = 0;
              double block = 0;// represents the decimals

              double divideNumber = Math.pow(EXP_NUMBER, DECIMAL_PLACES);

              // Starts at the second item: each item gets the segment for the gap from the
              // previous item to itself, and the first item gets none.
              Iterator<VisualTimelineItem> iterator = valueItems.listIterator(1);
              while (iterator.hasNext()) {
                VisualTimelineItem valueItem = iterator.next();

                double value = valueItem.getValue().longValue() - lastElementValue;
                // Scales the gap to width * rowNumber units; with width 100, rowNumber 2 and
                // values 0, 30 and 100, the gaps give 60 and 140.
                double percentage = value * width * rowNumber
                    / fullLength;

                percentage = round(percentage, DECIMAL_PLACES);

                // Calculates the decimals
                if ((Math.floor(block + percentage) >= (Math.floor(percentage)
                    + 1))) {
                  // The carried fractions cross a whole unit, so they are added to this segment
                  // and only the new remainder is carried.
                  percentage += block;
                  block = ((percentage * divideNumber % divideNumber) / divideNumber);
                  percentage = Math.floor(percentage);

                } else {
                  // Otherwise the dropped fraction, such as 0.34 of 12.34, is added to block for
                  // later segments.
                  block = block
                      + (((percentage * divideNumber % divideNumber) / divideNumber));
                  percentage = Math.floor(percentage);
                }

                // The segment reaches the end of the row: the first piece fills the row, full rows
                // take the rest, and any leftover opens the next row; in the example, 60 then 140
                // gives the rows [60, 40] and [100].
                if ((container + percentage) >= width) {
                  container = width - container;
                  componentList.add(new VisualTimelineItemUIModel(valueItem, container));
                  // Copies the row because componentList is cleared and reused.
                  items.add(new ArrayList<VisualTimelineItemUIModel>(componentList));
                  componentList.clear();
                  container = percentage - container;

                  while (container >= width) {
                    componentList
                        .add(new VisualTimelineItemUIModel(valueItem, width));
                    items.add(new ArrayList<VisualTimelineItemUIModel>(componentList));
                    componentList.clear();
                    container -= width;
                  }
                  if (container > 0) {
                    componentList
                        .add(new VisualTimelineItemUIModel(valueItem, container));
                  }

                } else if (((container + percentage + round(block, 1)) < width)) {

                  container += percentage;
                  componentList
                      .add(new VisualTimelineItemUIModel(valueItem, percentage));

                } else {

                  // The carry would fill the row, so the segment is padded to end the row and the
                  // padding is taken from block, which can go negative: container 60, percentage
                  // 39 and block 0.96 give a segment of 40 and block -0.04.
                  block = block - (width - (container + percentage));
                  percentage = percentage + (width - (container + percentage));
                  componentList
                      .add(new VisualTimelineItemUIModel(valueItem, percentage));
                  items.add(new ArrayList<VisualTimelineItemUIModel>(componentList));
                  componentList.clear();
                  container = 0;

                }
                // The next gap is measured from this item.
                lastElementValue = valueItem.getValue().longValue();

              }
              if (!componentList.isEmpty()) {
                // The last partial row is stored as it is, since it is not cleared afterwards.
                items.add(componentList);
              }
            }
          }
        }
      } catch (ClassCastException e) {
        // Raised by a value that is not a List, by rowNumber or width that are not Integers, or by
        // elements that are not timeline items.
        LOGGER.error("Invalid model list supplied as value.", e);
        getFacesContext().addMessage(
            getClientId(),
            new FacesMessage(
                "Invalid 'value' attribute. The attribute must have a value of java.util.List<org.everit.webtachograph.components.VisualTimelineItem>."));
      } catch (NullPointerException e) {
        // Raised by a missing attribute or by an item whose value is null.
        LOGGER.error("Null model list supplied as value.", e);
        getFacesContext().addMessage(
            getClientId(),
            new FacesMessage(
                "Invalid 'value' attribute. The attribute must have a value of java.util.List<org.everit.webtachograph.components.VisualTimelineItem>."));
      }
    }
    return items;
  }

}
