/*
 * Menu action that reports an import-bookmarks event for the selected node, then imports bookmarks
 * into that node.
 */
package sellevo.Actions;

import freemind.modes.MindMapNode;
import freemind.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;

import sellevo.Localization.LocalizationSupport;
import sellevo.SciPloreUtils;
import sellevo.Thread.EventSenderThread;

/**
 * The Action class for importing bookmarks into the selected node
 *
 */
public class ImportBookmarksAction extends SellevoAbstractAction {

	public ImportBookmarksAction(MindMapController controller) {
		super(LocalizationSupport.message("sellevo_import_Bookmarks"), controller);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		final MindMapNode selectedNode = controller.getView()
				.getSelected().getModel();
		// The event carries the node's link when it has one, otherwise an empty string.
		if (selectedNode.getLink() != null) {
			new EventSenderThread(SciPloreUtils.EVENT_IMPORT_BOOKMARKS,
					selectedNode.getLink());
		} else
			new EventSenderThread(SciPloreUtils.EVENT_IMPORT_BOOKMARKS, "");

		// Runs after the event thread is created, without waiting for it, on the same selected
		// node.
		importBookmarks(selectedNode);
	}
}
