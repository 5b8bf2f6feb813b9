/*
 * Checks that OracleXMLConnector gives back a stored invoice unchanged under the id the caller
 * chose. It also checks that a second insert under an id replaces the first while other ids stay,
 * and that reading an id never stored throws SAXException.
 */
package engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

class OracleXMLConnectorTest {
    private final OracleXMLConnector connector = new OracleXMLConnector();

    @Test
    void insertXmlThenSelectXmlGivesInvoiceBack() throws Exception {
        Element invoice = OracleConnectorTest.invoice();
        assertEquals(1, connector.InsertXML(invoice, 7));
        // Both sides go through TransformToString, so the comparison is of serialized text with no
        // declaration.
        assertEquals(OracleConnector.TransformToString(invoice),
                OracleConnector.TransformToString(connector.SelectXML(7).getDocumentElement()));
    }

    @Test
    void selectXmlOfIdNeverStoredFails() {
        // No test stores -1; they use only 1, 2 and 7.
        assertThrows(SAXException.class, () -> connector.SelectXML(-1));
    }

    @Test
    void insertXmlKeepsEarlierInvoicesAndReplacesSameId() throws Exception {
        Element changed = OracleConnectorTest.invoice();
        changed.getElementsByTagName("Number").item(0).setTextContent("2002");
        assertEquals(1, connector.InsertXML(OracleConnectorTest.invoice(), 1));
        assertEquals(1, connector.InsertXML(OracleConnectorTest.invoice(), 2));
        assertEquals(1, connector.InsertXML(changed, 1));
        assertEquals("2002", connector.SelectXML(1).getElementsByTagName("Number").item(0).getTextContent());
        assertEquals("Invoice", connector.SelectXML(2).getDocumentElement().getTagName());
    }
}
