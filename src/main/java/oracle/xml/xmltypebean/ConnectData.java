/*
 * Holds connection settings and the current XML source (file name, in-memory text, description)
 * shared by the bean's panels. getConnection builds a thin JDBC URL from host, port and instance,
 * or uses the server-side kprb URL when running inside the database, closing any earlier
 * connection first. loadFile reads a text file whole.
 */
package oracle.xml.xmltypebean;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.xml.parser.v2.XMLDocument;

class ConnectData {
  String username;
  String password;
  String hostname;
  String port;
  String instancename;

  XMLDocument xmlDoc = null;
  String xmlText = null;
  String xmlFileName = null;
  String SQLText = "";
  String dataSourceString = "";

  /**
   * Loaded by name in getConnection before any connection is requested.
   */
  String driverclass= "oracle.jdbc.driver.OracleDriver";

  Connection con = null;
  
  void closeConnection()
    throws SQLException
  {
    if (con != null)  {
      con.close();
      con = null;
    }
  }
  
  Connection getConnection()
    throws SQLException
  {
    // For host h, port 1521 and instance i this gives jdbc:oracle:thin:@h:1521:i.
    String url = new StringBuffer("jdbc:oracle:thin:@").
                              append(hostname).
                              append(":").
                              append(port).
                              append(":").
                              append(instancename).
                              toString();
    String urlKp = "jdbc:oracle:kprb:";
    
    // Only one connection is kept; a new request closes the old one.
    if (con != null)  {
      con.close();
      con = null;
    }
	try {
 	  Class.forName(driverclass).newInstance();
    }  catch (Exception e) {
	  throw new SQLException("Error Loading JDBC Driver "+driverclass);
	}
    if (insideOracle8i()) {
      con = DriverManager.getConnection(urlKp, username, password);
    } else {
      con = DriverManager.getConnection( url, username, password);
    }      
    return con;
  }
  
  /**
   * The oracle.server.version property is set only when code runs in the database's own JVM, which
   * picks the kprb URL.
   */
  static boolean insideOracle8i() {
    String value = System.getProperty("oracle.server.version");
    return ((value!=null) && !value.equals(""));
  }

  /**
   * True only when all five fields are empty; each must be non-null, as length() is called on it.
   */
  boolean isConDataBlank() {
    if ( (username.length() == 0) &&
         (password.length() == 0) &&
         (instancename.length() == 0) &&
         (port.length() == 0) &&
         (hostname.length() == 0) )
      return true;
    else
      return false;
  }

  /**
   * Each line gets '\n' appended, so line endings come back normalized; any read failure returns
   * an empty string instead of a partial text.
   */
  String loadFile(String infile) {
    StringBuffer data = new StringBuffer(1000);
    String inline = "";
    data.append(inline);
    try (BufferedReader buff =
          new BufferedReader(new FileReader(infile))) {
        while ( (inline = buff.readLine()) != null) {
            data.append(inline).append('\n');
        }
    }
    catch (Exception e) {
        return "";
    }
    return data.toString();
  }
}
