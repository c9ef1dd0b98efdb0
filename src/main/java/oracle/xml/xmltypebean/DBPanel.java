/*
 * Provides a Swing panel for reading XML from a database and keeping named XML documents in
 * XMLType tables. One SQL query path turns a typed query into XML through OracleXMLQuery. The
 * other buttons copy the connection fields into the shared ConnectData object, open a connection
 * through it, call an XMLTypeAccess operation, close the connection, and refresh the two lists.
 * The shared ConnectData object carries the current XML buffer, so text retrieved by one action is
 * what the Add and Rewrite buttons store. Registered ActionListeners receive an event with command
 * "datareturned" whenever new XML lands in that buffer.
 */
package oracle.xml.xmltypebean;

import java.awt.Color;
import java.awt.Font;
import java.awt.IllegalComponentStateException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import oracle.jdeveloper.layout.XYConstraints;
import oracle.jdeveloper.layout.XYLayout;
import oracle.xml.sql.query.OracleXMLQuery;
import oracle.xml.transviewer.DBAccess;

class DBPanel extends JPanel
{
  JLabel HostName = new JLabel();
  XYLayout xYLayout1 = new XYLayout();
  JTextField HostNameTF = new JTextField();
  JLabel SID = new JLabel();
  JTextField SIDTF = new JTextField();
  JLabel UserId = new JLabel();
  JTextField UserIdTF = new JTextField();
  JLabel Password = new JLabel();
  JPanel queryPanel = new JPanel();
  JTextArea QueryTA = new JTextArea();
  XYLayout xYLayout3 = new XYLayout();
  JButton SubmitBT = new JButton();
  JPanel xmltypePanel = new JPanel();
  XYLayout xYLayout2 = new XYLayout();
  JLabel xmltypeName = new JLabel();
  JTextField xmltypeNameTF = new JTextField();
  JLabel xmlFileName = new JLabel();
  JTextField xmlDataNameTF = new JTextField();
  JSeparator jSeparator1 = new JSeparator();
  JButton loadBT = new JButton();
  JButton addBT = new JButton();
  JButton replaceBT = new JButton();
  JButton deleteBT = new JButton();
  JButton listBT = new JButton();
  JLabel errorTextLB = new JLabel();
  JSeparator jSeparator2 = new JSeparator();
  JSeparator jSeparator3 = new JSeparator();
  JLabel port = new JLabel();
  JTextField portTF = new JTextField();
  JButton xmltypeNamesBT = new JButton();
  JButton addTableBT = new JButton();
  JButton deleteTableBT = new JButton();
  /**
   * Backs the list of XMLType table names; listXMLTypeTables refills it from the database on each
   * call.
   */
  DefaultListModel lmTables = new DefaultListModel();
  JList listTableLST = new JList(lmTables);
  /**
   * Backs the list of data names stored in the currently named table; listXMLTypeNames clears and
   * refills it.
   */
  DefaultListModel lmNames = new DefaultListModel();
  JList listNamesLST = new JList(lmNames);
  /**
   * Returned by getXMLText; the XML actually exchanged with listeners is held in conData.xmlText
   * instead.
   */
  String text="";
  /**
   * Replaced by the constructor argument, so the panel and its creator share one ConnectData
   * holding connection settings, the open connection and the XML buffer.
   */
  ConnectData conData = new ConnectData();
  JScrollPane jScrollPane1 = new JScrollPane();
  JScrollPane jScrollPane2 = new JScrollPane();
  JSeparator jSeparator4 = new JSeparator();
  JPasswordField PasswordTF = new JPasswordField();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel BufferNameLB = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel BufferStatusLB = new JLabel();
  JSeparator jSeparator5 = new JSeparator();
  JScrollPane jScrollPane3 = new JScrollPane();
  /**
   * English defaults for every visible caption; loadText may overwrite them from the resource
   * bundle before jbInit copies them onto the components.
   */
  String DataNameText = "Data Name";
  String QueryLabelText = "Type a query to import database result set into XML:";
  String HostnameText = "Hostname";
  String UserIdText = "User Id";
  String PasswordText = "Password";
  String SIDText = "SID";
  String EmptyText = "Empty";
  String XMLBufferText = "XML Buffer:";
  String XMLTypeTableNameText = "XMLType Table Name";
  String AddText = "Add";
  String RewriteText = "Rewrite";
  String DeleteText = "Delete";
  String ListDataNamesText = "List Data Names";
  String PortText = "Port";
  String ListXMLTypeText = "List XMLType Tables";
  String AddTableText = "Add Table";
  String DeleteTableText = "Delete Table";
  String RetrieveResultSetText = "Retrieve result set";
  String RetrieveText = "Retrieve";
  String ImportLabelText = "Import data from XMLType table:";
  String DoneText = "Done";
  String BlankText = "";
  /**
   * Locale used for the resource bundle lookup, taken from the component or falling back to
   * defaultLocale.
   */
  Locale eLocale;
  Locale defaultLocale = new Locale ("en", "US");
  static String eFilename = "oracle.xml.xmltypebean.mesg.UserInterface";
  ResourceBundle resBundle;
  /**
   * Set by loadBT_actionPerformed and by setbufferLoaded, and read through getbufferLoaded by
   * whoever owns the panel.
   */
  boolean buffer_loaded = false;

