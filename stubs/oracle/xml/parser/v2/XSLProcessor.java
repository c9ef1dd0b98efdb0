// Stand-in for the XML parser library's XSLT processor: the JDK transforms a DOM into a DOM.
package oracle.xml.parser.v2;

import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

public class XSLProcessor {
  public XMLDocumentFragment processXSL(XSLStylesheet xsl, XMLDocument xml)
      throws TransformerException {
    XMLDocumentFragment result = new XMLDocumentFragment(new XMLDocument());
    xsl.templates.newTransformer().transform(new DOMSource(xml), new DOMResult(result));
    return result;
  }
}
