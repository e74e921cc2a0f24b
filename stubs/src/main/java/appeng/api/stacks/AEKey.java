// Stand-in for the host (AE2).
package appeng.api.stacks;

public abstract class AEKey {
    public abstract AEKeyType getType();
}
