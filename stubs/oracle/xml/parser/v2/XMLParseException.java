// Stand-in for the XML parser library's parse error: a SAX parse error with its line and column.
package oracle.xml.parser.v2;

import org.xml.sax.SAXParseException;

public class XMLParseException extends SAXParseException {
  XMLParseException(SAXParseException e) {
    super(e.getMessage(), e.getPublicId(), e.getSystemId(), e.getLineNumber(),
          e.getColumnNumber(), e);
  }
}
