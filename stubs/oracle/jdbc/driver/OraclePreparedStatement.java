// Stand-in for the database driver's prepared statement type; OracleDriver's proxies implement it.
package oracle.jdbc.driver;

import java.sql.PreparedStatement;

public interface OraclePreparedStatement extends PreparedStatement {
}
