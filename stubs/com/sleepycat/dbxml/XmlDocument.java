// Stand-in for Berkeley DB XML's XmlDocument: a named document and its content.
package com.sleepycat.dbxml;

public class XmlDocument {
    private final String name;
    private final String content;

    XmlDocument(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContentAsString() {
        return content;
    }
}
