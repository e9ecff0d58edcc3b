package sellevo.Actions;

import freemind.modes.MindMapNode;
import freemind.modes.mindmapmode.MindMapController;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import sellevo.BibTex;
import sellevo.BookmarkMindMapNode;
import sellevo.FileFilter.PdfFileFilter;
import sellevo.Localization.LocalizationSupport;
import sellevo.SciPloreUtils;
import sellevo.SellevoAttributes;
import sellevo.Thread.EventSenderThread;

/**
 *
 * Updates a monitoring node of the mind map.
 *
 */
public class UpdateMonitoringDirAction extends AbstractMonitoringAction {

	/**
	 * Set before each update and read later by the background task and its Runnables, so it must
	 * not be changed while an update runs.
	 */
	MindMapNode selected;

	public UpdateMonitoringDirAction(MindMapController controller) {
		super(LocalizationSupport
				.message("sellevo_monitoringDir_update"), controller);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		selected = controller.getSelected();
		updateMonitoringNode();
	}

	/**
	 * For calling from other parts without need to suppose that the selection
	 * will not change.
	 *
	 * @param pSelected
	 */
	public void performAction(MindMapNode pSelected) {
		// Pins the node given by the caller, so a later change of selection does not affect the
		// update.
		selected = pSelected;
		updateMonitoringNode();
	}

	private void updateMonitoringNode() {
		// find the monitored directory
		directory = new File(
				selected.getAttribute(SciPloreUtils.SELLEVO_DIRMON_PATH));
		if (!directory.exists()) {
			// directory is gone: notify and drop the monitoring attributes
			JOptionPane
					.showMessageDialog(controller.getFrame().getJFrame(),
							LocalizationSupport.message("sellevo_monitoringDir_dirNotFound"));
			RemoveMonitoringAttributes(selected);
			return;
		}

		// Import the bookmarks from the new files
		controller.getFrame().out(
				LocalizationSupport.message("sellevo_monitoringDir_importBookmarks"));
		ExecuteTask(new UpdateTask());

		controller.getFrame().out(
				LocalizationSupport.message("sellevo_monitoringDir_pasteBookmarks"));

		controller.getSelectedView().getAttributeView()
				.setOptimalColumnWidth();
	}

	class UpdateTask extends Task {

		List<File> monDirFiles;
		List<MindMapNode> monDirFilesLinkedNodes;
		List<BibTex> bibTexList;
		MindMapNode node;
		MindMapNode equalNode;
		PdfFileFilter pdfFilter = new PdfFileFilter();

		private UpdateTask() {
			super();
		}

		@Override
		protected Void doInBackground() throws Exception {
			// Reset on every run; the count is sent with EVENT_READ_MON_DIR at the end.
			newFileCounter = 0;

			name = "update";
			// The BibTeX entries are read once per run and reused for every new PDF.
			bibTexList = BookmarkMindMapNode.ReadBibtexFile();

			// get all nodes linked to mon dir files
			monDirFilesLinkedNodes = getNodesLinkedToMonDirFiles(controller
					.getRootNode());

			// for every file in the monitored directory
			// check if it is already linked in the mind map
			// if yes => update its bookmarks if the file changed
			// if no => import it
			boolean importSubfolder = isImportSubfolder(selected);
			monDirFiles = getMonDirFilesFromDir(directory, importSubfolder);

			for (File monDirFile : monDirFiles) {

				// find the corresponding linked node in tree
				List<MindMapNode> equalNodes = GetFileLinkedNodesFromList(
						monDirFilesLinkedNodes, monDirFile);

				// A file counts as new even if no node can be made for it below.
				if (equalNodes.size() == 0) {
					// node is not in the tree => it is new and import it to the
					// tree
					newFileCounter += 1;
					if (pdfFilter.accept(monDirFile)) // import linked bookmarks
														// into file
						this.node = ImportBookmarksFromFile(monDirFile, bibTexList);
					else
						// create file node
						this.node = new BookmarkMindMapNode(monDirFile.getPath(),
								monDirFile.getName(), controller.getController());
					if (this.node != null) {
						// The paste changes the map and its view, so it runs on the event dispatch
						// thread. Waiting also keeps the next file from overwriting the node field
						// before it is pasted.
						SwingUtilities.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								// paste as a child of the selected node
								controller.paste(node, selected);

								controller.getController().getMapModule()
										.getView().repaintSelecteds();
							}
						});
					}
					continue;
				}

				// report which file is being processed
				firePropertyChange(
						"watchFolder",
						"",
						LocalizationSupport
								.message("importing.bookmarks.from.file")
								+ cutStringForOutput(monDirFile.getName(), 36)); // $NON-NLS-1$

				// get the last modification date of the file
				Date monDirFileLastModified = new Date(
						monDirFile.lastModified());
				for (MindMapNode node : equalNodes) {
					// Nodes without SELLEVO attributes count as out of date. Files that are not PDFs
					// are never updated.
					SellevoAttributes sellevoAttributes = node
							.getSELLEVOAttributes();

					// skip if the bookmarks are not older than the file
					if (sellevoAttributes != null
							&& !sellevoAttributes.getBookmarksUpdated().before(
									monDirFileLastModified))
						continue;

					if (!pdfFilter.accept(monDirFile))
						continue;

					// import the bookmarks of the changed file into the
					// linked nodes
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							importBookmarks(equalNodes, monDirFile, selected);
						}
					});

					// One call already updates every linked node, so stop after the first
					// out-of-date one.
					break;
				}

			}

			// fire an event to communicate how many new nodes were imported
			new EventSenderThread(SciPloreUtils.EVENT_READ_MON_DIR, ""
					+ newFileCounter);
			return null;
		}

	}
}
