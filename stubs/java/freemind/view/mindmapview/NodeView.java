// Stand-in for the FreeMind editor (host program): the view of one node. It draws no attribute table,
// so it stands for its own attribute view too.
package freemind.view.mindmapview;

import freemind.modes.MindMapNode;

public class NodeView {
    private final MindMapNode model;

    public NodeView(MindMapNode model) {
        this.model = model;
    }

    public MindMapNode getModel() {
        return model;
    }

    public NodeView getAttributeView() {
        return this;
    }

    public void setOptimalColumnWidth() {
    }
}
