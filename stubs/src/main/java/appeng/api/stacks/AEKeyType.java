// Stand-in for the host (AE2): how many units of a key type fit in one storage byte.
package appeng.api.stacks;

public final class AEKeyType {
    private final int amountPerByte;

    AEKeyType(int amountPerByte) { this.amountPerByte = amountPerByte; }

    public int getAmountPerByte() { return amountPerByte; }
}
