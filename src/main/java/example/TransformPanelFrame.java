/*
 * Opens a window holding an XMLTransformPanel. The frame is built on the event dispatch thread
 * through invokeLater, and closing it ends the program.
 */
package example;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import oracle.xml.xmltypebean.XMLTransformPanel;

/**
 * The host's part: a window that holds a new XMLTransformPanel.
 */
public class TransformPanelFrame
{
  public static void main(String[] args)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        JFrame frame = new JFrame("XML Transform Panel");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(new XMLTransformPanel());
        // pack sizes the frame to the panel's preferred size before the frame is shown.
        frame.pack();
        frame.setVisible(true);
      }
    });
  }
}
