// Stand-in for the host (RS2).
package com.refinedmods.refinedstorage.common.api.autocrafting;

import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;

public interface Autocrafter {
    Component getAutocrafterName();
    Container getPatternContainer();
    boolean isVisibleToTheAutocrafterManager();
}
