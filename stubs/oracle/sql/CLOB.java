// Stand-in for the database driver's CLOB value, read through the JDBC Clob it wraps.
package oracle.sql;

import java.sql.Clob;
import java.sql.SQLException;

public class CLOB {
  Clob clob;

  public CLOB(Clob clob) {
    this.clob = clob;
  }

  public long length() throws SQLException {
    return clob.length();
  }

  public String getSubString(long pos, int length) throws SQLException {
    return clob.getSubString(pos, length);
  }
}
