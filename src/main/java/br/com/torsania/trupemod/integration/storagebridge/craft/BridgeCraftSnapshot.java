/*
 * Keeps two pattern mirrors in step with the live networks. AE patterns are converted for RS and
 * pushed into the bridge pattern node, and RS patterns are wrapped as adapters and pushed into the
 * AE crafting provider. refresh rebuilds both and forwards each one only when it differs from the
 * last stored copy, so receivers get no update for unchanged patterns. When bridging is off or
 * either network is missing, both stored copies are emptied and both receivers are cleared.
 */
package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;

import br.com.torsania.trupemod.integration.storagebridge.StorageBridgeBlockEntity;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Sincroniza espelhos de padroes crafting AE2 &lt;-&gt; RS entre rede e bloco.
 */
public final class BridgeCraftSnapshot {

    /**
     * Last converted AE patterns sent to RS, keyed by UUID; aePatternSources maps the same UUIDs
     * to the AE patterns they came from.
     */
    private Map<UUID, Pattern> aePatternsForRs = Map.of();
    private Map<UUID, IPatternDetails> aePatternSources = Map.of();
    private List<RsPatternAdapter> rsPatternsForAe = List.of();

    public void refresh(StorageBridgeBlockEntity host,
            BridgePatternNetworkNode patternNode,
            BridgeAeRsCraftingProvider aeCraftingProvider) {
        // Resetting the stored copies means that, once bridging returns, the comparison is against
        // empty and the patterns are sent again.
        if (!host.canBridgeStorage()) {
            aePatternsForRs = Map.of();
            aePatternSources = Map.of();
            rsPatternsForAe = List.of();
            clear(patternNode, aeCraftingProvider);
            return;
        }

        IGrid aeGrid = host.getAeGrid();
        AutocraftingNetworkComponent rsAutocrafting = host.getRsAutocrafting();
        if (aeGrid == null || rsAutocrafting == null) {
            aePatternsForRs = Map.of();
            aePatternSources = Map.of();
            rsPatternsForAe = List.of();
            clear(patternNode, aeCraftingProvider);
            return;
        }

        var nextAeMirror = BridgePatternConverters.collectAePatternsForRs(aeGrid);
        Map<UUID, Pattern> nextAeForRs = nextAeMirror.patterns();
        Map<UUID, IPatternDetails> nextAeSources = nextAeMirror.sources();
        List<RsPatternAdapter> nextRsForAe = BridgePatternConverters.collectRsPatternsForAe(
                host.getLevel(),
                rsAutocrafting,
                patternNode
        );

        // The sources are compared as well, so a changed AE source behind an equal converted
        // pattern still triggers a resync.
        if (!Objects.equals(aePatternsForRs, nextAeForRs) || !Objects.equals(aePatternSources, nextAeSources)) {
            aePatternsForRs = nextAeForRs;
            aePatternSources = nextAeSources;
            patternNode.syncPatterns(nextAeForRs, nextAeSources);
        }
        // The provider also skips equal lists, so this check and its own avoid updating AE twice.
        if (!Objects.equals(rsPatternsForAe, nextRsForAe)) {
            rsPatternsForAe = nextRsForAe;
            aeCraftingProvider.syncPatterns(nextRsForAe);
        }
    }

    private static void clear(
            BridgePatternNetworkNode patternNode,
            BridgeAeRsCraftingProvider aeCraftingProvider
    ) {
        patternNode.syncPatterns(Map.of(), Map.of());
        aeCraftingProvider.syncPatterns(List.of());
    }
}
