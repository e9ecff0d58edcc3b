// Stand-in for the FreeMind editor (host program): the controller of a map's mode.
package freemind.modes;

import freemind.view.mindmapview.NodeView;

public interface ModeController {
    MindMapNode getSelected();

    void registerNodeSelectionListener(NodeSelectionListener listener);

    interface NodeSelectionListener {
        void onUpdateNodeHook(MindMapNode node);

        void onSelectHook(NodeView node);

        void onDeselectHook(NodeView node);

        void onSaveNode(MindMapNode node);
    }
}
