// Stand-in for the XML parser library's DOM parser: Xerces builds the tree as an XMLDocument.
package oracle.xml.parser.v2;

import java.io.IOException;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DOMParser extends XMLParser {
  org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
  XMLDocument document;

  public DOMParser() {
    try {
      parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                         XMLDocument.class.getName());
      // entity references are replaced by their text, so a printed document parses on its own
      parser.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", false);
      // errors are thrown, not printed
      parser.setErrorHandler(new DefaultHandler());
    } catch (SAXException e) {
      throw new IllegalStateException(e);
    }
  }

  public void retainCDATASection(boolean retain) {
    try {
      parser.setFeature("http://apache.org/xml/features/create-cdata-nodes", retain);
    } catch (SAXException e) {
      throw new IllegalStateException(e);
    }
  }

  void parseSource(InputSource source) throws SAXException, IOException {
    parser.setFeature(VALIDATION, validating);
    parser.parse(source);
    document = (XMLDocument) parser.getDocument();
    if (!preserveWhitespace)
      dropWhitespace(document);
  }

  /** Removes the text nodes that hold nothing but whitespace. */
  static void dropWhitespace(Node node) {
    Node next;
    for (Node child = node.getFirstChild(); child != null; child = next) {
      next = child.getNextSibling();
      if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
        node.removeChild(child);
      else
        dropWhitespace(child);
    }
  }

  public XMLDocument getDocument() {
    return document;
  }
}
