/*
 * Drives one invoice through both connectors and prints each result. The invoice is stored by id
 * in the relational store, then in the XML store under that same id. SelectItem is printed before
 * and after each change so its effect shows, and show prints a missing document as the word null.
 */
package engine;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// Example: stores the invoice file named by the first argument, reads it back,
// applies an XPath and a value when they follow, and deletes it again
public class Example {

    private static String show(Document doc) throws Exception {
        return doc == null ? "null" : OracleConnector.TransformToString(doc.getDocumentElement());
    }

    public static void main(String[] args) throws Exception {
        Element invoice = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0])).getDocumentElement();
        OracleConnector connector = new OracleConnector();
        int id = connector.InsertItem(invoice);
        System.out.println("InsertItem: " + id);
        System.out.println("SelectItem: " + show(connector.SelectItem(id)));
        if (args.length > 2) {
            System.out.println("UpdateXML: " + connector.UpdateXML(id, args[1], args[2]));
            System.out.println("SelectItem: " + show(connector.SelectItem(id)));
        }
        // Reads back the party with the highest id, which OracleConnectorTest expects to be the
        // Party that InsertItem just stored.
        System.out.println("SelectItemParty: " + show(connector.SelectItemParty(connector.GetMaxIdParty())));
        OracleXMLConnector xmlConnector = new OracleXMLConnector();
        System.out.println("InsertXML: " + xmlConnector.InsertXML(invoice, id));
        System.out.println("SelectXML: " + show(xmlConnector.SelectXML(id)));
        System.out.println("DeleteItem: " + connector.DeleteItem(id));
        // After DeleteItem the id has no row, so this prints null.
        System.out.println("SelectItem: " + show(connector.SelectItem(id)));
    }
}
