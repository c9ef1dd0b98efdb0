// Stand-in for the XML library's compressing SAX handler. It writes the one compressed form
// that XMLDocument.readExternal reads: each element and attribute name is written in full once
// and afterwards by number, numbers take one byte below 128, and text is written as UTF-8.
package oracle.xml.comp;

import java.io.DataInput;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

public class CXMLHandlerBase extends HandlerBase implements LexicalHandler {
  public static final int END_DOCUMENT = 0;
  public static final int ELEMENT = 1;
  public static final int END_ELEMENT = 2;
  public static final int TEXT = 3;
  public static final int CDATA = 4;
  public static final int COMMENT = 5;
  public static final int PI = 6;

  ObjectOutputStream out;
  Map names = new HashMap();
  StringBuffer text = new StringBuffer();
  boolean inCDATA = false;

  public CXMLHandlerBase(ObjectOutputStream out) {
    this.out = out;
  }

  public void startElement(String name, AttributeList atts) throws SAXException {
    flushText();
    try {
      out.writeByte(ELEMENT);
      writeName(name);
      writeNumber(atts.getLength());
      for (int i = 0; i < atts.getLength(); i++) {
        writeName(atts.getName(i));
        writeString(atts.getValue(i));
      }
    } catch (IOException e) {
      throw new SAXException(e);
    }
  }

  public void endElement(String name) throws SAXException {
    write(END_ELEMENT, null, null);
  }

  public void characters(char[] ch, int start, int length) {
    text.append(ch, start, length);
  }

  public void processingInstruction(String target, String data) throws SAXException {
    write(PI, target, data);
  }

  public void comment(char[] ch, int start, int length) throws SAXException {
    write(COMMENT, new String(ch, start, length), null);
  }

  public void startCDATA() throws SAXException {
    flushText();
    inCDATA = true;
  }

  public void endCDATA() throws SAXException {
    flushText();
  }

  /** The stream is flushed here and left open for the caller. */
  public void endDocument() throws SAXException {
    write(END_DOCUMENT, null, null);
    try {
      out.flush();
    } catch (IOException e) {
      throw new SAXException(e);
    }
  }

  public void startDTD(String name, String publicId, String systemId) {
  }

  public void endDTD() {
  }

  public void startEntity(String name) {
  }

  public void endEntity(String name) {
  }

  /** Writes the pending text, then the token kind and its strings. */
  void write(int kind, String first, String second) throws SAXException {
    flushText();
    try {
      out.writeByte(kind);
      if (first != null)
        writeString(first);
      if (second != null)
        writeString(second);
    } catch (IOException e) {
      throw new SAXException(e);
    }
  }

  /** Writes the text gathered since the last token, as a CDATA section inside one. */
  void flushText() throws SAXException {
    try {
      if (text.length() > 0 || inCDATA) {
        out.writeByte(inCDATA ? CDATA : TEXT);
        writeString(text.toString());
        text.setLength(0);
      }
    } catch (IOException e) {
      throw new SAXException(e);
    }
    inCDATA = false;
  }

  void writeName(String name) throws IOException {
    Integer number = (Integer) names.get(name);
    if (number != null) {
      writeNumber(number.intValue());
    } else {
      names.put(name, Integer.valueOf(names.size() + 1));
      writeNumber(0);
      writeString(name);
    }
  }

  void writeNumber(int n) throws IOException {
    for (; n >= 0x80; n >>>= 7)
      out.writeByte(n & 0x7F | 0x80);
    out.writeByte(n);
  }

  void writeString(String s) throws IOException {
    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    writeNumber(bytes.length);
    out.write(bytes);
  }

  public static int readNumber(DataInput in) throws IOException {
    int n = 0;
    for (int shift = 0; ; shift += 7) {
      int b = in.readUnsignedByte();
      n |= (b & 0x7F) << shift;
      if (b < 0x80)
        return n;
    }
  }

  public static String readString(DataInput in) throws IOException {
    byte[] bytes = new byte[readNumber(in)];
    in.readFully(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  /** Reads a name written by writeName; names holds those read so far, in order. */
  public static String readName(DataInput in, List names) throws IOException {
    int number = readNumber(in);
    if (number == 0)
      names.add(readString(in));
    return (String) names.get(number == 0 ? names.size() - 1 : number - 1);
  }
}
