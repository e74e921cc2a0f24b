/*
 * The per-mob level attachment value. It has a map codec for saved data and a stream codec for
 * network sync, and both carry the level, the initialized flag and the donor id.
 */
package br.com.torsania.trupemod.moblevel;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A mob's level attachment; buffSourceId is the donor entity type of a buff variant, or "". */
public record MobLevelState(int level, boolean initialized, String buffSourceId) {
    /**
     * The uninitialized value: level 0 with no donor.
     */
    public static final MobLevelState EMPTY = new MobLevelState(0, false, "");

    /**
     * buff_source is optional with default "", so saved data lacking that key decodes as a mob
     * with no buff variant.
     */
    public static final MapCodec<MobLevelState> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Codec.INT.fieldOf("level").forGetter(MobLevelState::level),
        Codec.BOOL.fieldOf("initialized").forGetter(MobLevelState::initialized),
        Codec.STRING.optionalFieldOf("buff_source", "").forGetter(MobLevelState::buffSourceId)
    ).apply(instance, MobLevelState::new));

    public static final StreamCodec<ByteBuf, MobLevelState> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, MobLevelState::level,
        ByteBufCodecs.BOOL, MobLevelState::initialized,
        ByteBufCodecs.STRING_UTF8, MobLevelState::buffSourceId,
        MobLevelState::new
    );

    /**
     * Every construction, including both codecs, passes through here. A negative level becomes 0
     * and a null donor becomes "", so hasBuffVariant never sees null.
     */
    public MobLevelState {
        level = Math.max(0, level);
        buffSourceId = buffSourceId == null ? "" : buffSourceId;
    }

    public boolean hasBuffVariant() {
        return !buffSourceId.isBlank();
    }
}
