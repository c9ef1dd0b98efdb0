// Stand-in for the XML SQL utility's query: runs a query and returns its rows as XML, a ROWSET
// element with a ROW element for each row and an element for each column that is not null.
package oracle.xml.sql.query;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class OracleXMLQuery {
  Connection conn;
  String sql;
  boolean lowerCase = false;

  public OracleXMLQuery(Connection conn, String sql) {
    this.conn = conn;
    this.sql = sql;
  }

  public void useLowerCaseTagNames() {
    lowerCase = true;
  }

  public String getXMLString() throws SQLException {
    Statement stmt = conn.createStatement();
    ResultSet rs = stmt.executeQuery(sql);
    ResultSetMetaData md = rs.getMetaData();
    StringBuffer sb = new StringBuffer("<?xml version = '1.0'?>\n<" + tag("ROWSET") + ">\n");
    for (int row = 1; rs.next(); row++) {
      sb.append("   <" + tag("ROW") + " num=\"" + row + "\">\n");
      for (int i = 1; i <= md.getColumnCount(); i++) {
        String value = rs.getString(i);
        if (value != null)
          sb.append("      <" + tag(md.getColumnLabel(i)) + ">"
                    + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    + "</" + tag(md.getColumnLabel(i)) + ">\n");
      }
      sb.append("   </" + tag("ROW") + ">\n");
    }
    sb.append("</" + tag("ROWSET") + ">\n");
    rs.close();
    stmt.close();
    return sb.toString();
  }

  String tag(String name) {
    return lowerCase ? name.toLowerCase() : name;
  }
}
