// Stand-in for the FreeMind editor (host program): the map, read from a FreeMind .mm file
// (nested <node TEXT=".." LINK=".."> elements with <attribute NAME=".." VALUE=".."/> children).
package freemind.modes.mindmapmode;

import freemind.modes.MindMapNode;

import java.io.File;

import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MindMapMapModel extends DefaultTreeModel {
    public MindMapMapModel(MindMapNode root) {
        super(root);
        root.setMap(this);
    }

    /** The stand-in never saves automatically. */
    public boolean getAutomaticSaveLock() {
        return false;
    }

    public static MindMapMapModel load(File file) throws Exception {
        Element map = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        return new MindMapMapModel(readNode((Element) map.getElementsByTagName("node").item(0)));
    }

    private static MindMapNode readNode(Element element) {
        MindMapNode node = new MindMapNode(element.getAttribute("TEXT"));
        if (element.hasAttribute("LINK")) {
            node.setLink(element.getAttribute("LINK"));
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if ("node".equals(child.getNodeName())) {
                node.add(readNode((Element) child));
            } else if ("attribute".equals(child.getNodeName())) {
                Element attribute = (Element) child;
                node.setAttribute(attribute.getAttribute("NAME"), attribute.getAttribute("VALUE"));
            }
        }
        return node;
    }
}
