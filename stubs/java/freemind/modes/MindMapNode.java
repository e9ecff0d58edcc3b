// Stand-in for the FreeMind editor (host program): a node of the map, with its text, link and attributes.
package freemind.modes;

import freemind.modes.mindmapmode.MindMapMapModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import sellevo.SellevoAttributes;

public class MindMapNode extends DefaultMutableTreeNode {
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private String link;
    private SellevoAttributes sellevoAttributes;
    private MindMapMapModel map;

    public MindMapNode(String text) {
        super(text);
    }

    public String getText() {
        return (String) getUserObject();
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    public int getAttributeTableLength() {
        return attributes.size();
    }

    public List<String> getAttributeKeyList() {
        return new ArrayList<String>(attributes.keySet());
    }

    public SellevoAttributes getSELLEVOAttributes() {
        return sellevoAttributes;
    }

    public void setSELLEVOAttributes(SellevoAttributes sellevoAttributes) {
        this.sellevoAttributes = sellevoAttributes;
    }

    /** The map that holds this node, or null for a node not pasted into one. */
    public MindMapMapModel getMap() {
        return ((MindMapNode) getRoot()).map;
    }

    public void setMap(MindMapMapModel map) {
        this.map = map;
    }

    /** What the tree shows: the text, and the attributes when there are any. */
    @Override
    public String toString() {
        return attributes.isEmpty() ? getText() : getText() + " " + attributes;
    }

    @SuppressWarnings("unchecked")
    public List<MindMapNode> getChildren() {
        return children == null ? new ArrayList<MindMapNode>() : new ArrayList(children);
    }
}
