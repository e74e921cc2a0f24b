// Stand-in for the host (AE2).
package appeng.api.util;

public enum AECableType { GLASS, SMART, DENSE_SMART }
