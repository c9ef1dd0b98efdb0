/*
 * Drives XMLTransformPanel through its Swing components the way a user would. The tests fill text
 * fields and click the buttons of the FilePanel and DBPanel inside the XML, XSL and result panels,
 * and they switch tabs. They then check which tab ends up selected, which tabs are enabled, and
 * what the source, editor, tree, HTML and error views show. After a good load the tests expect tab
 * 3 selected, and after a parse failure tab 5, whose error pane holds the message. Each database
 * test uses its own SID, so tables made by one test never show up in another.
 */
package oracle.xml.xmltypebean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import oracle.xml.treeviewer.XMLTreeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLTransformPanelTest {
  static final String PEOPLE = "<?xml version=\"1.0\"?>\n<people>\n"
    + "  <person id=\"1\"><name>Ann</name></person>\n"
    + "  <person id=\"2\"><name>Bob</name></person>\n</people>\n";
  static final String TABLE = "<xsl:stylesheet version=\"1.0\""
    + " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n"
    + "  <xsl:template match=\"/\"><html><body><ul>\n"
    + "    <xsl:for-each select=\"people/person\"><li><xsl:value-of select=\"name\"/></li>"
    + "</xsl:for-each>\n  </ul></body></html></xsl:template>\n</xsl:stylesheet>\n";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * JUnit builds a new instance for each test method, so every test starts with an untouched
   * panel.
   */
  XMLTransformPanel panel = new XMLTransformPanel();

  File file(String text) throws Exception {
    File f = tmp.newFile();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return f;
  }

  /**
   * doClick fires the button's action listeners at once on the calling thread, so the file is
   * loaded before the next line runs.
   */
  static void open(FilePanel filePanel, File f) {
    filePanel.fileTextField.setText(f.getPath());
    filePanel.openButton.doClick();
  }

  /**
   * Only fills in the connection fields; nothing here opens a connection.
   */
  static void connect(DBPanel db, String sid) {
    db.HostNameTF.setText("localhost");
    db.SIDTF.setText(sid);
    db.portTF.setText("1521");
    db.UserIdTF.setText("scott");
    db.PasswordTF.setText("tiger");
  }

  /**
   * Reaches the JTree through the view's first child, the JScrollPane that XMLTreeView adds, and
   * then that pane's viewport.
   */
  static TreeModel tree(XMLTreeView view) {
    return ((JTree) ((JScrollPane) view.getComponent(0)).getViewport().getView()).getModel();
  }

  static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }

  @Test
  public void xmlFileOpensIntoTheViews() throws Exception {
    XMLPanel xml = panel.xmlPanel;
    open(xml.filePanel, file(PEOPLE));
    assertEquals(3, xml.tabxml.getSelectedIndex());
    assertTrue(xml.tabxml.isEnabledAt(2) && xml.tabxml.isEnabledAt(3) && xml.tabxml.isEnabledAt(4));
    assertTrue(xml.xmlSourceView.getText().contains("<name>Bob</name>"));
    assertEquals(xml.xmlSourceView.getText(), xml.xmlEditorView.getEditedText());
    TreeModel tree = tree(xml.xmlTreeView);
    // The root is the document, its child 0 is people, and people's child 0 must be the first
    // person. That holds only if the whitespace before that person is not kept as a text node.
    assertEquals("person id=\"1\"", tree.getChild(tree.getChild(tree.getRoot(), 0), 0).toString());

    // The item element is never closed, so parsing fails with an error naming "item", while the
    // editor keeps the raw text unchanged.
    String broken = "<order\nid=\"7\">\n<item>Pens\n</order>\n";
    open(xml.filePanel, file(broken));
    assertEquals(5, xml.tabxml.getSelectedIndex());
    assertTrue(xml.errTextPane.getText().contains("\"item\""));
    assertEquals(broken, xml.xmlEditorView.getEditedText());
    assertFalse(xml.tabxml.isEnabledAt(3));
  }

  @Test
  public void newXmlBufferIsEditedParsedAndSaved() throws Exception {
    XMLPanel xml = panel.xmlPanel;
    xml.filePanel.newButton.doClick();
    assertTrue(xml.xmlEditorView.getJTextPane().isEditable());
    xml.xmlEditorView.getJTextPane().setText("<list><item>one</item></list>");
    // Leaving the editor through tabs 4 and 5 makes the panel parse the typed text, as the source
    // view check below shows.
    xml.tabxml.setSelectedIndex(4);
    xml.tabxml.setSelectedIndex(5);
    assertTrue(xml.xmlSourceView.getText().contains("<item>one</item>"));

    // a bad edit leaves the old document's views disabled
    xml.xmlEditorView.getJTextPane().setText("<list><item>one</list>");
    // Asking for tab 3 still leaves tab 5 selected, because parsing the edit fails.
    xml.tabxml.setSelectedIndex(3);
    assertEquals(5, xml.tabxml.getSelectedIndex());
    assertFalse(xml.tabxml.isEnabledAt(2));
    assertFalse(xml.tabxml.isEnabledAt(3));

    xml.xmlEditorView.getJTextPane().setText("<list><item>two</item></list>");
    // With tab 1 selected, Save writes the edited text exactly as typed, with no reformatting and
    // no XML declaration added.
    xml.tabxml.setSelectedIndex(1);
    File saved = tmp.newFile();
    xml.filePanel.fileTextField.setText(saved.getPath());
    xml.filePanel.saveButton.doClick();
    assertEquals("<list><item>two</item></list>", read(saved));
  }

  @Test
  public void xslFileOpensAndBadEditShowsTheError() throws Exception {
    XSLPanel xsl = panel.xslPanel;
    open(xsl.filePanel, file(TABLE));
    assertEquals(3, xsl.tabxml.getSelectedIndex());
    assertTrue(xsl.xmlSourceView.getText().contains("xsl:for-each"));

    // An unclosed root fails to parse, and choosing another tab shows the XMLParseException in the
    // error pane.
    xsl.xmlEditorView.getJTextPane().setText("<xsl:stylesheet>");
    xsl.tabxml.setSelectedIndex(2);
    assertEquals(5, xsl.tabxml.getSelectedIndex());
    assertTrue(xsl.errTextPane.getText().contains("XMLParseException"));
  }

  @Test
  public void xslFromTheDatabaseKeepsCharactersOutsideLatin1() throws Exception {
    XSLPanel xsl = panel.xslPanel;
    // This creates a styles table, opens a stylesheet whose ul title has é and Japanese
    // characters, and stores it under the name table. Retrieving it back must keep 日本, which lies
    // outside Latin-1.
    connect(xsl.dbPanel, "XSLTEST");
    xsl.dbPanel.xmltypeNameTF.setText("styles");
    xsl.dbPanel.addTableBT.doClick();
    open(xsl.filePanel, file(TABLE.replace("<ul>", "<ul title=\"café 日本\">")));
    xsl.dbPanel.xmlDataNameTF.setText("table");
    xsl.dbPanel.addBT.doClick();
    xsl.dbPanel.loadBT.doClick();
    assertEquals(3, xsl.tabxml.getSelectedIndex());
    assertTrue(xsl.xmlSourceView.getText().contains("café 日本"));
  }

  @Test
  public void transformAppliesTheStylesheetAndSavesTheResult() throws Exception {
    open(panel.xmlPanel.filePanel, file(PEOPLE));
    open(panel.xslPanel.filePanel, file(TABLE));
    // Selecting main tab 2 applies the XSL panel's stylesheet to the XML panel's document. The
    // result panel then selects its tab 4, where the HTML view shows the list.
    panel.tabmain.setSelectedIndex(2);
    RESPanel res = panel.resPanel;
    assertEquals(4, res.tabxml.getSelectedIndex());
    assertTrue(res.htmlView.htmlPane.getText().contains("Bob"));
    assertTrue(res.xmlSourceView.getText().contains("<li>Ann</li>"));
    // Child 0 of the result's root is html, the stylesheet's top output element.
    assertEquals("html", tree(res.xmlTreeView).getChild(tree(res.xmlTreeView).getRoot(), 0)
                                              .toString());

    File saved = tmp.newFile();
    res.filePanel.fileTextField.setText(saved.getPath());
    res.filePanel.saveButton.doClick();
    assertTrue(read(saved).contains("<li>Bob</li>"));
    // a buffer that fails to parse is kept, not replaced by the saved file
    res.conData.xmlText = "<ul><li>edited</ul>";
    res.fileSelected(null);
    assertEquals("<ul><li>edited</ul>", res.conData.xmlText);
    // and text outside Latin-1 parses
    res.conData.xmlText = "<p>日本</p>";
    assertTrue(res.sqlSubmited(null));

    panel.tabmain.setSelectedIndex(1);
    // xsl:no-such is well-formed XML, so the XSL panel loads it. Only the transform fails, which
    // sends the result panel to tab 5 with an error that starts with msg2.
    open(panel.xslPanel.filePanel, file(TABLE.replace("xsl:value-of", "xsl:no-such")));
    panel.tabmain.setSelectedIndex(2);
    assertEquals(5, res.tabxml.getSelectedIndex());
    assertTrue(res.errTextPane.getText().startsWith(panel.msg2));
  }

  @Test
  public void beanInfoGivesFourIconsAndNoProperties() throws Exception {
    BeanInfo info = Introspector.getBeanInfo(XMLTransformPanel.class);
    // The bean's BeanInfo exposes no properties at all.
    assertEquals(0, info.getPropertyDescriptors().length);
    // ICON_COLOR_16x16 to ICON_MONO_32x32 are the constants 1 to 4, so the loop checks all four
    // icon kinds.
    for (int kind = BeanInfo.ICON_COLOR_16x16; kind <= BeanInfo.ICON_MONO_32x32; kind++)
      assertNotNull(info.getIcon(kind));
  }

  @Test
  public void dbTabImportsQueriesAndKeepsDocumentsInTables() throws Exception {
    XMLPanel xml = panel.xmlPanel;
    DBPanel db = xml.dbPanel;
    // With every connection field empty, List reports "Blank connection data" instead of
    // connecting.
    db.listBT.doClick();
    assertEquals("Blank connection data", db.errorTextLB.getText());

    connect(db, "PANELTEST");
    db.xmltypeNameTF.setText("docs");
    // Table names are upper-cased, so docs is listed as DOCS.
    db.addTableBT.doClick();
    assertEquals("DOCS", db.lmTables.getElementAt(0));

    open(xml.filePanel, file(PEOPLE));
    db.xmlDataNameTF.setText("people");
    db.addBT.doClick();
    // Names are stored upper-cased, so people is listed as PEOPLE.
    assertEquals("PEOPLE", db.lmNames.getElementAt(0).toString().trim());

    // The driver rewrites e.FILEDATA.extract('...') into XMLTYPE_EXTRACT(e.FILEDATA, '...') and
    // removes the .getStringVal() call after it.
    db.QueryTA.setText("SELECT FILENAME, e.FILEDATA.extract('/people/person[2]/name')"
                       + ".getStringVal() AS PICKED FROM DOCS e");
    db.SubmitBT.doClick();
    // Each column becomes a lower-case element, and the extracted fragment comes back as text, so
    // its tags appear escaped as &lt;name&gt;.
    assertTrue(xml.xmlSourceView.getText().contains("<filename>PEOPLE"));
    assertTrue(xml.xmlSourceView.getText().contains("&lt;name&gt;Bob&lt;/name&gt;"));

    // a failed query is shown and its connection closed
    db.QueryTA.setText("SELECT * FROM NO_SUCH_TABLE");
    db.SubmitBT.doClick();
    assertTrue(db.errorTextLB.getText().contains("NO_SUCH_TABLE"));
    // A separate connection to the same SID counts the open sessions. A count of 1 means only this
    // new session remains, so the panel closed the one it used.
    Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:PANELTEST",
                                                  "scott", "tiger");
    ResultSet rs = conn.createStatement()
                       .executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
    rs.next();
    assertEquals(1, rs.getInt(1));
    conn.close();

    // the query result is now the buffer: Rewrite stores it, Retrieve loads it back
    db.replaceBT.doClick();
    // Opening another file first shows that <rowset> comes from Retrieve, not from the current
    // buffer.
    open(xml.filePanel, file("<empty/>"));
    db.loadBT.doClick();
    assertTrue(xml.xmlSourceView.getText().contains("<rowset>"));

    // deleteBT removes the one stored name and deleteTableBT drops the table, so both lists end up
    // empty.
    db.deleteBT.doClick();
    assertEquals(0, db.lmNames.getSize());
    db.deleteTableBT.doClick();
    assertEquals(0, db.lmTables.getSize());
  }
}
