package br.com.torsania.trupemod.integration.storagebridge.craft;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import br.com.torsania.trupemod.integration.storagebridge.BridgeSnapshotCache;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.List;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * An RS pattern offered to AE2 crafting as an AE processing pattern. The AE side is the pattern
 * re-encoded by BridgeAePatternEncoder; equality is by value.
 */
record RsPatternAdapter(Pattern rsPattern, IPatternDetails details) implements IPatternDetails {

    /** Null when the level is missing or the pattern has no AE form. */
    @Nullable
    static RsPatternAdapter create(@Nullable Level level, Pattern pattern) {
        IPatternDetails details = BridgeAePatternEncoder.encode(level, pattern);
        return details == null ? null : new RsPatternAdapter(pattern, details);
    }

    @Override
    public AEItemKey getDefinition() {
        return details.getDefinition();
    }

    @Override
    public IInput[] getInputs() {
        return details.getInputs();
    }

    @Override
    public List<GenericStack> getOutputs() {
        return details.getOutputs();
    }

    /** The RS key of the primary output, so its AE key equals getPrimaryOutput().what(). */
    @Nullable
    ResourceKey getPrimaryOutputResource() {
        GenericStack primary = getPrimaryOutput();
        return primary == null ? null : BridgeSnapshotCache.toResourceKey(primary.what());
    }

    /** Amount of the primary output per craft. */
    long getPrimaryOutputAmount() {
        GenericStack primary = getPrimaryOutput();
        return primary == null ? 0L : primary.amount();
    }
}
