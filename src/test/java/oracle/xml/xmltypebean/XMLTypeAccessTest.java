/*
 * Tests XMLTypeAccess against a fresh database for each test. connect gives ConnectData a new SID
 * (ACCESS0, ACCESS1 and so on) from the static counter, and close closes that connection through
 * ConnectData. The tests check how table and file names are normalised, what insert, replace,
 * delete and drop return, and which tables count as XMLType tables.
 */
package oracle.xml.xmltypebean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class XMLTypeAccessTest {
  static final String PERSON = "<person id=\"1001\"><name>Ann</name><age>31</age></person>";
  /**
   * JUnit makes a new instance for each test, so the counter must be static to give every test a
   * new SID.
   */
  static int databases = 0;

  ConnectData conData = new ConnectData();
  Connection conn;
  XMLTypeAccess acc = new XMLTypeAccess();

  @Before
  public void connect() throws Exception {
    conData.hostname = "localhost";
    conData.port = "1521";
    conData.instancename = "ACCESS" + databases++;
    conData.username = "scott";
    conData.password = "tiger";
    conn = conData.getConnection();
  }

  @After
  public void close() throws Exception {
    conData.closeConnection();
  }

  @Test
  public void createXMLTypeTableOnlyOnce() throws Exception {
    assertTrue(acc.createXMLTypeTable(conn, "docs"));
    // Table names are upper-cased, so docs and DOCS are the same table, and the second create
    // returns false.
    assertFalse(acc.createXMLTypeTable(conn, "DOCS"));
  }

  @Test
  public void insertedDocumentComesBackUnderItsName() throws Exception {
    acc.createXMLTypeTable(conn, "docs");
    // Stored names are trimmed and upper-cased, so " ann " is found again as " Ann".
    assertTrue(acc.insertXMLTypeData(conn, "docs", " ann ", PERSON));
    assertEquals(PERSON, acc.getXMLTypeData(conn, "DOCS", " Ann"));
    assertFalse(acc.insertXMLTypeData(conn, "docs", "ANN", "<other/>"));
    // "<person>" is not well-formed, so the insert returns false and nothing is stored under
    // broken.
    assertFalse(acc.insertXMLTypeData(conn, "docs", "broken", "<person>"));
    assertNull(acc.getXMLTypeData(conn, "docs", "broken"));
    // names are cut to the FILENAME width, so two long names that start alike collide
    String longName = "N".repeat(acc.getNameSize());
    assertTrue(acc.insertXMLTypeData(conn, "docs", longName + "1", "<a/>"));
    assertFalse(acc.insertXMLTypeData(conn, "docs", longName + "2", "<b/>"));
    assertEquals("<a/>", acc.getXMLTypeData(conn, "docs", longName));
    assertEquals("<a/>", acc.getXMLTypeData(conn, "docs", longName + "1"));
  }

  @Test
  public void xpathPicksPartOfAStoredDocument() throws Exception {
    acc.createXMLTypeTable(conn, "docs");
    acc.insertXMLTypeData(conn, "docs", "ann", PERSON);
    assertEquals("<name>Ann</name>",
                 acc.getXMLTypeXPathTextData(conn, "docs", "ann", "/person[@id='1001']/name"));
    // An XPath that matches nothing gives null.
    assertNull(acc.getXMLTypeXPathTextData(conn, "docs", "ann", "/person[@id='1002']"));
  }

  @Test
  public void tableNamesListOnlyXMLTypeTablesWithThePrefix() throws Exception {
    acc.createXMLTypeTable(conn, "docs_a");
    acc.createXMLTypeTable(conn, "docs_b");
    acc.createXMLTypeTable(conn, "other");
    // None of these three prefixed tables is listed: one has a CLOB FILEDATA, one has only
    // FILENAME, and one has its two columns in the other order.
    conn.createStatement().execute("CREATE TABLE DOCS_PLAIN (FILENAME CHAR(10), FILEDATA CLOB)");
    conn.createStatement().execute("CREATE TABLE DOCS_ONE (FILENAME CHAR(10))");
    conn.createStatement().execute("CREATE TABLE DOCS_SWAPPED (FILEDATA sys.XMLType, FILENAME CHAR(10))");
    String[] names = acc.getXMLTypeTableNames(conn, "docs");
    java.util.Arrays.sort(names);
    assertArrayEquals(new String[] { "DOCS_A", "DOCS_B" }, names);
    // An empty prefix matches every XMLType table: DOCS_A, DOCS_B and OTHER.
    assertEquals(3, acc.getXMLTypeTableNames(conn, "").length);
  }

  @Test
  public void namesAreListedReplacedDeletedAndDropped() throws Exception {
    acc.createXMLTypeTable(conn, "docs");
    acc.insertXMLTypeData(conn, "docs", "bob", "<bob/>");
    acc.insertXMLTypeData(conn, "docs", "ann", PERSON);
    // Names come back upper-cased and sorted, so ANN comes before BOB even though it was inserted
    // after.
    assertArrayEquals(new String[] { "ANN", "BOB" }, acc.getXMLNames(conn, "docs"));
    assertTrue(acc.replaceXMLTypeData(conn, "docs", "ann", "<ann/>"));
    assertEquals("<ann/>", acc.getXMLTypeData(conn, "docs", "ann"));
    assertTrue(acc.deleteXMLName(conn, "docs", " bob "));
    // " bob " matched above once trimmed and upper-cased, so this second delete finds nothing and
    // returns false.
    assertFalse(acc.deleteXMLName(conn, "docs", "bob"));
    assertArrayEquals(new String[] { "ANN" }, acc.getXMLNames(conn, "docs"));
    acc.dropXMLTable(conn, "docs");
    assertEquals(0, acc.getXMLTypeTableNames(conn, "").length);
  }
}
