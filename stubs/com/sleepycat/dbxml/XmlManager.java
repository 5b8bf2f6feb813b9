// Stand-in for Berkeley DB XML's XmlManager: containers are folders in the working directory.
package com.sleepycat.dbxml;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

public class XmlManager {
    public int existsContainer(String name) throws XmlException {
        return Files.isDirectory(Path.of(name)) ? 1 : 0;
    }

    public XmlContainer createContainer(String name) throws XmlException {
        if (!new File(name).mkdir()) {
            throw new XmlException("Cannot create container " + name);
        }
        return new XmlContainer(Path.of(name));
    }

    public XmlContainer openContainer(String name) throws XmlException {
        if (existsContainer(name) == 0) {
            throw new XmlException("No container " + name);
        }
        return new XmlContainer(Path.of(name));
    }

    // Releases the handle; the containers stay
    public void delete() {
    }
}
