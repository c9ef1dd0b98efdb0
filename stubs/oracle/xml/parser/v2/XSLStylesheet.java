// Stand-in for the XML parser library's compiled stylesheet: the JDK's XSLT templates.
package oracle.xml.parser.v2;

import java.net.URL;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;

public class XSLStylesheet {
  Templates templates;

  /** Relative includes and imports resolve against base, which may be null. */
  public XSLStylesheet(XMLDocument xsl, URL base) throws TransformerConfigurationException {
    DOMSource source = new DOMSource(xsl, base == null ? null : base.toString());
    templates = TransformerFactory.newInstance().newTemplates(source);
  }
}
