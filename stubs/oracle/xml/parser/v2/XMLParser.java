// Stand-in for the XML parser library's base parser: the settings and parse calls that both
// parsers share. The parsing itself is handed on to Xerces.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.apache.xerces.impl.Version;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public abstract class XMLParser {
  static final String VALIDATION = "http://xml.org/sax/features/validation";

  boolean validating = false;
  boolean preserveWhitespace = true;
  URL baseURL;

  /** 0 parses without validating; any other mode validates against the document's DTD. */
  public void setValidationMode(int mode) {
    validating = mode != 0;
  }

  public void setPreserveWhitespace(boolean preserve) {
    preserveWhitespace = preserve;
  }

  /** Relative references in text parsed from a Reader or stream resolve against this URL. */
  public void setBaseURL(URL url) {
    baseURL = url;
  }

  public void parse(URL url) throws XMLParseException, SAXException, IOException {
    parse(new InputSource(url.toString()));
  }

  public void parse(Reader reader) throws XMLParseException, SAXException, IOException {
    parse(withBase(new InputSource(reader)));
  }

  public void parse(InputStream stream) throws XMLParseException, SAXException, IOException {
    parse(withBase(new InputSource(stream)));
  }

  InputSource withBase(InputSource source) {
    if (baseURL != null)
      source.setSystemId(baseURL.toString());
    return source;
  }

  void parse(InputSource source) throws XMLParseException, SAXException, IOException {
    try {
      parseSource(source);
    } catch (SAXParseException e) {
      throw new XMLParseException(e);
    }
  }

  abstract void parseSource(InputSource source) throws SAXException, IOException;

  public String getReleaseVersion() {
    return "XML parser stand-in on " + Version.getVersion();
  }
}
