/*
 * An implementation of PatchDescriber that declares no members of its own.
 */
package unnamed;

public class DefaultPatchDescriber implements PatchDescriber {
}
