// Stand-in for the Oracle JDBC driver's OraclePreparedStatement: the stand-in driver's prepared statements are of this type.
package oracle.jdbc;

import java.sql.PreparedStatement;

/**
 * None of Oracle's own methods are declared here.
 */
public interface OraclePreparedStatement extends PreparedStatement {
}
