// Stand-in for the host (AE2): a service a grid node offers to its grid.
package appeng.api.networking;

public interface IGridNodeService {
}
