// Stand-in for the FreeMind editor (host program): the map shown as a tree, its root selected at start.
package freemind.view.mindmapview;

import freemind.modes.MindMapNode;
import freemind.modes.mindmapmode.MindMapMapModel;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class MapView extends JTree {
    public MapView(MindMapMapModel map) {
        super(map);
        setSelectionRow(0);
    }

    /** The view of the selected node; its model is null when nothing is selected. */
    public NodeView getSelected() {
        TreePath path = getSelectionPath();
        return new NodeView(path == null ? null : (MindMapNode) path.getLastPathComponent());
    }

    public void repaintSelecteds() {
        repaint();
    }
}
