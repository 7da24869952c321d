package unnamed;

import com.elretix.ElreTix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Applies patch files by copying each into the applied-patch folder, where they wait for the next
 * start.
 */
public class PatchLoader {

    static File appliedDir() {
        return new File(ElreTix.getContext().getFilesDir(), "patch_applied");
    }

    public static boolean applyPatches(List<String> files) throws PatchException {
        File applied = appliedDir();
        applied.mkdirs();
        for (String path : files) {
            File f = new File(path);
            if (!f.isFile() || !f.canRead()) {
                throw new PatchException("patch file missing or unreadable: " + path);
            }
            try {
                Files.copy(f.toPath(), new File(applied, f.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new PatchException("patch file not applied: " + path);
            }
        }
        return true;
    }
}
