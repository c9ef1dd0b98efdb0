// Stand-in for the IDE's XY layout constraints: a component's place and size, -1 for its
// preferred width or height.
package oracle.jdeveloper.layout;

public class XYConstraints {
  int x;
  int y;
  int width;
  int height;

  public XYConstraints(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
