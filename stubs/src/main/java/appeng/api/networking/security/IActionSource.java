// Stand-in for the host (AE2): who acts on a grid (not checked here: no security terminals).
package appeng.api.networking.security;

public interface IActionSource {
    static IActionSource ofMachine(IActionHost machine) { return new IActionSource() { }; }

    static IActionSource empty() { return new IActionSource() { }; }
}
