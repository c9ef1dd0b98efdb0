package oracle.xml.transviewer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Lists, deletes and drops what XMLTypeAccess keeps: tables with a CHAR FILENAME column and one
 * XML document for each name. Table names are upper-cased, and file names upper-cased, trimmed
 * and cut to nameSize, the way XMLTypeAccess stores them.
 */
public class DBAccess
{

/** Width of the FILENAME column, and the longest name a user can type. */
protected int nameSize = 64;


public int getNameSize()
{
  return nameSize;
}


/**
 * Returns the names stored in a table, trimmed, in alphabetical order.
 */
public String [] getXMLNames(Connection conn,String tableName) throws SQLException
{
  Statement stmt = conn.createStatement();
  ResultSet rs = stmt.executeQuery("SELECT FILENAME FROM "
                                   + quoteIdentifier(tableName.toUpperCase())
                                   + " ORDER BY FILENAME");
  Vector names = new Vector(10);
  while (rs.next())
    names.addElement(rs.getString(1).trim());
  rs.close();
  stmt.close();
  String [] result = new String[names.size()];
  names.copyInto(result);
  return result;
}


/**
 * Deletes the document stored under a name. Returns true if there was one.
 */
public boolean deleteXMLName(Connection conn,String tableName,String fileName)
                              throws SQLException
{
  PreparedStatement ps = conn.prepareStatement("DELETE FROM "
                                               + quoteIdentifier(tableName.toUpperCase())
                                               + " WHERE FILENAME = ?");
  ps.setString(1, storedName(fileName));
  int count = ps.executeUpdate();
  ps.close();
  return count > 0;
}


public void dropXMLTable(Connection conn,String tableName) throws SQLException
{
  Statement stmt = conn.createStatement();
  stmt.execute("DROP TABLE " + quoteIdentifier(tableName.toUpperCase()));
  stmt.close();
}


/**
 * Returns a file name as XMLTypeAccess stores it: upper-cased, trimmed and cut to nameSize.
 */
protected String storedName(String fileName)
{
  String fname = fileName.toUpperCase().trim();
  return fname.length() > nameSize ? fname.substring(0, nameSize) : fname;
}


/**
 * Writes a table name, optionally schema-qualified, as quoted identifiers.
 */
protected static String quoteIdentifier(String name)
{
  // Splits on dots so that a schema-qualified name becomes separate quoted parts. Each part is
  // trimmed and its double quotes are doubled, so scott.a"b becomes "scott"."a""b". The -1 limit
  // keeps empty parts, so a trailing dot yields an empty quoted part.
  String[] parts = name.split("\\.", -1);
  StringBuffer sb = new StringBuffer();
  for (int i = 0; i < parts.length; i++) {
    if (i > 0)
      sb.append('.');
    sb.append('"');
    sb.append(parts[i].trim().replace("\"", "\"\""));
    sb.append('"');
  }
  return sb.toString();
}


}
