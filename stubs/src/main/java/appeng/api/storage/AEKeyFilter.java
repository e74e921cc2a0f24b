// Stand-in for the host (AE2).
package appeng.api.storage;

import appeng.api.stacks.AEKey;

public interface AEKeyFilter {
    boolean matches(AEKey what);

    static AEKeyFilter none() { return what -> true; }
}
