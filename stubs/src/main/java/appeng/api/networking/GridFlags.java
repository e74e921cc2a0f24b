// Stand-in for the host (AE2).
package appeng.api.networking;

public enum GridFlags { DENSE_CAPACITY, PREFERRED }
