// Stand-in for the host (Ender IO): a mixin target type only.
package com.enderio.enderio.content.machines.solar_panel;

public class SolarPanelBlockEntity {
}
