// Stand-in for Berkeley DB XML's XmlContainer: a folder with a file per document.
package com.sleepycat.dbxml;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class XmlContainer {
    private final Path folder;

    XmlContainer(Path folder) {
        this.folder = folder;
    }

    public void putDocument(String name, String content) throws XmlException {
        try {
            // Content is written as is, without parsing, unlike Berkeley DB XML, which refuses
            // content that is not well-formed.
            Files.writeString(Files.createFile(folder.resolve(name)), content);
        } catch (IOException ex) {
            throw new XmlException("Cannot put document " + name + ": " + ex);
        }
    }

    public XmlDocument getDocument(String name) throws XmlException {
        try {
            return new XmlDocument(name, Files.readString(folder.resolve(name)));
        } catch (IOException ex) {
            throw new XmlException("No document " + name + ": " + ex);
        }
    }

    public void deleteDocument(String name) throws XmlException {
        try {
            Files.delete(folder.resolve(name));
        } catch (IOException ex) {
            throw new XmlException("No document " + name + ": " + ex);
        }
    }

    // Releases the handle; the documents stay
    public void delete() {
    }
}
