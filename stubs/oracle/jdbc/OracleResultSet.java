// Stand-in for the Oracle JDBC driver's OracleResultSet: the stand-in driver's result sets are of this type.
package oracle.jdbc;

import java.sql.ResultSet;

/**
 * None of Oracle's own methods, such as getCLOB, are declared here.
 */
public interface OracleResultSet extends ResultSet {
}
