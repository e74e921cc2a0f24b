// Stand-in for the host (AE2): a kind of resource (item or fluid).
package appeng.api.stacks;

public abstract class AEKey {
    public abstract AEKeyType getType();
}
