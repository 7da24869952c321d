/*
 * An implementation of PatchProxy that declares no members of its own.
 */
package unnamed;

public class DefaultPatchProxy implements PatchProxy {
}
