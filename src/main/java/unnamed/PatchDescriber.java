/*
 * An interface that declares no methods; DefaultPatchDescriber implements it.
 */
package unnamed;

public interface PatchDescriber {
}
