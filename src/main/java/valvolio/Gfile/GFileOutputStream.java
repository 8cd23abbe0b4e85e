package valvolio.Gfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Output stream onto a file that {@link GFile} gave.
 */
public class GFileOutputStream extends FileOutputStream {
    public GFileOutputStream(File file) throws FileNotFoundException {
        // Truncates an existing file; throws when the file can't be opened for writing.
        super(file);
    }
}
