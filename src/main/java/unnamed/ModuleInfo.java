package unnamed;

import java.io.Serializable;

/**
 * The app module a video feed belongs to.
 */
public class ModuleInfo implements Serializable {
    public int moduleId;

    public ModuleInfo(int moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * A new object on every call, always with moduleId 1.
     */
    public static ModuleInfo getDefault() {
        return new ModuleInfo(1);
    }
}
