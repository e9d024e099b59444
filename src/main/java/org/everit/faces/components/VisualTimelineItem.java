/*
 * Holds one serializable timeline point: a Long position plus tooltip, type and colour strings.
 * Items are ordered by value alone, so sorting puts them in timeline order.
 */
package org.everit.faces.components;

import java.io.Serializable;

public class VisualTimelineItem implements Serializable, Comparable<VisualTimelineItem> {

  private static final long serialVersionUID = 1L;

  private Long value;

  private String tooltipText;

  private String type;

  private String color;

  public VisualTimelineItem() {
    super();
  }

  public VisualTimelineItem(final Long value, final String tooltipText, final String type,
      final String color) {
    super();
    this.value = value;
    this.tooltipText = tooltipText;
    this.type = type;
    this.color = color;
  }

  @Override
  public int compareTo(final VisualTimelineItem o) {
    // Throws NullPointerException if either value is null.
    return value.compareTo(o.getValue());
  }

  public String getColor() {
    return color;
  }

  public String getTooltipText() {
    return tooltipText;
  }

  public String getType() {
    return type;
  }

  public Long getValue() {
    return value;
  }

}
