// Stand-in for the Oracle JDBC driver's temporary CLOB: it keeps the text written into it.
package oracle.sql;

import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;

public class CLOB {
    public static final int DURATION_CALL = 12;
    public static final int MODE_READWRITE = 1;

    private final StringWriter text = new StringWriter();

    /**
     * The arguments are ignored, while Oracle allocates the LOB in the database.
     */
    public static CLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException {
        return new CLOB();
    }

    public void open(int mode) throws SQLException {
    }

    public Writer getCharacterOutputStream() throws SQLException {
        return text;
    }

    public void close() throws SQLException {
    }

    public void freeTemporary() throws SQLException {
        text.getBuffer().setLength(0);
    }

    // The text written, as the stand-in driver binds it
    public String toString() {
        return text.toString();
    }
}
