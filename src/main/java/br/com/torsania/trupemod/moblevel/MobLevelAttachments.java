/*
 * Registers the mob_level data attachment under the trupemod namespace. init must be called with
 * the mod event bus for the deferred register to take effect. Each holder starts from
 * MobLevelState.EMPTY, and the state is saved through MAP_CODEC and synced through STREAM_CODEC.
 */
package br.com.torsania.trupemod.moblevel;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class MobLevelAttachments {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
        DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "trupemod");

    public static final Supplier<AttachmentType<MobLevelState>> MOB_LEVEL = ATTACHMENT_TYPES.register(
        "mob_level",
        () -> AttachmentType.builder(() -> MobLevelState.EMPTY)
            .serialize(MobLevelState.MAP_CODEC)
            .sync(MobLevelState.STREAM_CODEC)
            .build()
    );

    private MobLevelAttachments() {
    }

    public static void init(IEventBus modBus) {
        ATTACHMENT_TYPES.register(modBus);
    }
}
