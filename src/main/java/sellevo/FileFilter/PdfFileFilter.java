package sellevo.FileFilter;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts PDF files, by their extension.
 */
public class PdfFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        // Case-insensitive, so "A.PDF" passes; the content is not checked.
        return file.getName().toLowerCase().endsWith(".pdf");
    }
}
