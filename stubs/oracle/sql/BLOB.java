// Stand-in for the database driver's BLOB value, read through the JDBC Blob it wraps.
package oracle.sql;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class BLOB {
  Blob blob;

  public BLOB(Blob blob) {
    this.blob = blob;
  }

  public InputStream getBinaryStream() throws SQLException {
    return blob.getBinaryStream();
  }
}
