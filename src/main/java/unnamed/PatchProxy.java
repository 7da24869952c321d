/*
 * An interface that declares no methods; DefaultPatchProxy implements it.
 */
package unnamed;

public interface PatchProxy {
}
