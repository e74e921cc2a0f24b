// Stand-in for the host (AE2).
package appeng.api.networking;

import appeng.api.stacks.AEKey;

public interface IStackWatcher {
    void add(AEKey what);
    void remove(AEKey what);
    void reset();
}
