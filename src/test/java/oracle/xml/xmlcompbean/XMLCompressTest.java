/*
 * Tests XMLCompress round trips. Each test compresses XML from a file, string, stream, DOM
 * document or database LOB into a binary file or stream, then expands the bytes and checks the
 * text or document that comes back. The sample holds an entity reference, a comment, a CDATA
 * section and a processing instruction, so the checks show which node kinds each compression path
 * keeps. The database test connects through the jdbc:oracle:thin URL to a COMPTEST database of its
 * own and creates a LOBS table there.
 */
package oracle.xml.xmlcompbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.jdbc.driver.OracleDriver;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLParseException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLCompressTest {
  static final String XML = "<?xml version=\"1.0\"?>\n<people>\n"
    + "  <person id=\"1\"><name>Ann &amp; Co</name><!-- first --></person>\n"
    + "  <person id=\"2\"><name><![CDATA[Bob <b>]]></name><?mark here?></person>\n"
    + "</people>\n";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Uses a fresh bean whose text output stream is set before DOMExpand runs, and decodes whatever
   * DOMExpand writes there as UTF-8.
   */
  static String expand(byte[] bin) throws Exception {
    XMLCompress comp = new XMLCompress();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    comp.setXmlTextOutputStream(out);
    comp.DOMExpand(new ByteArrayInputStream(bin));
    return out.toString("UTF-8");
  }

  /**
   * Writes the text as UTF-8 to a new temporary file, which the TemporaryFolder rule deletes after
   * each test.
   */
  File file(String text) throws Exception {
    File f = tmp.newFile();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return f;
  }

  @Test
  public void domCompressOfAFileIsSmallerThanItsText() throws Exception {
    File bin = tmp.newFile();
    XMLCompress comp = new XMLCompress();
    comp.DOMCompress(file(XML), bin);
    assertTrue(bin.length() > 0);
    // The test reads a positive percentage as the binary being smaller than the text.
    assertTrue(comp.getCompPercent() > 0);
  }

  @Test
  public void domCompressFromStringStreamAndDocumentExpandsToTheSameDocument() throws Exception {
    XMLCompress comp = new XMLCompress();
    ByteArrayOutputStream fromString = new ByteArrayOutputStream();
    comp.setBinOutputStream(fromString);
    comp.DOMCompress(XML);
    // The text expanded from the string form is the reference that the stream and document forms
    // below must match exactly.
    String expanded = expand(fromString.toByteArray());
    assertTrue(expanded, expanded.contains("<person id=\"1\">"));
    assertTrue(expanded, expanded.contains("<name>Ann &amp; Co</name>"));
    assertTrue(expanded, expanded.contains("<!-- first -->"));
    assertTrue(expanded, expanded.contains("<![CDATA[Bob <b>]]>"));
    assertTrue(expanded, expanded.contains("<?mark here?>"));

    ByteArrayOutputStream fromStream = new ByteArrayOutputStream();
    comp = new XMLCompress();
    comp.setBinOutputStream(fromStream);
    comp.DOMCompress(new ByteArrayInputStream(XML.getBytes("UTF-8")));
    assertEquals(expanded, expand(fromStream.toByteArray()));

    DOMParser parser = new DOMParser();
    // Whitespace-only text is dropped and CDATA sections stay as their own nodes, so the parsed
    // document keeps the CDATA part for the exact comparison below.
    parser.setPreserveWhitespace(false);
    parser.retainCDATASection(true);
    parser.parse(new ByteArrayInputStream(XML.getBytes("UTF-8")));
    ByteArrayOutputStream fromDocument = new ByteArrayOutputStream();
    comp = new XMLCompress();
    comp.setBinOutputStream(fromDocument);
    comp.DOMCompress(parser.getDocument());
    assertEquals(expanded, expand(fromDocument.toByteArray()));
  }

  @Test
  public void malformedXmlIsNotCompressed() throws Exception {
    XMLCompress comp = new XMLCompress();
    comp.setBinOutputStream(new ByteArrayOutputStream());
    try {
      comp.DOMCompress("<people><person></people>");
      fail();
    } catch (XMLParseException e) {
      assertEquals(1, e.getLineNumber());
    }
  }

  @Test
  public void saxCompressOutputExpands() throws Exception {
    File bin = tmp.newFile();
    XMLCompress comp = new XMLCompress();
    comp.SAXCompress(file(XML), bin);
    assertTrue(comp.getCompPercent() > 0);
    String expanded = expand(Files.readAllBytes(bin.toPath()));
    assertTrue(expanded, expanded.contains("<name>Ann &amp; Co</name>"));
    // SAX reports the text of a CDATA section, and no comments
    assertTrue(expanded, expanded.contains("Bob &lt;b&gt;"));
    // "first" occurs only inside the comment, so its absence shows the comment was not kept.
    assertTrue(expanded, !expanded.contains("first"));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    comp = new XMLCompress();
    comp.setBinOutputStream(out);
    // Two sibling b elements with different text check that the second one survives the SAX path,
    // not only the first.
    comp.SAXCompress("<a x=\"1\"><b>t</b><b>u</b></a>");
    assertTrue(expand(out.toByteArray()).contains("<b>u</b>"));
  }

  @Test
  public void domExpandOfAFileWritesTheTextAndKeepsTheDocument() throws Exception {
    File bin = tmp.newFile();
    new XMLCompress().DOMCompress(file(XML), bin);
    File txt = tmp.newFile();
    XMLCompress comp = new XMLCompress();
    comp.DOMExpand(bin, txt);
    // another bean leaves this one's document alone
    new XMLCompress();
    String text = new String(Files.readAllBytes(txt.toPath()), "UTF-8");
    assertTrue(text, text.contains("<person id=\"2\">"));
    assertEquals("people", comp.getXMLDocument().getDocumentElement().getNodeName());
    assertEquals("2", comp.getXMLDocument().getElementsByTagName("person").item(1)
                          .getAttributes().getNamedItem("id").getNodeValue());
    // getXMLData must equal the file's contents exactly, so the bean keeps the expanded text as it
    // was written.
    assertEquals(text, comp.getXMLData());
  }

  @Test
  public void databaseValuesCompressAndExpand() throws Exception {
    // Creating the driver registers it with DriverManager, so the getConnection below finds a
    // driver for this URL. The COMPTEST SID names a database separate from the other test classes'
    // databases.
    new OracleDriver();
    Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:COMPTEST",
                                                  "scott", "tiger");
    Statement stmt = conn.createStatement();
    stmt.execute("CREATE TABLE LOBS (TXT CLOB, BIN BLOB)");
    // longer than the 30000 characters that DOMCompress(CLOB) reads at a time
    StringBuffer big = new StringBuffer("<list>");
    // Items 0 to 9 take 25 characters, 10 to 99 take 26, 100 to 999 take 27 and 1000 to 2999 take
    // 28. With the list tags that totals 82903 characters, which needs three reads of 30000.
    for (int i = 0; i < 3000; i++)
      big.append("<item n=\"").append(i).append("\">value</item>");
    big.append("</list>");
    PreparedStatement ps = conn.prepareStatement("INSERT INTO LOBS (TXT) VALUES (?)");
    ps.setString(1, big.toString());
    ps.execute();

    ResultSet rs = stmt.executeQuery("SELECT TXT FROM LOBS");
    rs.next();
    XMLCompress comp = new XMLCompress();
    ByteArrayOutputStream fromClob = new ByteArrayOutputStream();
    comp.setBinOutputStream(fromClob);
    comp.DOMCompress((CLOB) rs.getObject(1));
    assertTrue(fromClob.size() < big.length());

    // The compressed bytes go into the BIN column of the same row, so the SELECT below reads them
    // back as a BLOB that DOMExpand takes directly.
    ps = conn.prepareStatement("UPDATE LOBS SET BIN = ?");
    ps.setBytes(1, fromClob.toByteArray());
    ps.execute();
    rs = stmt.executeQuery("SELECT BIN FROM LOBS");
    rs.next();
    comp = new XMLCompress();
    comp.DOMExpand((BLOB) rs.getObject(1));
    assertEquals(3000, comp.getXMLDocument().getElementsByTagName("item").getLength());
    // The text contains no whitespace, so the list's last child is the last item. n="2999" there
    // shows that nothing was lost across the read boundaries.
    assertEquals("2999", comp.getXMLDocument().getDocumentElement().getLastChild()
                             .getAttributes().getNamedItem("n").getNodeValue());

    ByteArrayOutputStream fromXMLType = new ByteArrayOutputStream();
    comp = new XMLCompress();
    comp.setBinOutputStream(fromXMLType);
    // createXML builds an XMLType from the sample text on this connection, which exercises the
    // XMLType overload of DOMCompress.
    comp.DOMCompress(XMLType.createXML(conn, XML));
    assertTrue(expand(fromXMLType.toByteArray()).contains("<name>Ann &amp; Co</name>"));
    conn.close();
  }
}
