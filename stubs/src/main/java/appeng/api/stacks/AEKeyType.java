// Stand-in for the host (AE2).
package appeng.api.stacks;

public final class AEKeyType {
    private final int amountPerByte;

    AEKeyType(int amountPerByte) { this.amountPerByte = amountPerByte; }

    public int getAmountPerByte() { return amountPerByte; }
}
