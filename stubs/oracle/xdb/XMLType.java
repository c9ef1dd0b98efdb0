// Stand-in for the database's XMLType value: XML text that is checked when it is created. Its
// extract is what the database stand-in runs for x.extract('xpath') in SQL.
package oracle.xdb;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XMLType {
  String text;

  XMLType(String text) {
    this.text = text;
  }

  /** Malformed XML is refused, as the server refuses it. */
  public static XMLType createXML(Connection conn, String xml) throws SQLException {
    parse(xml);
    return new XMLType(xml);
  }

  public String getStringVal() {
    return text;
  }

  static Document parse(String xml) throws SQLException {
    try {
      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      builder.setErrorHandler(new DefaultHandler());
      return builder.parse(new InputSource(new StringReader(xml)));
    } catch (Exception e) {
      throw new SQLException("Malformed XML: " + e.getMessage());
    }
  }

  /** The nodes that path selects, as XML text; null when it selects nothing. */
  public static String extract(String xml, String path) throws Exception {
    NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                                            .evaluate(path, parse(xml), XPathConstants.NODESET);
    if (nodes.getLength() == 0)
      return null;
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    StringWriter out = new StringWriter();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
        transformer.transform(new DOMSource(nodes.item(i)), new StreamResult(out));
      else
        out.write(nodes.item(i).getTextContent());
    }
    return out.toString();
  }
}
