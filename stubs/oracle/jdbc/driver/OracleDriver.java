// Stand-in for the database's thin JDBC driver, handing the work on to an in-memory H2 database.
// A jdbc:oracle:thin:@host:port:SID URL opens the H2 database named by the SID, which lives as
// long as the program; the port is not used, user and password are handed on. A new database
// gets what the beans' SQL expects of the server: the type sys.XMLType, the views USER_TABLES and
// USER_TAB_COLUMNS, and x.extract('xpath') and x.getStringVal() in statements.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.xdb.XMLType;

public class OracleDriver implements Driver {
  static final String PREFIX = "jdbc:oracle:thin:@";
  static final String[] SETUP = {
    "CREATE SCHEMA IF NOT EXISTS SYS",
    "CREATE DOMAIN IF NOT EXISTS SYS.XMLTYPE AS CLOB",
    "CREATE ALIAS IF NOT EXISTS XMLTYPE_EXTRACT FOR 'oracle.xdb.XMLType.extract'",
    "CREATE VIEW IF NOT EXISTS USER_TABLES AS SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
      + " WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE = 'BASE TABLE'",
    "CREATE VIEW IF NOT EXISTS USER_TAB_COLUMNS AS SELECT TABLE_NAME, COLUMN_NAME,"
      + " CASE WHEN DOMAIN_NAME = 'XMLTYPE' THEN 'XMLTYPE' WHEN DATA_TYPE = 'CHARACTER' THEN 'CHAR'"
      + " ELSE DATA_TYPE END AS DATA_TYPE, ORDINAL_POSITION AS COLUMN_ID"
      + " FROM INFORMATION_SCHEMA.COLUMNS"
      + " WHERE TABLE_SCHEMA = 'PUBLIC' ORDER BY TABLE_NAME, ORDINAL_POSITION"
  };
  static boolean registered = false;

  /** The first driver created registers itself with DriverManager. */
  public OracleDriver() throws SQLException {
    synchronized (OracleDriver.class) {
      if (!registered)
        DriverManager.registerDriver(this);
      registered = true;
    }
  }

  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(PREFIX);
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null;
    String[] parts = url.substring(PREFIX.length()).split(":", -1);
    if (parts.length != 3 || parts[0].length() == 0 || parts[2].length() == 0)
      throw new SQLException("Host and SID are needed: " + url);
    Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + parts[2] + ";DB_CLOSE_DELAY=-1",
                                                  info);
    Statement stmt = conn.createStatement();
    for (String sql : SETUP)
      stmt.execute(sql);
    stmt.close();
    return (Connection) wrap(conn, Connection.class);
  }

  /** Turns the server's XMLType methods into what H2 understands. */
  static String rewrite(String sql) {
    return sql.replaceAll("([\\w.\"]+)\\.(?i:extract)\\s*\\(\\s*('(?:[^']|'')*')\\s*\\)",
                          "XMLTYPE_EXTRACT($1, $2)")
              .replaceAll("\\.(?i:getStringVal)\\s*\\(\\s*\\)", "");
  }

  static Object wrap(Object target, Class type) {
    return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] { type },
                                  new Handler(target));
  }

  /**
   * Stands for an H2 connection, statement or result set: SQL is rewritten on its way in, an
   * XMLType is bound as its text, and statements, result sets and LOBs are wrapped on their way
   * out.
   */
  static class Handler implements InvocationHandler {
    Object target;

    Handler(Object target) {
      this.target = target;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String name = method.getName();
      if (args != null && args[0] instanceof String && name.matches("prepare.*|execute.*|addBatch"))
        args[0] = rewrite((String) args[0]);
      if (name.equals("setObject") && args[1] instanceof XMLType)
        args[1] = ((XMLType) args[1]).getStringVal();
      Object result;
      try {
        result = method.invoke(target, args);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
      if (result instanceof PreparedStatement)
        return wrap(result, OraclePreparedStatement.class);
      if (result instanceof Statement)
        return wrap(result, Statement.class);
      if (result instanceof ResultSet)
        return wrap(result, OracleResultSet.class);
      if (name.equals("getObject") && result instanceof Clob)
        return new CLOB((Clob) result);
      if (name.equals("getObject") && result instanceof Blob)
        return new BLOB((Blob) result);
      return result;
    }
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
