package sellevo.Actions;

import freemind.modes.MindMapNode;
import freemind.modes.mindmapmode.MindMapController;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import sellevo.BookmarkMindMapNode;
import sellevo.FileFilter.PdfFileFilter;
import sellevo.Localization.LocalizationSupport;
import sellevo.SciPloreUtils;
import sellevo.SellevoAttributes;

/**
 * A menu command of this plug-in, working on the map of its controller.
 */
public abstract class SellevoAbstractAction extends AbstractAction {
    protected MindMapController controller;

    public SellevoAbstractAction(String name, MindMapController controller) {
        super(name);
        this.controller = controller;
    }

    /**
     * Adds the bookmarks (outline) of the PDF that the node links to as its children, nested as in
     * the PDF, leaving out those that the node holds already at their place.
     *
     * @return false, after a message to the user, when the node links to no PDF or it cannot be read
     */
    public boolean importBookmarks(MindMapNode node) {
        File file = SciPloreUtils.getFileFromLink(node);
        // Only the extension is checked; a missing or damaged file ends in the IOException below.
        if (file == null || !new PdfFileFilter().accept(file)) {
            showMessage(LocalizationSupport.message("sellevo_import_noPdfLink"));
            return false;
        }
        // try-with-resources closes the document, also when reading its outline fails.
        try (PDDocument document = PDDocument.load(file)) {
            addBookmarks(node, document.getDocumentCatalog().getDocumentOutline());
        } catch (IOException e) {
            SciPloreUtils.logException(getClass().getName(), e, Level.WARNING);
            showMessage(LocalizationSupport.message("sellevo_import_pdfNotReadable") + file.getName());
            return false;
        }
        // The update time is set only after a successful import.
        node.setSELLEVOAttributes(new SellevoAttributes(new Date()));
        return true;
    }

    private void addBookmarks(MindMapNode parent, PDOutlineNode outline) {
        // A PDF without an outline adds nothing.
        if (outline == null) {
            return;
        }
        for (PDOutlineItem item : outline.children()) {
            // Reusing a matching child makes a repeated import add only new bookmarks; two
            // bookmarks with the same title under one parent end up in one node.
            MindMapNode child = findChild(parent, item.getTitle());
            if (child == null) {
                child = new BookmarkMindMapNode(null, item.getTitle(), controller.getController());
                controller.paste(child, parent);
            }
            addBookmarks(child, item);
        }
    }

    private MindMapNode findChild(MindMapNode parent, String text) {
        for (MindMapNode child : parent.getChildren()) {
            // Nodes with a link, such as files or web pages, are never taken for bookmarks, even
            // with the same text.
            if (child.getLink() == null && text.equals(child.getText())) {
                return child;
            }
        }
        return null;
    }

    private void showMessage(String message) {
        JOptionPane.showMessageDialog(controller.getFrame().getJFrame(), message);
    }
}
