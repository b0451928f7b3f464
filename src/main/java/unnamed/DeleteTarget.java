package unnamed;

import java.io.File;

/**
 * An APK file picked for deletion, with its package and its row at the time it was picked.
 */
public class DeleteTarget {
    public final File file;
    public final String packageName;
    public final int index;

    public DeleteTarget(String path, String packageName, int index) {
        this.file = new File(path);
        this.packageName = packageName;
        this.index = index;
    }
}
