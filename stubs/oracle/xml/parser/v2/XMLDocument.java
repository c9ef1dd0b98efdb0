// Stand-in for the XML parser library's document: a Xerces DOM document that prints itself and
// reads and writes the compressed form of oracle.xml.comp.CXMLHandlerBase.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.xml.comp.CXMLHandlerBase;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

/**
 * Nodes appended from other documents are imported first, and print writes the tree indented by
 * two spaces through the JDK transformer. writeExternal replays the DOM as SAX1 events into a
 * CXMLHandlerBase: entity references are replayed as their children, and node kinds the switch
 * does not name, such as a doctype, are dropped. readExternal reads the tokens back, descending
 * into each new element and climbing back out on END_ELEMENT. It resolves numbered names through
 * the list that readName fills and throws on an unknown token byte.
 */
public class XMLDocument extends DocumentImpl {

  public XMLDocument() {
  }

  /** A node or fragment made by another document is imported first. */
  public Node appendChild(Node child) throws DOMException {
    if (child.getOwnerDocument() != this)
      child = importNode(child, true);
    return super.appendChild(child);
  }

  /** Writes the XML declaration and the document, indented. */
  public void print(OutputStream out) throws IOException {
    print(new StreamResult(out));
    out.flush();
  }

  public void print(PrintWriter out) throws IOException {
    print(new StreamResult(out));
    out.flush();
  }

  void print(StreamResult result) throws IOException {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      transformer.transform(new DOMSource(this), result);
    } catch (TransformerException e) {
      throw new IOException(e);
    }
  }

  /** Writes the document in compressed form by replaying it into a CXMLHandlerBase. */
  public void writeExternal(ObjectOutputStream out) throws IOException {
    CXMLHandlerBase handler = new CXMLHandlerBase(out);
    try {
      handler.startDocument();
      replay(this, handler);
      handler.endDocument();
    } catch (SAXException e) {
      throw new IOException(e);
    }
  }

  static void replay(Node node, CXMLHandlerBase handler) throws SAXException {
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      String value = child.getNodeValue();
      switch (child.getNodeType()) {
        case Node.ELEMENT_NODE:
          AttributeListImpl atts = new AttributeListImpl();
          NamedNodeMap attributes = child.getAttributes();
          for (int i = 0; i < attributes.getLength(); i++)
            atts.addAttribute(attributes.item(i).getNodeName(), "CDATA",
                              attributes.item(i).getNodeValue());
          handler.startElement(child.getNodeName(), atts);
          replay(child, handler);
          handler.endElement(child.getNodeName());
          break;
        case Node.TEXT_NODE:
          handler.characters(value.toCharArray(), 0, value.length());
          break;
        case Node.CDATA_SECTION_NODE:
          handler.startCDATA();
          handler.characters(value.toCharArray(), 0, value.length());
          handler.endCDATA();
          break;
        case Node.COMMENT_NODE:
          handler.comment(value.toCharArray(), 0, value.length());
          break;
        case Node.PROCESSING_INSTRUCTION_NODE:
          handler.processingInstruction(child.getNodeName(), value);
          break;
        case Node.ENTITY_REFERENCE_NODE:
          replay(child, handler);
          break;
      }
    }
  }

  /** Rebuilds the document from the compressed form that writeExternal and SAX both write. */
  public void readExternal(ObjectInputStream in) throws IOException, ClassNotFoundException {
    List names = new ArrayList();
    Node parent = this;
    for (int kind; (kind = in.readByte()) != CXMLHandlerBase.END_DOCUMENT; ) {
      switch (kind) {
        case CXMLHandlerBase.ELEMENT:
          Element element = createElement(CXMLHandlerBase.readName(in, names));
          for (int i = CXMLHandlerBase.readNumber(in); i > 0; i--)
            element.setAttribute(CXMLHandlerBase.readName(in, names),
                                 CXMLHandlerBase.readString(in));
          parent.appendChild(element);
          parent = element;
          break;
        case CXMLHandlerBase.END_ELEMENT:
          parent = parent.getParentNode();
          break;
        case CXMLHandlerBase.TEXT:
          parent.appendChild(createTextNode(CXMLHandlerBase.readString(in)));
          break;
        case CXMLHandlerBase.CDATA:
          parent.appendChild(createCDATASection(CXMLHandlerBase.readString(in)));
          break;
        case CXMLHandlerBase.COMMENT:
          parent.appendChild(createComment(CXMLHandlerBase.readString(in)));
          break;
        case CXMLHandlerBase.PI:
          String target = CXMLHandlerBase.readString(in);
          parent.appendChild(createProcessingInstruction(target, CXMLHandlerBase.readString(in)));
          break;
        default:
          throw new IOException("Not a compressed XML stream");
      }
    }
  }
}
