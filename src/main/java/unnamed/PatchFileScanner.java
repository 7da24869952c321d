package unnamed;

import android.text.TextUtils;

import com.bellara.easybundle.CorePublicID;
import com.elretix.ElreTix;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the files waiting to be applied: patch files in the app's own patch folder, update files
 * in the folders that CorePublicID.UPDATE_FILE_SCAN_PATH names, separated by ':'.
 */
public class PatchFileScanner {

    private static File patchDir() {
        return new File(ElreTix.getContext().getFilesDir(), "patch");
    }

    public static void scanPatchFiles(List<String> list) {
        addFiles(patchDir(), list);
    }

    public static void scanUpdateFiles(List<String> list) {
        if (TextUtils.isEmpty(CorePublicID.UPDATE_FILE_SCAN_PATH)) {
            return;
        }
        // Empty segments are skipped, e.g. "a::b" scans a and b only.
        for (String dir : CorePublicID.UPDATE_FILE_SCAN_PATH.split(":")) {
            if (!dir.isEmpty()) {
                addFiles(new File(dir), list);
            }
        }
    }

    private static void addFiles(File dir, List<String> list) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder; nothing is added then.
        if (files == null) {
            return;
        }
        // Sorted by path, so the order is stable: the patch folder first, then each update folder
        // in turn, each by name.
        Arrays.sort(files);
        for (File f : files) {
            if (f.isFile()) {
                list.add(f.getAbsolutePath());
            }
        }
    }
}
