/*
 * Copies each listed file byte for byte into files/patch_applied under its own name, in list
 * order. It stops at the first file that is missing, unreadable or fails to copy.
 */
package unnamed;

import com.elretix.ElreTix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
        // The result of mkdirs is not checked; if the folder can't be made, the first copy fails
        // with a PatchException.
        applied.mkdirs();
        for (String path : files) {
            File f = new File(path);
            if (!f.isFile() || !f.canRead()) {
                throw new PatchException("patch file missing or unreadable: " + path);
            }
            try (InputStream in = new FileInputStream(f);
                 OutputStream out = new FileOutputStream(new File(applied, f.getName()))) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                throw new PatchException("patch file not applied: " + path);
            }
        }
        return true;
    }
}
