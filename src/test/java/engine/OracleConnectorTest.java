/*
 * Integration tests of OracleConnector against the database named by the db.url system property.
 * Results are checked through the connector and by counting rows directly over JDBC. Inserted rows
 * are kept, apart from those the delete test removes, so tests compare counts and highest ids
 * before and after a call rather than absolute values.
 */
package engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class OracleConnectorTest {
    private final OracleConnector connector = new OracleConnector();

    // The sample invoice: two InvoiceLines and a Party
    static Element invoice() throws Exception {
        // Parsed anew on every call, so a test may change the element it gets without touching
        // another test's copy. The path is relative to the working directory.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/test/resources/invoice.xml")).getDocumentElement();
    }

    private static String text(Document doc, String tag) {
        // Text of the first element with that tag anywhere in the document. A missing tag makes
        // item(0) null, so the call throws NullPointerException.
        return doc.getElementsByTagName(tag).item(0).getTextContent();
    }

    private int invoiceLines() throws Exception {
        return count("invoicebody");
    }

    private int count(String table) throws Exception {
        // Loading the class runs the driver's static block, which registers it with DriverManager.
        // The try closes the connection, so count leaves no session open.
        Class.forName("oracle.jdbc.driver.OracleDriver");
        try (Connection con = DriverManager.getConnection(System.getProperty("db.url"), "db_user", "DB_PASSWORD_PLACEHOLDER")) {
            ResultSet rset = con.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
            rset.next();
            return rset.getInt(1);
        }
    }

    @Test
    void insertItemStoresLinesPartyAndInvoiceUnderNextId() throws Exception {
        // Taken before the insert so the test holds whatever earlier tests left. The sample's two
        // InvoiceLines account for +2 rows, and its Party for +1 id.
        int lines = invoiceLines();
        int party = connector.GetMaxIdParty();
        int id = connector.InsertItem(invoice());
        assertEquals(id, connector.GetMaxId());
        assertEquals(party + 1, connector.GetMaxIdParty());
        assertEquals(lines + 2, invoiceLines());
        Document stored = connector.SelectItem(id);
        assertEquals("Invoice", stored.getDocumentElement().getTagName());
        assertEquals(2, stored.getElementsByTagName("InvoiceLines").getLength());
        assertEquals("1001", text(stored, "Number"));
    }

    @Test
    void insertItemInvoiceLineAddsOneRow() throws Exception {
        int lines = invoiceLines();
        connector.InsertItemInvoiceLine((Element) invoice().getElementsByTagName("InvoiceLines").item(0));
        assertEquals(lines + 1, invoiceLines());
    }

    @Test
    void insertItemPartyThenSelectItemPartyGivesItInsideRow() throws Exception {
        int id = connector.InsertItemParty((Element) invoice().getElementsByTagName("Party").item(0));
        assertEquals(id, connector.GetMaxIdParty());
        Document party = connector.SelectItemParty(id);
        assertEquals("ROW", party.getDocumentElement().getTagName());
        // SelectItemParty wraps the party in a ROW element, so Party is the root's first child.
        assertEquals("Party", ((Element) party.getDocumentElement().getFirstChild()).getTagName());
        assertEquals("ACME", text(party, "Name"));
    }

    @Test
    void selectItemOfUnknownIdGivesNull() throws Exception {
        // One past the highest id has never been used, so no row exists for it.
        assertNull(connector.SelectItem(connector.GetMaxId() + 1));
    }

    @Test
    void updateItemReplacesInvoice() throws Exception {
        int id = connector.InsertItem(invoice());
        Element changed = invoice();
        changed.getElementsByTagName("Number").item(0).setTextContent("2002");
        assertEquals(1, connector.UpdateItem(id, changed));
        assertEquals("2002", text(connector.SelectItem(id), "Number"));
    }

    @Test
    void updateXmlSetsNodeOrGivesZeroForMalformedXPath() throws Exception {
        int id = connector.InsertItem(invoice());
        assertEquals(1, connector.UpdateXML(id, "/Invoice/Number/text()", "42"));
        assertEquals("42", text(connector.SelectItem(id), "Number"));
        // A malformed XPath gives 0 rather than an exception, and the 42 written before stays.
        assertEquals(0, connector.UpdateXML(id, "/Invoice/[", "7"));
        assertEquals("42", text(connector.SelectItem(id), "Number"));
    }

    @Test
    void deleteItemByIntOrStringRemovesInvoice() throws Exception {
        int id = connector.InsertItem(invoice());
        assertEquals(1, connector.DeleteItem(id));
        assertNull(connector.SelectItem(id));
        id = connector.InsertItem(invoice());
        assertEquals(1, connector.DeleteItem(String.valueOf(id)));
        assertNull(connector.SelectItem(id));
    }

    @Test
    void highestIdDeleteAndUpdateXmlCloseTheirConnections() throws Exception {
        int id = connector.InsertItem(invoice());
        // Counted after the insert, so only the calls below are measured. The malformed XPath call
        // checks that the failing path also closes its connection.
        int sessions = count("INFORMATION_SCHEMA.SESSIONS");
        connector.GetMaxId();
        connector.GetMaxIdParty();
        connector.UpdateXML(id, "/Invoice/Number/text()", "42");
        connector.UpdateXML(id, "/Invoice/[", "7");
        connector.DeleteItem(id);
        assertEquals(sessions, count("INFORMATION_SCHEMA.SESSIONS"));
    }

    @Test
    void transformToStringOmitsDeclaration() throws Exception {
        String text = OracleConnector.TransformToString(invoice());
        assertFalse(text.startsWith("<?xml"));
        // The first 9 characters are exactly <Invoice>, so the root element leads the output.
        assertEquals("<Invoice>", text.substring(0, 9));
    }
}
