// Stand-in for the database driver's result set type; OracleDriver's proxies implement it.
package oracle.jdbc.driver;

import java.sql.ResultSet;

public interface OracleResultSet extends ResultSet {
}
