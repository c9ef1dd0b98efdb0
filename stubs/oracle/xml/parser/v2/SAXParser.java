// Stand-in for the XML parser library's SAX parser: Xerces parses, and its SAX2 events reach the
// SAX1 DocumentHandler through the JDK's XMLReaderAdapter.
package oracle.xml.parser.v2;

import java.io.IOException;

import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderAdapter;

public class SAXParser extends XMLParser {
  org.apache.xerces.parsers.SAXParser reader = new org.apache.xerces.parsers.SAXParser();
  XMLReaderAdapter adapter = new XMLReaderAdapter(reader);

  public void setDocumentHandler(DocumentHandler handler) {
    adapter.setDocumentHandler(handler);
  }

  public void setEntityResolver(EntityResolver resolver) {
    adapter.setEntityResolver(resolver);
  }

  void parseSource(InputSource source) throws SAXException, IOException {
    reader.setFeature(VALIDATION, validating);
    // errors are thrown, not printed
    adapter.setErrorHandler(new DefaultHandler());
    adapter.parse(source);
  }
}
