package sellevo.Actions;

import freemind.modes.MindMapNode;
import freemind.modes.mindmapmode.MindMapController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;

import sellevo.BibTex;
import sellevo.BookmarkMindMapNode;
import sellevo.SciPloreUtils;

/**
 * The base of the commands that bring the files of a monitored directory into the map.
 */
public abstract class AbstractMonitoringAction extends SellevoAbstractAction {
    /** The monitored directory. */
    protected File directory;
    protected int newFileCounter;

    public AbstractMonitoringAction(String name, MindMapController controller) {
        super(name, controller);
    }

    /** The background work of one reading of the monitored directory. */
    abstract class Task extends SwingWorker<Void, Void> {
        String name;
    }

    /**
     * Runs the task in the background, with MonDirReadingActive set until it ends, and shows the
     * "watchFolder" messages it fires in the status line.
     */
    protected void ExecuteTask(final Task task) {
        // Set before execute(), so the flag is already up when the background work starts; callers
        // poll it to learn when the task has ended.
        SciPloreUtils.MonDirReadingActive = true;
        task.addPropertyChangeListener(event -> {
            if ("watchFolder".equals(event.getPropertyName())) {
                controller.getFrame().out((String) event.getNewValue());
            } else if (task.isDone() && "state".equals(event.getPropertyName())) {
                try {
                    // get() rethrows a failure of the background work as ExecutionException, so it
                    // is logged rather than lost; the flag is cleared either way.
                    task.get();
                } catch (InterruptedException | ExecutionException e) {
                    SciPloreUtils.logException(getClass().getName(), e, Level.WARNING);
                }
                SciPloreUtils.MonDirReadingActive = false;
            }
        });
        task.execute();
    }

    protected void RemoveMonitoringAttributes(MindMapNode node) {
        node.removeAttribute(SciPloreUtils.SELLEVO_DIRMON_PATH);
        node.removeAttribute(SciPloreUtils.SELLEVO_DIRMON_SUBFOLDERS);
    }

    protected boolean isImportSubfolder(MindMapNode node) {
        // A missing attribute, or any value but "true" in any case, means no subfolders.
        return Boolean.parseBoolean(node.getAttribute(SciPloreUtils.SELLEVO_DIRMON_SUBFOLDERS));
    }

    /** The files of the directory, and of its subfolders when asked; none when it does not exist. */
    protected List<File> getMonDirFilesFromDir(File dir, boolean subfolders) {
        List<File> files = new ArrayList<File>();
        // null when dir is not a directory or cannot be read.
        File[] entries = dir.listFiles();
        if (entries == null) {
            return files;
        }
        // Sorted by path, so files come in name order (a.pdf, b.pdf, notes.txt); a subfolder's
        // files take the subfolder's place in that order.
        Arrays.sort(entries);
        for (File entry : entries) {
            if (!entry.isDirectory()) {
                files.add(entry);
            } else if (subfolders) {
                files.addAll(getMonDirFilesFromDir(entry, true));
            }
        }
        return files;
    }

    /** Every node, from this one down, whose link names a file in the monitored directory. */
    protected List<MindMapNode> getNodesLinkedToMonDirFiles(MindMapNode node) {
        List<MindMapNode> nodes = new ArrayList<MindMapNode>();
        File file = SciPloreUtils.getFileFromLink(node);
        // The trailing separator keeps a sibling folder with the same prefix out. For
        // /data/papers, /data/papers2/a.pdf does not match, and neither does the directory itself.
        if (file != null && file.getAbsolutePath().startsWith(directory.getAbsolutePath() + File.separator)) {
            nodes.add(node);
        }
        for (MindMapNode child : node.getChildren()) {
            nodes.addAll(getNodesLinkedToMonDirFiles(child));
        }
        return nodes;
    }

    /** The nodes of the list that link to the file. */
    protected List<MindMapNode> GetFileLinkedNodesFromList(List<MindMapNode> nodes, File file) {
        List<MindMapNode> linkedNodes = new ArrayList<MindMapNode>();
        for (MindMapNode node : nodes) {
            // Expects every node to link to a file, as the nodes from getNodesLinkedToMonDirFiles
            // do; paths are compared as absolute files, not canonical ones.
            if (file.getAbsoluteFile().equals(SciPloreUtils.getFileFromLink(node).getAbsoluteFile())) {
                linkedNodes.add(node);
            }
        }
        return linkedNodes;
    }

    /**
     * A new file node for the PDF holding its bookmarks, with the title of the BibTeX entry for
     * this file as attribute sellevo_reftitle; null when the PDF cannot be read.
     */
    protected MindMapNode ImportBookmarksFromFile(File pdf, List<BibTex> bibTexList) {
        MindMapNode node = new BookmarkMindMapNode(pdf.getPath(), pdf.getName(), controller.getController());
        // importBookmarks has already told the user why the PDF could not be read.
        if (!importBookmarks(node)) {
            return null;
        }
        for (BibTex bibTex : bibTexList) {
            // Entries without a file are skipped; the paths are compared as absolute files.
            if (bibTex.getFile() != null && pdf.getAbsoluteFile().equals(bibTex.getFile().getAbsoluteFile())) {
                node.setAttribute("sellevo_reftitle", bibTex.getTitle());
            }
        }
        return node;
    }

    /** Brings the new bookmarks of the changed file into each node linked to it. */
    protected void importBookmarks(List<MindMapNode> linkedNodes, File file, MindMapNode target) {
        for (MindMapNode node : linkedNodes) {
            importBookmarks(node);
        }
    }

    protected String cutStringForOutput(String text, int max) {
        // max must not be negative; ("bookmarks", 4) gives "book".
        return text.length() > max ? text.substring(0, max) : text;
    }
}
