/*
 * Lets a Refined Storage wireless transmitter container report a player as valid whenever one of
 * its upgrade slots holds a specific range upgrade item. That item is found by reflection on first
 * use. isValid is intercepted at its head: if the item resolves and any non-empty upgrade stack
 * matches it, the result is forced to true. Otherwise the original check runs unchanged. The
 * resolved item and the failure flag are static, so every transmitter container shares them.
 */
package br.com.torsania.trupemod.mixin;

import com.refinedmods.refinedstorage.common.api.support.network.item.NetworkItemPlayerValidator;
import com.refinedmods.refinedstorage.common.networking.WirelessTransmitterBlockEntity;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.refinedmods.refinedstorage.common.networking.WirelessTransmitterNetworkNodeContainer")
public abstract class MixinWirelessTransmitterContainer {
    @Shadow
    @Final
    private WirelessTransmitterBlockEntity blockEntity;

    /**
     * Volatile so a value cached by one thread is seen by others. At worst two threads both run
     * the lookup.
     */
    private static volatile Item trupe$upgradeItem;
    private static volatile boolean trupe$lookupFailed;

    @Inject(method = "isValid", at = @At("HEAD"), cancellable = true, remap = false)
    private void trupemod$bypassDimensionCheck(
        NetworkItemPlayerValidator.PlayerCoordinates coords,
        CallbackInfoReturnable<Boolean> cir
    ) {
        Item upgradeItem = resolveUpgradeItem();

        // Without a resolved item the original isValid logic decides alone.
        if (upgradeItem == null) {
            return;
        }

        // Only the item type is compared, so stack size and components don't matter. The first
        // match ends the loop.
        for (ItemStack stack : this.blockEntity.getUpgrades()) {
            if (!stack.isEmpty() && stack.getItem() == upgradeItem) {
                cir.setReturnValue(true);
                return;
            }
        }
    }

    // Looked up reflectively; a failed lookup is remembered and not retried.
    private static Item resolveUpgradeItem() {
        Item found = trupe$upgradeItem;

        // A getter that returns something other than an Item sets neither field, so that case is
        // tried again on the next call. Only a reflective exception sets the failure flag.
        if (found != null || trupe$lookupFailed) {
            return found;
        }

        try {
            Class<?> bootstrap = Class.forName("br.com.torsania.trupemod.integration.storagebridge.TrupeRsUpgradeBootstrap");
            Object item = bootstrap.getMethod("getTrupeRangeUpgrade").invoke(null);

            if (item instanceof Item resolved) {
                trupe$upgradeItem = resolved;

                return resolved;
            }
        } catch (ReflectiveOperationException ignored) {
            trupe$lookupFailed = true;
        }

        return null;
    }
}