  /**
   * loadText must run before jbInit, because jbInit copies the caption strings into the labels and
   * buttons; in the reverse order the widgets would always show the English defaults.
   */
  DBPanel(ConnectData conData)
  {
    this.conData = conData;
    loadText();
    try
    {
      // Any failure while building the layout is only printed, so the panel is still created,
      // possibly only partly laid out.
      jbInit();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Runs the SQL typed in the query area and turns its result set into an XML string with
   * lower-case element names, then publishes that string as the shared buffer. Errors of any kind,
   * including a failed connection or bad SQL, are shown in the error label, and no event is fired.
   */
  void SubmitBT_actionPerformed(ActionEvent e)
  {
    Connection conn = null;
    try
    {
      conn = getConnection();

      //retrieve the ResultSet using the OracleXMLQuery class from SQL query
      OracleXMLQuery qry = new OracleXMLQuery(conn, QueryTA.getText());
      qry.useLowerCaseTagNames();
      // The buffer and the SQL text are stored only after getXMLString succeeds, so a failing
      // query leaves the previous buffer untouched.
      conData.xmlText = qry.getXMLString();
      conData.SQLText = QueryTA.getText();
      conData.dataSourceString="Loaded, SQL=" + conData.SQLText;
      // Event id 1 with command "datareturned" tells listeners that conData.xmlText now holds new
      // XML; loadBT_actionPerformed sends the same event.
      fireActionPerformed(new ActionEvent(this,1,"datareturned"));
    }
    catch (Exception exception)
    {
      errorTextLB.setText(exception.toString());
    }
    finally
    {
      // The connection opened by getConnection is closed here whether or not the query succeeded;
      // a failure while closing is ignored.
      try
      {
        if (conn != null) conn.close();
      }
      catch (SQLException exception) { }
    }
  }

  /**
   * Copy-on-write registration: a new Vector replaces the old one instead of the old one being
   * changed, so fireActionPerformed can walk its snapshot unaffected. A listener already present
   * is not added a second time.
   */
  public synchronized void addActionListener(ActionListener listener)
  {
    Vector v = actionListeners == null ? new Vector(2) : (Vector) actionListeners.clone();
    if (!v.contains(listener))
    {
        v.addElement(listener);
        actionListeners = v;
    }
  }

  /**
   * Stores the current XML buffer under the typed data name in the typed XMLType table. If either
   * name is blank after trimming, the method returns at once without any message.
   */
  void addBT_actionPerformed(ActionEvent e)
  {
    if (xmlDataNameTF.getText().trim().compareTo("")==0) return;
    if (xmltypeNameTF.getText().trim().compareTo("")==0) return;
    XMLTypeAccess acc = new XMLTypeAccess();
    // Every database action re-reads the five connection fields into conData, so edits to host,
    // port, SID, user or password take effect on the next click.
    conData.username=UserIdTF.getText();
    conData.password = PasswordTF.getText();
    conData.instancename=SIDTF.getText();
    conData.port = portTF.getText();
    conData.hostname=HostNameTF.getText();
    try
    {
      // conData.getConnection is expected to leave the open connection in conData.con, which the
      // following call then uses.
      conData.getConnection();
      // An empty buffer, for example before any retrieval, is stored as an empty string instead of
      // a null.
      if(conData.xmlText==null) conData.xmlText="";
      acc.insertXMLTypeData(conData.con,xmltypeNameTF.getText(), xmlDataNameTF.getText(),conData.xmlText);
      conData.closeConnection();
    }
    catch (Exception exception)
    {
      errorTextLB.setText(exception.toString());
    }
    // The data-name list is refreshed even when the insert failed, so it always shows what the
    // table now holds.
    listXMLTypeNames();
  }

  /**
   * Creates an XMLType table with the typed name, returning silently when the name is blank. Both
   * lists are refreshed afterwards so the new table and its names appear.
   */
  void addTableBT_actionPerformed(ActionEvent e)
  {
    if (xmltypeNameTF.getText().trim().compareTo("")==0) return;
    XMLTypeAccess acc = new XMLTypeAccess();
    conData.username=UserIdTF.getText();
    conData.password = PasswordTF.getText();
    conData.instancename=SIDTF.getText();
    conData.port = portTF.getText();
    conData.hostname=HostNameTF.getText();
    try
    {
      conData.getConnection();
      acc.createXMLTypeTable(conData.con, xmltypeNameTF.getText());
      conData.closeConnection();
    }
    catch (Exception exception)
    {
      errorTextLB.setText(exception.toString());
    }
    listXMLTypeTables();
    listXMLTypeNames();
  }

  /**
   * Removes the entry named in the data-name field from the named table. There is no blank check
   * here, so empty names are passed on to deleteXMLName as they are.
   */
  void deleteBT_actionPerformed(ActionEvent e)
  {
    DBAccess acc = new XMLTypeAccess();
    conData.username=UserIdTF.getText();
    conData.password = PasswordTF.getText();
    conData.instancename=SIDTF.getText();
    conData.port = portTF.getText();
    conData.hostname=HostNameTF.getText();
    try
    {
      conData.getConnection();
      acc.deleteXMLName(conData.con,xmltypeNameTF.getText(),xmlDataNameTF.getText());
      conData.closeConnection();
    }
    catch (Exception exception)
    {
      errorTextLB.setText(exception.toString());
    }
    listBT_actionPerformed(new ActionEvent(this,0,""));
    listBT_actionPerformed(new ActionEvent(this,0,""));
    listXMLTypeNames();
  }

  /**
   * Drops the named XMLType table, then reloads the table list and the data-name list.
   */
  void deleteTableBT_actionPerformed(ActionEvent e)
  {
    DBAccess acc = new XMLTypeAccess();
    conData.username=UserIdTF.getText();
    conData.password = PasswordTF.getText();
    conData.instancename=SIDTF.getText();
    conData.port = portTF.getText();
    conData.hostname=HostNameTF.getText();
    try
    {
      conData.getConnection();
      acc.dropXMLTable(conData.con,xmltypeNameTF.getText());
      conData.closeConnection();
    }
    catch (Exception exception)
    {
      errorTextLB.setText(exception.toString());
    }
    listXMLTypeTables();
    listXMLTypeNames();
  }

  /**
   * Reads the listener Vector reference once; since add and remove replace the Vector rather than
   * change it, a listener that registers or unregisters during dispatch does not alter this loop.
   */
  protected void fireActionPerformed(ActionEvent e)
  {
    if (actionListeners != null)
    {
      Vector listeners = actionListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++)
        ((ActionListener) listeners.elementAt(i)).actionPerformed(e);
    }
  }

  /**
   * Builds a thin-driver JDBC URL from the host, port and SID fields and connects with the typed
   * user and password. When insideOracle8i reports a server-side run, it uses the internal kprb
   * URL without credentials instead.
   */
  Connection getConnection() throws SQLException
  {
    String user = UserIdTF.getText();
    String passwd = PasswordTF.getText();
    // For example, host dbhost, port 1521 and SID orcl give jdbc:oracle:thin:@dbhost:1521:orcl.
    String	url="jdbc:oracle:thin:@"+ HostNameTF.getText() + ":" + portTF.getText() + ":" + SIDTF.getText();
    String	iurl="jdbc:oracle:kprb:";
    String	driver="oracle.jdbc.driver.OracleDriver";


    Connection conn=null;
  try
  {
	  // The driver class is loaded and instantiated so that DriverManager can find it for the URLs
	  // below.
	  Class.forName(driver).newInstance();
      if(insideOracle8i())
		conn=DriverManager.getConnection(iurl);
      else
  		conn=DriverManager.getConnection(url,user,passwd);
  }
  catch(Exception e)
  {
		// Any failure here, including a refused login or an unknown host, is turned into a
		// SQLException with this fixed message.
		throw new SQLException("Error Loading JDBC Driver");
  }
    return conn;
   }


  String getXMLText()
  {
    return text;
  }

  /**
   * Stays null until the first addActionListener call, which is why fireActionPerformed and
   * removeActionListener check for null.
   */
  private Vector actionListeners;

  boolean getbufferLoaded()
  {
    return buffer_loaded;
  }

  // true when the server version property is set, i.e. running inside the database
  static boolean insideOracle8i()
  {
    String insideServer = System.getProperty("oracle.server.version");
    if (insideServer != null && !insideServer.equals(""))
        return true;
    else
        return false;
  }

  /**
   * Sets the captions from the possibly localized strings, then places every component at fixed
   * pixel positions with XYLayout. It also wires each button, text field and list to its handler
   * method below.
   */
  private void jbInit() throws Exception
  {
    HostName.setText(HostnameText);
    jLabel1.setText(QueryLabelText);
    BufferNameLB.setText(XMLBufferText);
    BufferStatusLB.setText(EmptyText);
    SID.setText(SIDText);
    Password.setText(PasswordText);
    UserId.setText(UserIdText);
    xmlFileName.setText(DataNameText);
    loadBT.setText(RetrieveText);
    xmltypeNamesBT.setText(ListXMLTypeText);
    xmltypeName.setText(XMLTypeTableNameText);
    addBT.setText(AddText);
    replaceBT.setText(RewriteText);
    deleteBT.setText(DeleteText);
    listBT.setText(ListDataNamesText);
    port.setText(PortText);
    addTableBT.setText(AddTableText);
    deleteTableBT.setText(DeleteTableText);
    SubmitBT.setText(RetrieveResultSetText);
    errorTextLB.setText(BlankText);

    this.setLayout(xYLayout1);
    HostName.setForeground(Color.black);
    HostName.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel1.setForeground(Color.white);
    jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel2.setText(ImportLabelText);
    jLabel2.setForeground(Color.white);
    jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
    BufferNameLB.setForeground(Color.red);
    BufferNameLB.setBackground(new Color(46, 204, 204));
    BufferNameLB.setFont(new Font("Dialog", Font.PLAIN, 12));
    jLabel3.setForeground(Color.darkGray);
    BufferStatusLB.setForeground(Color.white);
    BufferStatusLB.setBackground(Color.black);
    BufferStatusLB.setFont(new Font("Dialog", Font.PLAIN, 12));
    xYLayout1.setHeight(487);
    xYLayout1.setWidth(498);
    SID.setForeground(Color.black);
    SID.setFont(new Font("Dialog", Font.PLAIN, 12));
    UserId.setForeground(Color.black);
    UserId.setFont(new Font("Dialog", Font.PLAIN, 12));
    Password.setForeground(Color.black);
    Password.setFont(new Font("Dialog", Font.PLAIN, 12));
    queryPanel.setBackground(new Color(204, 204, 204));
    xmltypePanel.setBackground(new Color(204, 204, 204));
    xmltypeName.setForeground(Color.black);
    xmltypeName.setFont(new Font("Dialog", Font.PLAIN, 12));
    // Pressing Enter in the table-name field upper-cases and trims it through
    // xmltypeNameTF_actionPerformed.
    xmltypeNameTF.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        xmltypeNameTF_actionPerformed(e);
      }
    });
    xmlFileName.setForeground(Color.black);
    xmlFileName.setFont(new Font("Dialog", Font.PLAIN, 12));
    // Each key release trims the data name to the length limit reported by XMLTypeAccess; see
    // xmlDataNameTF_keyReleased.
    xmlDataNameTF.addKeyListener(new java.awt.event.KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        xmlDataNameTF_keyReleased(e);
      }
    });
    xmlDataNameTF.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        xmlDataNameTF_actionPerformed(e);
      }
    });
    jSeparator1.setOrientation(SwingConstants.VERTICAL);
    loadBT.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
    loadBT.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        loadBT_actionPerformed(e);
      }
    });
    addBT.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
    addBT.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addBT_actionPerformed(e);
      }
    });
    replaceBT.setHorizontalAlignment(SwingConstants.LEFT);
    replaceBT.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
    replaceBT.setAlignmentY(0.1f);
    replaceBT.setHorizontalTextPosition(SwingConstants.LEFT);
    replaceBT.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        replaceBT_actionPerformed(e);
      }
    });
    deleteBT.setActionCommand("Delete");
    deleteBT.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
    deleteBT.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        deleteBT_actionPerformed(e);
      }
    });
    listBT.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
    listBT.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        listBT_actionPerformed(e);
      }
    });
    errorTextLB.setForeground(Color.red);
    errorTextLB.setBackground(new Color(46, 204, 204));
    errorTextLB.setFont(new Font("Dialog", Font.PLAIN, 12));
    port.setForeground(Color.black);
    port.setFont(new Font("Dialog", Font.PLAIN, 12));
    xmltypeNamesBT.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
    xmltypeNamesBT.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        xmltypeNamesBT_actionPerformed(e);
      }
    });
    addTableBT.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
    addTableBT.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addTableBT_actionPerformed(e);
      }
    });
    deleteTableBT.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
    listNamesLST.addMouseListener(new MouseAdapter()
    {
      public void mouseReleased(MouseEvent e)
      {
        listNamesLST_mouseReleased(e);
      }
    });
    listTableLST.addMouseListener(new MouseAdapter()
    {
      public void mouseReleased(MouseEvent e)
      {
        listTableLST_mouseReleased(e);
      }
    });
    deleteTableBT.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        deleteTableBT_actionPerformed(e);
      }
    });
    xmltypePanel.setLayout(xYLayout2);
    queryPanel.setLayout(xYLayout3);
    SubmitBT.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        SubmitBT_actionPerformed(e);
      }
    });
    SubmitBT.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
    // XYConstraints take x, y, width and height in pixels; a -1 width or height leaves that
    // dimension to the component's preferred size.
    this.add(HostName, new XYConstraints(9, 9, 63, 21));
    this.add(HostNameTF, new XYConstraints(74, 8, 148, -1));
    this.add(SID, new XYConstraints(232, 12, 32, -1));
    this.add(SIDTF, new XYConstraints(264, 9, 82, -1));
    this.add(UserId, new XYConstraints(9, 38, 45, -1));
    this.add(UserIdTF, new XYConstraints(74, 35, 110, -1));
    this.add(Password, new XYConstraints(196, 38, -1, -1));
    // The query panel and the XMLType panel each use their own XYLayout, so the coordinates of
    // their children are relative to those panels.
    this.add(queryPanel, new XYConstraints(9, 74, 466, 140));
    queryPanel.add(jLabel1, new XYConstraints(4, 3, 361, -1));
    queryPanel.add(SubmitBT, new XYConstraints(314, 3, 152, 19));
    queryPanel.add(jScrollPane3,       new XYConstraints(3, 28, 468, 110));
    jScrollPane3.getViewport().add(QueryTA, null);
    this.add(xmltypePanel, new XYConstraints(10, 230, 478, 238));
    xmltypePanel.add(jSeparator1, new XYConstraints(239, 17, 7, 190));
    xmltypePanel.add(loadBT, new XYConstraints(391, 45, 79, 19));
    xmltypePanel.add(addBT, new XYConstraints(326, 45, 64, 19));
    xmltypePanel.add(replaceBT, new XYConstraints(251, 45, -1, 19));
    xmltypePanel.add(deleteBT, new XYConstraints(251, 190, 105, 20));
    xmltypePanel.add(listBT, new XYConstraints(359, 190, 113, 20));
    xmltypePanel.add(errorTextLB, new XYConstraints(10, 218, 450, -1));
    xmltypePanel.add(xmltypeNamesBT, new XYConstraints(113, 190, 116, 20));
    xmltypePanel.add(addTableBT, new XYConstraints(117, 44, 112, 20));
    xmltypePanel.add(deleteTableBT, new XYConstraints(4, 190, 106, 20));
    xmltypePanel.add(jScrollPane1,      new XYConstraints(4, 67, 225, 121));
    jScrollPane1.getViewport().add(listTableLST, null);
    xmltypePanel.add(jScrollPane2,      new XYConstraints(251, 66, 221, 122));
    jScrollPane2.getViewport().add(listNamesLST, null);
    xmltypePanel.add(xmltypeName, new XYConstraints(4, 22, 108, -1));
    xmltypePanel.add(xmltypeNameTF, new XYConstraints(110, 17, 118, -1));
    xmltypePanel.add(xmlDataNameTF, new XYConstraints(322, 15, 146, -1));
    xmltypePanel.add(xmlFileName, new XYConstraints(248, 17, 85, 21));
    xmltypePanel.add(jLabel2, new XYConstraints(4, 1, 219, -1));
    this.add(jSeparator2, new XYConstraints(5, 65, 479, 3));
    this.add(jSeparator3, new XYConstraints(10, 219, 476, 0));
    this.add(port, new XYConstraints(360, 14, 32, -1));
    this.add(portTF, new XYConstraints(400, 10, 36, -1));
    this.add(jSeparator4, new XYConstraints(11, 476, 476, -1));
    this.add(PasswordTF, new XYConstraints(264, 35, 82, -1));
    this.add(BufferNameLB, new XYConstraints(12, 485, 88, -1));
    this.add(jLabel3, new XYConstraints(123, 484, 362, -1));
    this.add(BufferStatusLB, new XYConstraints(102, 485, 382, -1));
    this.add(jSeparator5, new XYConstraints(10, 503, 477, 4));
  }

  /**
   * Lists the data names for whatever table is currently typed in the table-name field.
   */
  void listBT_actionPerformed(ActionEvent e)
  {
    listXMLTypeNames();
  }

  /**
   * Copies the clicked data name, trimmed, into the data-name field so that Retrieve, Rewrite and
   * Delete act on it. Releasing the mouse with nothing selected only clears the error label.
   */
  void listNamesLST_mouseReleased(MouseEvent e)
  {
    if (listNamesLST.getSelectedIndex()!=-1)
    {
      String item = (String)listNamesLST.getSelectedValue();
      if (item!=null)
      {
        xmlDataNameTF.setText(item.trim());
      }
    }
    errorTextLB.setText(BlankText);
  }

  /**
   * Puts the clicked table name into the table-name field and reloads the data names for that
   * table. Nothing is reloaded when no row is selected.
   */
  void listTableLST_mouseReleased(MouseEvent e)
  {
    if (listTableLST.getSelectedIndex()!=-1)
    {
      String item = (String)listTableLST.getSelectedValue();
      if (item!=null)
      {
        xmltypeNameTF.setText(item);
      }
      listXMLTypeNames();
    }
  }

  /**
   * Fills the data-name list for the table named in the table-name field. It clears the data-name
   * field and the list before connecting, so after a failure both stay empty. On success the first
   * name is selected and copied into the data-name field.
   */
  void listXMLTypeNames()
  {
    // The table name is read before any state changes, so the lookup uses what the user typed at
    // the moment of the call.
    String xmltypeNameStr=xmltypeNameTF.getText();
    DBAccess acc = new XMLTypeAccess();
    conData.username=UserIdTF.getText();
    conData.password = PasswordTF.getText();
    conData.instancename=SIDTF.getText();
    conData.port = portTF.getText();
    conData.hostname=HostNameTF.getText();
    xmlDataNameTF.setText("");
    try
    {
      lmNames.removeAllElements();
      conData.getConnection();
      String names[] = acc.getXMLNames(conData.con,xmltypeNameStr);
      for (int i=0;i<names.length;i++)
      {
          lmNames.addElement(names[i]);
      }
      conData.closeConnection();
      if (lmNames.getSize()>0)
        this.selectDataName(0);
    }
    catch (Exception exception)
    {
      // When all connection fields are blank, a short message replaces the exception text, which
      // would otherwise be a connection error.
      if (!conData.isConDataBlank())
        errorTextLB.setText(exception.toString());
      else
        errorTextLB.setText("Blank connection data");
    }
  }

  /**
   * Reloads all XMLType table names, passing an empty string as the second argument. When at least
   * one table exists, the first is selected, which also writes its name into the table-name field.
   * The final listXMLTypeNames call then lists the data names of that table; it runs even after a
   * failure.
   */
  void listXMLTypeTables()
  {
    XMLTypeAccess acc = new XMLTypeAccess();
    conData.username=UserIdTF.getText();
    conData.password = PasswordTF.getText();
    conData.instancename=SIDTF.getText();
    conData.port = portTF.getText();
    conData.hostname=HostNameTF.getText();
    try
    {
      lmTables.removeAllElements();
      conData.getConnection();
      String names[] = acc.getXMLTypeTableNames(conData.con,"");
      for (int i=0;i<names.length;i++)
      {
          lmTables.addElement(names[i]);
      }
      if (lmTables.getSize()>0)
        selectTable(0);
      conData.closeConnection();
    }
    catch (Exception exception)
    {
      if (!conData.isConDataBlank())
        errorTextLB.setText(exception.toString());
      else
        errorTextLB.setText("Blank connection data");
    }
    listXMLTypeNames();
  }

  /**
   * Fetches the document stored under the typed table and data name into the shared buffer, then
   * notifies listeners. buffer_loaded is set to true before the connection is tried, so it is true
   * even if the fetch then fails.
   */
  void loadBT_actionPerformed(ActionEvent e)
  {
    XMLTypeAccess acc = new XMLTypeAccess();
    buffer_loaded = true;
    conData.username=UserIdTF.getText();
    conData.password = PasswordTF.getText();
    conData.instancename=SIDTF.getText();
    conData.port = portTF.getText();
    conData.hostname=HostNameTF.getText();
    try
    {
      conData.getConnection();
      conData.xmlText = acc.getXMLTypeData(conData.con,xmltypeNameTF.getText(),xmlDataNameTF.getText());
      conData.closeConnection();
    }
    catch (Exception exception)
    {
      // On failure the buffer is emptied and the method returns early, so listeners get no event
      // and dataSourceString keeps its previous value.
      conData.xmlText = "";
      errorTextLB.setText(exception.toString());
      return;
    }
    // For table ORDERS and name PO1 this yields "Loaded, table=ORDERS, name=PO1".
    conData.dataSourceString="Loaded, table=" + xmltypeNameTF.getText() + ", name=" + xmlDataNameTF.getText();
    fireActionPerformed(new ActionEvent(this,1,"datareturned"));
  }

  /**
   * Replaces the English defaults with strings from the UserInterface resource bundle for the
   * component's locale, falling back to en_US if the locale lookup throws.
   */
  private void loadText()
  {
    try
    {
      eLocale = this.getLocale();
    }
    catch (java.awt.IllegalComponentStateException ex)
    {
      eLocale = defaultLocale;
    }

    // The keys are read in order inside one try block; if a key or the bundle is missing, the
    // strings assigned before the failure keep their bundle values and the rest keep their
    // defaults, and no error is reported.
    try
    {
      resBundle = ResourceBundle.getBundle(eFilename,eLocale);
      DataNameText = resBundle.getString("T300");
      QueryLabelText = resBundle.getString("T301");
      HostnameText = resBundle.getString("T302");
      UserIdText = resBundle.getString("T303");
      PasswordText = resBundle.getString("T304");
      SIDText = resBundle.getString("T305");
      EmptyText = resBundle.getString("T306");
      XMLBufferText = resBundle.getString("T307");
      XMLTypeTableNameText = resBundle.getString("T308");
      AddText = resBundle.getString("T309");
      RewriteText = resBundle.getString("T310");
      DeleteText = resBundle.getString("T311");
      ListDataNamesText = resBundle.getString("T312");
      PortText = resBundle.getString("T313");
      ListXMLTypeText = resBundle.getString("T314");
      AddTableText = resBundle.getString("T315");
      DeleteTableText = resBundle.getString("T316");
      RetrieveResultSetText = resBundle.getString("T317");
      RetrieveText = resBundle.getString("T318");
      ImportLabelText = resBundle.getString("T319");

    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Mirrors addActionListener: the listener is removed from a copy that then replaces the shared
   * Vector, and a listener that is not registered leaves everything unchanged.
   */
  public synchronized void removeActionListener(ActionListener listener)
  {
    if (actionListeners != null && actionListeners.contains(listener))
    {
      Vector v = (Vector) actionListeners.clone();
      v.removeElement(listener);
      actionListeners = v;
    }
  }

  /**
   * Overwrites the stored document under the typed table and data name with the current buffer,
   * which may be null if nothing has been retrieved yet. The data-name list is refreshed
   * afterwards whether or not the rewrite succeeded.
   */
  void replaceBT_actionPerformed(ActionEvent e)
  {
    XMLTypeAccess acc = new XMLTypeAccess();
    conData.username=UserIdTF.getText();
    conData.password = PasswordTF.getText();
    conData.instancename=SIDTF.getText();
    conData.port = portTF.getText();
    conData.hostname=HostNameTF.getText();
    try
    {
      conData.getConnection();
      acc.replaceXMLTypeData(conData.con,xmltypeNameTF.getText(), xmlDataNameTF.getText(),conData.xmlText);
      conData.closeConnection();
    }
    catch (Exception exception)
    {
      errorTextLB.setText(exception.toString());
    }
    listBT_actionPerformed(new ActionEvent(this,0,""));
  }

  /**
   * Selects the given row of the data-name list and copies its trimmed text into the data-name
   * field. An index outside the list leaves no selection, which the -1 check below catches, so the
   * field is left unchanged.
   */
  void selectDataName(int index)
  {
    listNamesLST.setSelectedIndex(index);
    if (listNamesLST.getSelectedIndex()!=-1)
    {
      String item = (String)listNamesLST.getSelectedValue();
      if (item!=null)
        xmlDataNameTF.setText(item.trim());
    }
    errorTextLB.setText(BlankText);
  }

  /**
   * Same as selectDataName for the table list, except that the table name is copied untrimmed.
   */
  void selectTable(int index)
  {
    listTableLST.setSelectedIndex(index);
    if (listTableLST.getSelectedIndex()!=-1)
    {
      String item = (String)listTableLST.getSelectedValue();
      if (item!=null)
        xmltypeNameTF.setText(item);
    }
    errorTextLB.setText(BlankText);
  }

  /**
   * Lets the owner of the panel reset the loaded flag, for example after it has used the buffer.
   */
  void setbufferLoaded(boolean loaded)
  {
    buffer_loaded = loaded;
  }

  /**
   * Pressing Enter normalizes the data name to upper case without surrounding spaces, e.g. " po1 "
   * becomes "PO1".
   */
  void xmlDataNameTF_actionPerformed(ActionEvent e)
  {
    xmlDataNameTF.setText(xmlDataNameTF.getText().toUpperCase().trim());
    errorTextLB.setText(BlankText);
  }

  void xmlDataNameTF_keyReleased(KeyEvent e)
  {
    // A fresh XMLTypeAccess is created on each key release only to read the name length limit.
    DBAccess acc = new XMLTypeAccess();
    int size=acc.getNameSize();
    // This keeps the data name within the length limit given by XMLTypeAccess. With a limit of 8,
    // typing a ninth character cuts the text back to its first 8 characters.
    if (xmlDataNameTF.getText().length()>size) xmlDataNameTF.setText(xmlDataNameTF.getText().substring(0,size));
    errorTextLB.setText(BlankText);
  }

  /**
   * Pressing Enter normalizes the table name in the same way as the data name, e.g. " orders"
   * becomes "ORDERS".
   */
  void xmltypeNameTF_actionPerformed(ActionEvent e)
  {
    xmltypeNameTF.setText(xmltypeNameTF.getText().toUpperCase().trim());
    errorTextLB.setText(BlankText);
  }

  /**
   * The List XMLType Tables button reloads the table list, which in turn selects the first table
   * and lists its data names.
   */
  void xmltypeNamesBT_actionPerformed(ActionEvent e)
  {
    listXMLTypeTables();
  }
}
