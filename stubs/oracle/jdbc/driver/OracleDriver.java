// Stand-in for the Oracle JDBC driver and the Oracle server together: it hands the SQL on to an
// in-memory H2 database named after the URL's SID, with the XMLTYPE type and the XML functions
// that the server has built in, and the project's schema.sql.
package oracle.jdbc.driver;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;
import oracle.xdb.XMLType;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OracleDriver implements Driver {
    private static final Set<String> started = new HashSet<>();

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // Host and port are ignored and no server is reached. Only the text after the last colon
        // picks the database, so jdbc:oracle:thin:@h:1521:ORCL gives ORCL.
        String sid = url.substring(url.lastIndexOf(':') + 1);
        Properties h2 = new Properties();
        h2.setProperty("user", info.getProperty("user", ""));
        h2.setProperty("password", info.getProperty("password", ""));
        // Data lives only in this JVM's memory and is gone when it exits, unlike an Oracle server,
        // which keeps committed rows.
        Connection con = org.h2.Driver.load().connect("jdbc:h2:mem:" + sid + ";DB_CLOSE_DELAY=-1", h2);
        synchronized (started) {
            if (started.add(sid)) {
                // What the server has built in, then the project's schema, as a DBA would run it
                Statement s = con.createStatement();
                s.execute("CREATE DOMAIN XMLTYPE AS CLOB");
                s.execute("CREATE ALIAS XMLTYPE FOR 'oracle.jdbc.driver.OracleDriver.xmlType'");
                s.execute("CREATE ALIAS TO_CLOB FOR 'oracle.jdbc.driver.OracleDriver.toClob'");
                s.execute("CREATE ALIAS UPDATEXML FOR 'oracle.jdbc.driver.OracleDriver.updateXml'");
                s.execute("CREATE ALIAS SYS_XMLGEN FOR 'oracle.jdbc.driver.OracleDriver.sysXmlGen'");
                s.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
                s.close();
            }
        }
        return (Connection) wrap(con);
    }

    public boolean acceptsURL(String url) {
        return url.startsWith("jdbc:oracle:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        // A fixed version, where the Oracle driver reports its own release.
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        // Reports false, where the Oracle driver reports true.
        return false;
    }

    public Logger getParentLogger() {
        return Logger.getLogger("oracle.jdbc");
    }

    // H2's connections, statements and result sets behind the driver's types
    private static Object wrap(Object target) {
        Class<?> type = target instanceof PreparedStatement ? OraclePreparedStatement.class
                : target instanceof Statement ? Statement.class
                : target instanceof ResultSet ? OracleResultSet.class
                : target instanceof Connection ? Connection.class : null;
        if (type == null) {
            return target;
        }
        return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> invoke(target, method, args));
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (name.equals("prepareStatement")) {
            // No XML schema is registered here
            args[0] = ((String) args[0]).replaceAll("\\.createSchemaBasedXML\\('[^']*'\\)", "");
        } else if (name.equals("setObject") && args[1] instanceof CLOB) {
            args[1] = args[1].toString();
        } else if (name.matches("commit|rollback") && ((Connection) target).getAutoCommit()) {
            // As the Oracle driver does since 12c
            throw new SQLException("Could not " + name + " with auto-commit set on");
        }
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        if (name.equals("getObject") && result instanceof Clob) {
            Clob clob = (Clob) result;
            return new XMLType(clob.getSubString(1, (int) clob.length()));
        }
        return wrap(result);
    }

    // XMLTYPE(text): refuses text that is not well-formed XML
    public static Reader xmlType(String text) throws SQLException {
        new XMLType(text).getDOM();
        return new StringReader(text);
    }

    public static String toClob(String text) {
        return text;
    }

    // UPDATEXML(xml, xPath, value): a text or attribute node gets the value, an element gets it as its text
    public static Reader updateXml(String xml, String xPath, String value) throws Exception {
        Document doc = new XMLType(xml).getDOM();
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xPath, doc, XPathConstants.NODESET);
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                node.setTextContent(value);
            } else {
                node.setNodeValue(value);
            }
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter buffer = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(buffer));
        return new StringReader(buffer.toString());
    }

    // SYS_XMLGEN(xml): the value inside a ROW element
    public static Reader sysXmlGen(String xml) {
        return new StringReader("<ROW>" + xml + "</ROW>");
    }
}
