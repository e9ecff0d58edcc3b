/*
 * Carries one recommended paper: its title, link, source, algorithm and rank. JAXB binds the
 * fields directly because access is FIELD, so the getters take no part in the XML mapping.
 */
package sellevo.Gui.Transferable;

import java.net.URL;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One recommended paper as the web service sends it.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TitleLinkPair {
    private String title;
    private URL link;
    private String source;
    private String algorithm;
    /**
     * As an Integer, the rank can be null when none is given, unlike an int.
     */
    private Integer original_rank;

    /**
     * JAXB needs this no-argument constructor to create an instance before it fills the fields.
     */
    public TitleLinkPair() {
    }

    public TitleLinkPair(String title, URL link, String source, String algorithm, Integer original_rank) {
        this.title = title;
        this.link = link;
        this.source = source;
        this.algorithm = algorithm;
        this.original_rank = original_rank;
    }

    public String getTitle() {
        return title;
    }

    public URL getLink() {
        return link;
    }

    public String getSource() {
        return source;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public Integer getOriginal_rank() {
        return original_rank;
    }
}
