// Stand-in for the host (AE2).
package appeng.api.storage;

public interface IStorageMounts {
    void mount(MEStorage inventory, int priority);
}
