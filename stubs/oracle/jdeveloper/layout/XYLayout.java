// Stand-in for the IDE's XY layout: each component sits at its constraints' x and y, with the
// width and height they give, or its preferred ones where they give -1. setWidth and setHeight
// set the container's preferred size.
package oracle.jdeveloper.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Each component sits at its constraints' offset inside the insets, taking its preferred width or
 * height where a constraint is negative; the preferred and minimum sizes are only setWidth and
 * setHeight plus the insets.
 */
public class XYLayout implements LayoutManager2 {
  int width;
  int height;
  Map constraints = new HashMap();

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void addLayoutComponent(Component comp, Object constraint) {
    constraints.put(comp, constraint);
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
    constraints.remove(comp);
  }

  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    for (Component comp : parent.getComponents()) {
      XYConstraints c = (XYConstraints) constraints.get(comp);
      if (c == null)
        c = new XYConstraints(0, 0, -1, -1);
      Dimension preferred = comp.getPreferredSize();
      comp.setBounds(insets.left + c.x, insets.top + c.y, c.width < 0 ? preferred.width : c.width,
                     c.height < 0 ? preferred.height : c.height);
    }
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets insets = parent.getInsets();
    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public Dimension maximumLayoutSize(Container parent) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public float getLayoutAlignmentX(Container parent) {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container parent) {
    return 0.5f;
  }

  public void invalidateLayout(Container parent) {
  }
}
