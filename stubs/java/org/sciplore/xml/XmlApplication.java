// Stand-in for the web service's XML model: the application record that its version check answers with.
package org.sciplore.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "application")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlApplication {
    private String name;
    private String version;
    private String releaseNote;
    private String versionStatus;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getVersionStatusAsString() {
        return versionStatus;
    }
}
