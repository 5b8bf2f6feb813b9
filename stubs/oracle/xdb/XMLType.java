// Stand-in for Oracle XML DB's XMLType: an XML value that the stand-in driver returns, parsed on demand.
package oracle.xdb;

import java.io.StringReader;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLType {
    private final String text;

    public XMLType(String text) {
        this.text = text;
    }

    public Document getDOM() throws SQLException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
        } catch (Exception ex) {
            throw new SQLException("Not well-formed XML: " + ex.getMessage(), ex);
        }
    }
}
