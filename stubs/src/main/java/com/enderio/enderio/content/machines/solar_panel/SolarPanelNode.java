// Stand-in for the host (Ender IO): a mixin handler parameter type only.
package com.enderio.enderio.content.machines.solar_panel;

public class SolarPanelNode {
}
