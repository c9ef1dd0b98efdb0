package oracle.xml.xmltypebean;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Shows text rendered as HTML: the transform result in RESPanel's HTML View.
 */
class HTMLPanel extends JScrollPane
{
  JEditorPane htmlPane = new JEditorPane();

  public HTMLPanel(String text)
  {
    htmlPane.setContentType("text/html");
    htmlPane.setEditable(false);
    setViewportView(htmlPane);
    setText(text);
  }

  void setText(String text)
  {
    htmlPane.setText(text);
  }
}
