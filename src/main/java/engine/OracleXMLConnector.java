/*
 * Keeps invoice XML as named documents in a Berkeley DB XML container and reads them back as DOM
 * documents. Each call creates a new XmlManager, creates or opens the container invoice.dbxml,
 * does one operation, and releases both handles through cleanup in a finally block. InsertXML
 * stores the element's text from OracleConnector.TransformToString under invoice_ plus the id,
 * replacing any earlier document of that name, and SelectXML parses the text read back under the
 * same name. Storage failures are printed and reported as 0 or empty text rather than thrown.
 */
package engine;

import com.sleepycat.dbxml.XmlContainer;
import com.sleepycat.dbxml.XmlDocument;
import com.sleepycat.dbxml.XmlException;
import com.sleepycat.dbxml.XmlManager;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OracleXMLConnector {

    /**
     * The container is released before the manager that made it; errors from either are swallowed
     * so cleanup cannot replace the caller's result.
     */
    private static void cleanup(XmlManager mgr, XmlContainer cont) {
        try {
            if (cont != null) {
                cont.delete();
            }
            if (mgr != null) {
                mgr.delete();
            }
        } catch (Exception e) {
            // normally is happening
        }
    }

    public int InsertXML(Element invoice, int invoiceID) {
        int result = 0;
        String containerName = "invoice.dbxml";
        String content = "";
        // Invoice 5 is stored as invoice_5, the same name SelectXMLData looks up.
        String docName = "invoice_" + invoiceID;
        XmlManager mgr = null;
        XmlContainer cont = null;
        try {
            content = OracleConnector.TransformToString(invoice);
            mgr = new XmlManager();
            // Create or open an XML container
            if (mgr.existsContainer(containerName) == 0) {
                cont = mgr.createContainer(containerName);
            } else {
                cont = mgr.openContainer(containerName);
            }
            // Delete existing document with the name "invoice_<invoiceID>"
            try {
                // Removing the old document first frees the name for putDocument, making a repeat
                // insert for an id a replacement; when none exists the exception is ignored.
                cont.deleteDocument(docName);
            } catch (Exception e) {
                // document is probably not existing
            }
            cont.putDocument(docName, content);
            result = 1;
        } catch (XmlException xe) {
            System.err.println("XmlException during HelloWorld: " + xe.getMessage());
            // Returning from a catch still runs the finally block, so the handles are released on
            // every path.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } // finally-block of code is always executed.
        finally {
            cleanup(mgr, cont);
        }
        return result;
    }

    private String SelectXMLData(int invoiceID) {
        String containerName = "invoice.dbxml";
        String docName = "invoice_" + invoiceID;
        XmlManager mgr = null;
        XmlContainer cont = null;
        String docContent = "";

        try {
            mgr = new XmlManager();
            // Create or open the container
            if (mgr.existsContainer(containerName) == 0) {
                cont = mgr.createContainer(containerName);
            } else {
                cont = mgr.openContainer(containerName);
            }
            XmlDocument doc = cont.getDocument(docName);
            String name = doc.getName();
            docContent = doc.getContentAsString();
            System.out.println("Document name: " + name + "\nContent: " + docContent);
        } catch (XmlException xe) {
            System.err.println("XmlException during HelloWorld: " + xe.getMessage());
            return docContent;
        } catch (Exception e) {
            e.printStackTrace();
            return docContent;
        } // finally-block of code is always executed.
        finally {
            cleanup(mgr, cont);
        }
        return docContent;
    }

    public Document SelectXML(int invoiceID) throws ParserConfigurationException, SAXException, IOException {
        // Empty text from a missing or failed read is handed to the parser, which throws
        // SAXException for it, so absent invoices surface here as exceptions.
        String xmlRecords = SelectXMLData(invoiceID);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or load external DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(xmlRecords));

        return db.parse(is);
    }
}
