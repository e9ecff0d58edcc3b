package sellevo.Actions;

import java.util.List;

/**
 * The selected node is read from the action when this runs, not when it is built.
 */
class OldLinkedNodesRunnable implements Runnable {
    final List oldLinkedNodes;
    final UpdateMonitoringDirAction action;

    OldLinkedNodesRunnable(UpdateMonitoringDirAction action, List list) {
        this.action = action;
        oldLinkedNodes = list;
    }

    // imports only the bookmarks not yet present into the selected node
    @Override
    public void run() {
        action.importOnlyNewBookmarksToTarget(oldLinkedNodes, action.selected);
    }
}
