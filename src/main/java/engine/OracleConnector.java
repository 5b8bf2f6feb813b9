/*
 * Stores invoices and their line and party parts as XML in an Oracle database through JDBC, and
 * reads them back as DOM documents. Each method that touches the database opens its own connection
 * through Connect with auto-commit off and commits its own work, so no call joins an outer
 * transaction. InsertItem first inserts every direct InvoiceLines and Party child through
 * InsertItemInvoiceLine and InsertItemParty, then stores the whole invoice under the next id after
 * GetMaxId. Elements become text through TransformToString, and long text is bound as a temporary
 * CLOB from getCLOB.
 */
package engine;

import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;
import oracle.xdb.XMLType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OracleConnector {

    /**
     * Settings come from the system properties db.user, db.password and db.url, each with a
     * built-in default when unset. SetBigStringTryClob is an Oracle driver setting that lets long
     * strings be bound like CLOBs. Auto-commit is off, so every caller must commit its own work.
     */
    private Connection Connect() throws ClassNotFoundException, SQLException {
        Class.forName("oracle.jdbc.driver.OracleDriver");
        Properties props = new Properties();
        props.put("user", System.getProperty("db.user", "db_user"));
        props.put("password", System.getProperty("db.password", "DB_PASSWORD_PLACEHOLDER"));
        props.put("SetBigStringTryClob", "true");
        Connection con = DriverManager.getConnection(
                System.getProperty("db.url", "jdbc:oracle:thin:@db.example:1521:xml"), props);
        con.setAutoCommit(false);
        return con;
    }

    // Update invoice based on invoiceID, parameter invoice is Element type
    public int UpdateItem(int invoiceId, Element invoice) throws Exception {
        // Returns 1 on success; any failure rolls back and rethrows, so 0 is never returned.
        Connection conn = Connect();
        try {
            String str = TransformToString(invoice);
            // The serialised text is bound straight as a string, relying on the connection's
            // big-string setting, while the insert methods wrap it in a temporary CLOB; parameters
            // are set by index, so their order in the code does not matter.
            OraclePreparedStatement stmt = (OraclePreparedStatement) conn.prepareStatement("UPDATE TB_Invoices SET InvoiceXML=? WHERE InvoiceId=?");
            stmt.setObject(2, invoiceId);
            stmt.setObject(1, str);
            stmt.execute();
            conn.commit();
            conn.close();
            return 1;
        } catch (Exception ex) {
            conn.rollback();
            throw (ex);
        }
    }

    // Transform Element type invoice to String
    public static String TransformToString(Element invoice) throws TransformerFactoryConfigurationError, TransformerConfigurationException, TransformerException {
        // A transformer made without a stylesheet copies the element and its descendants unchanged
        // into text, and omitting the declaration lets that text go straight into XMLTYPE; an
        // element Party holding Name A becomes <Party><Name>A</Name></Party> with no leading <?xml
        // ...?> line.
        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transformer = transFactory.newTransformer();
        StringWriter buffer = new StringWriter();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        DOMSource domSource = new DOMSource(invoice);
        transformer.transform(domSource, new StreamResult(buffer));
        return buffer.toString();
    }

    // Insert Invoice, InvoiceLine and Party into database - output is max generated invoiceID
    // parameter invoice is Element type
    public int InsertItem(Element invoice) throws Exception {
        int maxId = 0;
        Connection conn = Connect();
        try {
            System.out.println("---------Processing InvoiceLine and Party------");
            XPathFactory factory = XPathFactory.newInstance();
            XPath xpath = factory.newXPath();
            // The path is relative and names no axis, so it selects only direct children of
            // invoice named InvoiceLines; an invoice with two such children yields two separate
            // rows in invoicebody.
            XPathExpression expr = xpath.compile("InvoiceLines");
            NodeList nodes = (NodeList) expr.evaluate(invoice, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                System.out.println("---------Inserting InvoiceLines------");
                // Insert a invoiceLine to a table
                InsertItemInvoiceLine((Element) nodes.item(i));
                System.out.println("---------InvoiceLines inserted------");
            }
            // Each direct Party child gets its own row; the ids InsertItemParty returns are not
            // kept.
            expr = xpath.compile("Party");
            nodes = (NodeList) expr.evaluate(invoice, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                System.out.println("---------Inserting Party------");
                // Insert a party to a table
                InsertItemParty((Element) nodes.item(i));
                System.out.println("---------Party inserted------");
            }
            // Create string from invoice
            String str = TransformToString(invoice);
            // The new id is one above the current maximum, read on a separate connection: with a
            // maximum of 7 the invoice gets 8, and with an empty table it gets 1.
            maxId = GetMaxId() + 1;
            // prepare statement
            PreparedStatement stmt = conn.prepareStatement("insert into TB_Invoices (InvoiceId, InvoiceXML) values(?,XMLTYPE(TO_CLOB(?)))");
            // The temporary CLOB is made on conn, the same connection that runs the insert, and
            // XMLTYPE(TO_CLOB(?)) turns it into XML on the server.
            CLOB clobObj = getCLOB(str, conn);
            stmt.setObject(1, maxId);
            stmt.setObject(2, clobObj);
            stmt.executeUpdate();
            conn.commit();
            conn.close();
            return maxId;
        } catch (Exception ex) {
            // Rolling back here undoes only the invoice row; lines and parties inserted above were
            // already committed on their own connections.
            conn.rollback();
            throw (ex);
        }
    }

    // Insert InvoiceLine into database
    // parameter invoiceLine is Element type
    public void InsertItemInvoiceLine(Element invoiceLine) throws Exception {
        Connection conn = Connect();
        try {
            // Create string from invoiceLine
            String str = TransformToString(invoiceLine);
            // Prepare statement
            PreparedStatement stmt = conn.prepareStatement("INSERT INTO invoicebody VALUES (xmltype(TO_CLOB(?)).createSchemaBasedXML('http://xmlns.oracle.com/xml/invoice/invoiceline.xsd'))");
            CLOB clobObj = getCLOB(str, conn);
            stmt.setObject(1, clobObj);
            stmt.executeUpdate();
            conn.commit();
            conn.close();
            return;
        } catch (Exception ex) {
            conn.rollback();
            throw (ex);
        }
    }

    // Insert Party into database - output is max generated partyID
    // parameter party is Element type
    public int InsertItemParty(Element party) throws Exception {
        int maxId = 0;
        Connection conn = Connect();
        try {
            // Create string from party
            String str = TransformToString(party);
            // Party ids follow the same rule as invoice ids: current maximum plus one, or 1 for an
            // empty table.
            maxId = GetMaxIdParty() + 1;
            // prepare statement
            PreparedStatement stmt = conn.prepareStatement("insert into TB_PARTIES (Id, Party) values(?,XMLTYPE(TO_CLOB(?)))");
            CLOB clobObj = getCLOB(str, conn);
            stmt.setObject(1, maxId);
            stmt.setObject(2, clobObj);
            stmt.executeUpdate();
            conn.commit();
            conn.close();
            return maxId;
        } catch (Exception ex) {
            conn.rollback();
            throw (ex);
        }
    }

    // Get max invoiceID
    public int GetMaxId()
            throws ClassNotFoundException, SQLException {
        int result = 0;
        Connection con = Connect();
        Statement s = con.createStatement();
        // MAX yields one row; on an empty table its value is NULL, which getInt reads as 0, so the
        // loop runs once and the result is 0.
        ResultSet rset = s.executeQuery("Select Max(invoiceId) FROM TB_INVOICES");
        OracleResultSet orset = (OracleResultSet) rset;
        while (orset.next()) {
            result = orset.getInt(1);
        }
        s.close();
        con.close();
        return result;
    }

    // Get max partyID
    public int GetMaxIdParty()
            throws ClassNotFoundException, SQLException {
        int result = 0;
        Connection con = Connect();
        Statement s = con.createStatement();
        // Same single-row MAX read as GetMaxId, over the party ids.
        ResultSet rset = s.executeQuery("Select Max(Id) FROM TB_PARTIES");
        OracleResultSet orset = (OracleResultSet) rset;
        while (orset.next()) {
            result = orset.getInt(1);
        }
        s.close();
        con.close();
        return result;
    }


    public Document SelectItem(int invoiceId) throws Exception {
        // Stays null when no row has the given id, so callers get null rather than an exception.
        Document podoc = null;
        try {
            Connection con = Connect();
            Statement s = con.createStatement();
            // Create prepared statement
            PreparedStatement stmt = con.prepareStatement("SELECT INVOICEXML FROM TB_INVOICES WHERE InvoiceId=?");
            stmt.setObject(1, invoiceId);
            ResultSet rset = stmt.executeQuery();
            // cast resultset
            OracleResultSet orset = (OracleResultSet) rset;
            while (orset.next()) {
                // The driver hands the XML column back as an XMLType, whose DOM is taken; if
                // several rows matched, the last one read wins.
                XMLType poxml = (XMLType) orset.getObject(1);
                podoc = poxml.getDOM();
            }
            s.close();
            con.close();
            return podoc;
        } catch (Exception ex) {
            throw (ex);
        }
    }

    public Document SelectItemParty(int partyId) throws Exception {
        Document podoc = null;
        try {
            Connection con = Connect();
            Statement s = con.createStatement();
            // Create prepared statement
            PreparedStatement stmt = con.prepareStatement("SELECT SYS_XMLGEN(e.party) FROM TB_PARTIES e WHERE e.id=?");
            stmt.setObject(1, partyId);
            ResultSet rset = stmt.executeQuery();
            // cast resultset
            OracleResultSet orset = (OracleResultSet) rset;
            while (orset.next()) {
                XMLType poxml = (XMLType) orset.getObject(1);
                podoc = poxml.getDOM();
            }
            s.close();
            con.close();
            return podoc;
        } catch (Exception ex) {
            throw (ex);
        }
    }

    // Delete invoice from TB_Invoices table
    public int DeleteItem(String invoiceId) {
        // Integer.parseInt runs outside the try of the int overload, so text such as 12a throws
        // NumberFormatException instead of returning 0, while 42 deletes invoice 42.
        return DeleteItem(Integer.parseInt(invoiceId));
    }

    public int DeleteItem(int invoiceId) {
        int result = 0;
        // The connection is closed by try-with-resources; any error is printed and 0 returned. The
        // row count is not checked, so an id with no row still gives 1.
        try (Connection conn = Connect()) {
            OraclePreparedStatement stmt = (OraclePreparedStatement) conn.prepareStatement("DELETE FROM TB_Invoices WHERE invoiceId=?");
            stmt.setObject(1, invoiceId);
            stmt.execute();
            conn.commit();
            result = 1;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return result;
    }

    // Update specific XML nodes
    // parameters: invoiceID - target XML docs
    //            xPath - specific node to be updated
    //            value - new value of the node
    public int UpdateXML(int invoiceId, String xPath, String value) {
        int result = 0;
        try (Connection conn = Connect()) {
            // UPDATEXML replaces, in the stored document, the nodes the bound XPath selects with
            // the bound value; both arrive as parameters, not as part of the SQL text. The result
            // is 1 even when no invoice or node matches.
            OraclePreparedStatement stmt = (OraclePreparedStatement) conn.prepareStatement("UPDATE TB_Invoices SET InvoiceXML = UPDATEXML(InvoiceXML,?, ?) WHERE invoiceId=?");
            stmt.setString(1, xPath);
            stmt.setString(2, value);
            stmt.setInt(3, invoiceId);
            stmt.execute();
            conn.commit();
            result = 1;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return result;
    }

    /**
     * Builds a temporary CLOB holding xmlData on conn: it is opened read-write, written through a
     * character stream, flushed and closed. Failures are printed and the temporary LOB freed
     * instead of thrown, so callers see no exception from here.
     */
    private CLOB getCLOB(String xmlData, Connection conn) throws SQLException {
        CLOB tempClob = null;
        try {
            System.out.println("CREATE CLOB-------------------------------------");
            // creation of a temporary CLOB
            tempClob = CLOB.createTemporary(conn, false, CLOB.DURATION_CALL);
            // Open the temporary CLOB in readwrite mode to enable writing
            System.out.println("SETTING MODE-------------------------------------");
            tempClob.open(CLOB.MODE_READWRITE);
            System.out.println("MODE SET-------------------------------------");
            // Get the output stream to write
            Writer tempClobWriter = tempClob.getCharacterOutputStream();
            System.out.println("WRITE-------------------------------------");
            // Write the data into the temporary CLOB
            tempClobWriter.write(xmlData);
            // Flush and close the stream
            tempClobWriter.flush();
            // The writer is flushed and closed before the CLOB itself is closed, so all characters
            // are in the LOB when it is closed.
            tempClobWriter.close();
            // Close the temporary CLOB
            tempClob.close();
        } catch (SQLException sqlexp) {
            tempClob.freeTemporary();
            sqlexp.printStackTrace();
        } catch (Exception exp) {

            tempClob.freeTemporary();
            exp.printStackTrace();
        }
        return tempClob;
    }
}
