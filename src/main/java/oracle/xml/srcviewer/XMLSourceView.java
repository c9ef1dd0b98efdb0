package oracle.xml.srcviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;

/**
 * Shows a document's printed text in a text pane. getText returns the text of the document last
 * set, and getEditedText what the pane holds now: the two differ once the user edits.
 */
public class XMLSourceView extends JPanel {
  JTextPane textPane = new JTextPane();
  String text = "";

  public XMLSourceView() {
    super(new BorderLayout());
    textPane.setEditable(false);
    add(new JScrollPane(textPane), BorderLayout.CENTER);
  }

  public void setXMLDocument(Document doc) {
    StringWriter sw = new StringWriter();
    try {
      ((XMLDocument) doc).print(new PrintWriter(sw));
    } catch (IOException e) {
      sw.write(e.toString());
    }
    textPane.setText(sw.toString());
    // read back from the pane, which keeps its own line ends
    text = textPane.getText();
  }

  public String getText() {
    return text;
  }

  public String getEditedText() {
    return textPane.getText();
  }

  public void setEditable(boolean editable) {
    textPane.setEditable(editable);
  }

  public JTextPane getJTextPane() {
    return textPane;
  }

  /** Colours the text pane too; the panel's constructor calls this before the pane exists. */
  public void setBackground(Color color) {
    super.setBackground(color);
    if (textPane != null)
      textPane.setBackground(color);
  }
}
