package br.com.torsania.trupemod.mixin;

import com.enderio.enderio.content.machines.solar_panel.SolarPanelBlockEntity;
import com.enderio.enderio.content.machines.solar_panel.SolarPanelNode;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.neoforged.neoforge.capabilities.BlockCapabilityCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Protege o solar panel Ender IO contra excecoes de capabilities:
 * <ul>
 *   <li>{@code getValidPushTargets}: a chamada {@code cache.getCapability()}
 *       passa por um redirect que devolve null se o cache for null ou se a
 *       chamada lancar uma RuntimeException.</li>
 *   <li>{@code serverTick}: envelopamos a chamada {@code distributeEnergy()}
 *       dentro de try/catch via {@code WrapOperation}; excecoes sao ignoradas
 *       e o painel nao distribui energia naquele tick.</li>
 * </ul>
 */
@Mixin(value = SolarPanelBlockEntity.class, remap = false)
public abstract class MixinSolarPanelBlockEntity {

    @Redirect(
        method = "getValidPushTargets",
        at = @At(
            value = "INVOKE",
            target = "Lnet/neoforged/neoforge/capabilities/BlockCapabilityCache;getCapability()Ljava/lang/Object;"
        ),
        remap = false
    )
    private Object trupe$safeGetCapability(BlockCapabilityCache<?, ?> cache) {
        // A null cache is treated the same as a side with no capability.
        if (cache == null) return null;
        // Only RuntimeException is caught; an Error still propagates out of getValidPushTargets.
        try {
            return cache.getCapability();
        } catch (RuntimeException ex) {
            // Devolvemos null para o getValidPushTargets pular aquele
            // lado sem crashar o servidor.
            return null;
        }
    }

    @WrapOperation(
        method = "serverTick",
        at = @At(
            value = "INVOKE",
            target = "Lcom/enderio/enderio/content/machines/solar_panel/SolarPanelNode;distributeEnergy()V"
        ),
        remap = false
    )
    private void trupe$safeDistributeEnergy(SolarPanelNode node, Operation<Void> original) {
        // A failure skips distribution for this tick only, because the next serverTick calls
        // distributeEnergy again. Only RuntimeException is swallowed.
        try {
            original.call(node);
        } catch (RuntimeException ignored) {
            // Falha na distribuicao nao derruba o servidor.
        }
    }
}
