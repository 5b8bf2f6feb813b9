// Stand-in for Berkeley DB XML's XmlException (Berkeley DB XML is served by no registry reachable here).
package com.sleepycat.dbxml;

public class XmlException extends Exception {
    public XmlException(String message) {
        super(message);
    }
}
