/*
 * Per-connection settings of the RS storage conduit, kept as an immutable record: insert and
 * extract flags with their channel colours, a redstone rule that gates extraction only, round
 * robin, self feed and priority. CODEC saves the record by named fields and STREAM_CODEC writes it
 * to a buffer for the network; TYPE joins both with DEFAULT so the conduit API can create, store
 * and sync configs. Every change goes through a with method or reconnected/disconnected, and each
 * returns a new record that copies all other fields.
 */
package br.com.torsania.trupemod.integration.enderio.rsconduit;

import com.enderio.enderio.api.conduits.ConduitRedstoneSignalAware;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfigType;
import com.enderio.enderio.api.conduits.connection.config.IOConnectionConfig;
import com.enderio.enderio.api.conduits.connection.config.RedstoneSensitiveConnectionConfig;
import com.enderio.enderio.api.io.RedstoneControl;
import com.enderio.enderio.api.network.MassiveStreamCodec;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.DyeColor;

/**
 * Config por cabo: insert/extract com canais, controle de redstone do extract,
 * round robin, self feed e prioridade.
 */
public record TrupeRsStorageConnectionConfig(
        boolean isInsert, DyeColor insertChannel,
        boolean isExtract, DyeColor extractChannel,
        RedstoneControl extractRedstoneControl, DyeColor extractRedstoneChannel,
        boolean isRoundRobin, boolean isSelfFeed, int priority) implements IOConnectionConfig, RedstoneSensitiveConnectionConfig {

    /**
     * Fresh connections insert and extract on the same purple channel, extract ignores redstone,
     * and priority is 0; the red redstone channel is only read once the control is switched to a
     * redstone-sensitive mode.
     */
    public static final TrupeRsStorageConnectionConfig DEFAULT = new TrupeRsStorageConnectionConfig(
            true, DyeColor.PURPLE, true, DyeColor.PURPLE,
            RedstoneControl.ALWAYS_ACTIVE, DyeColor.RED, false, false, 0);

    /**
     * Each key names one component, so renaming a key makes the field missing when older saved
     * configs are decoded.
     */
    public static final MapCodec<TrupeRsStorageConnectionConfig> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.BOOL.fieldOf("is_insert").forGetter(TrupeRsStorageConnectionConfig::isInsert),
            DyeColor.CODEC.fieldOf("insert_channel").forGetter(TrupeRsStorageConnectionConfig::insertChannel),
            Codec.BOOL.fieldOf("is_extract").forGetter(TrupeRsStorageConnectionConfig::isExtract),
            DyeColor.CODEC.fieldOf("extract_channel").forGetter(TrupeRsStorageConnectionConfig::extractChannel),
            RedstoneControl.CODEC.fieldOf("extract_redstone_control").forGetter(TrupeRsStorageConnectionConfig::extractRedstoneControl),
            DyeColor.CODEC.fieldOf("extract_redstone_channel").forGetter(TrupeRsStorageConnectionConfig::extractRedstoneChannel),
            Codec.BOOL.fieldOf("is_round_robin").forGetter(TrupeRsStorageConnectionConfig::isRoundRobin),
            Codec.BOOL.fieldOf("is_self_feed").forGetter(TrupeRsStorageConnectionConfig::isSelfFeed),
            Codec.INT.fieldOf("priority").forGetter(TrupeRsStorageConnectionConfig::priority)
    ).apply(i, TrupeRsStorageConnectionConfig::new));

    /**
     * Values are written and read in the order listed and handed positionally to the canonical
     * constructor, so this list must follow the record components one to one and stay identical on
     * both sides of the connection.
     */
    public static final StreamCodec<ByteBuf, TrupeRsStorageConnectionConfig> STREAM_CODEC = MassiveStreamCodec.composite(
            ByteBufCodecs.BOOL, TrupeRsStorageConnectionConfig::isInsert,
            DyeColor.STREAM_CODEC, TrupeRsStorageConnectionConfig::insertChannel,
            ByteBufCodecs.BOOL, TrupeRsStorageConnectionConfig::isExtract,
            DyeColor.STREAM_CODEC, TrupeRsStorageConnectionConfig::extractChannel,
            RedstoneControl.STREAM_CODEC, TrupeRsStorageConnectionConfig::extractRedstoneControl,
            DyeColor.STREAM_CODEC, TrupeRsStorageConnectionConfig::extractRedstoneChannel,
            ByteBufCodecs.BOOL, TrupeRsStorageConnectionConfig::isRoundRobin,
            ByteBufCodecs.BOOL, TrupeRsStorageConnectionConfig::isSelfFeed,
            ByteBufCodecs.INT, TrupeRsStorageConnectionConfig::priority,
            TrupeRsStorageConnectionConfig::new);

    /**
     * The supplier gives DEFAULT whenever the API needs a config of this type with no stored
     * value.
     */
    public static final ConnectionConfigType<TrupeRsStorageConnectionConfig> TYPE =
            new ConnectionConfigType<>(CODEC, STREAM_CODEC.cast(), () -> DEFAULT);

    /**
     * Turns insert and extract back on while keeping channels, redstone settings, round robin,
     * self feed and priority, so a reconnected cable regains its earlier setup.
     */
    @Override public ConnectionConfig reconnected() {
        return new TrupeRsStorageConnectionConfig(true, insertChannel, true, extractChannel,
                extractRedstoneControl, extractRedstoneChannel, isRoundRobin, isSelfFeed, priority);
    }

    /**
     * Switches off both directions but keeps every other setting, which reconnected() then
     * restores.
     */
    @Override public ConnectionConfig disconnected() {
        return new TrupeRsStorageConnectionConfig(false, insertChannel, false, extractChannel,
                extractRedstoneControl, extractRedstoneChannel, isRoundRobin, isSelfFeed, priority);
    }

    /**
     * Insertion never depends on redstone; the conduit argument is not read.
     */
    @Override public boolean canInsert(ConduitRedstoneSignalAware conduit) { return isInsert; }

    /**
     * Extraction needs the flag first, and a redstone-sensitive control then decides from the
     * signal on its own channel; any control that is not redstone-sensitive lets extraction run.
     */
    @Override public boolean canExtract(ConduitRedstoneSignalAware conduit) {
        if (!isExtract) return false;
        if (extractRedstoneControl.isRedstoneSensitive()) {
            return extractRedstoneControl.isActive(conduit.hasRedstoneSignal(extractRedstoneChannel));
        }
        return true;
    }

    /**
     * Lists the one colour the conduit has to watch, and nothing while the control ignores
     * redstone, so no signal is tracked for a config that would not use it.
     */
    @Override public List<DyeColor> getRedstoneSignalColors() {
        return extractRedstoneControl.isRedstoneSensitive()
                ? List.of(extractRedstoneChannel) : List.of();
    }

    @Override public ConnectionConfigType<?> type() { return TYPE; }

    /**
     * The with methods below each replace exactly one component and copy the remaining eight
     * unchanged.
     */
    public TrupeRsStorageConnectionConfig withIsInsert(boolean v) {
        return new TrupeRsStorageConnectionConfig(v, insertChannel, isExtract, extractChannel,
                extractRedstoneControl, extractRedstoneChannel, isRoundRobin, isSelfFeed, priority);
    }
    public TrupeRsStorageConnectionConfig withInsertChannel(DyeColor v) {
        return new TrupeRsStorageConnectionConfig(isInsert, v, isExtract, extractChannel,
                extractRedstoneControl, extractRedstoneChannel, isRoundRobin, isSelfFeed, priority);
    }
    public TrupeRsStorageConnectionConfig withIsExtract(boolean v) {
        return new TrupeRsStorageConnectionConfig(isInsert, insertChannel, v, extractChannel,
                extractRedstoneControl, extractRedstoneChannel, isRoundRobin, isSelfFeed, priority);
    }
    public TrupeRsStorageConnectionConfig withExtractChannel(DyeColor v) {
        return new TrupeRsStorageConnectionConfig(isInsert, insertChannel, isExtract, v,
                extractRedstoneControl, extractRedstoneChannel, isRoundRobin, isSelfFeed, priority);
    }
    public TrupeRsStorageConnectionConfig withExtractRedstoneControl(RedstoneControl v) {
        return new TrupeRsStorageConnectionConfig(isInsert, insertChannel, isExtract, extractChannel,
                v, extractRedstoneChannel, isRoundRobin, isSelfFeed, priority);
    }
    public TrupeRsStorageConnectionConfig withExtractRedstoneChannel(DyeColor v) {
        return new TrupeRsStorageConnectionConfig(isInsert, insertChannel, isExtract, extractChannel,
                extractRedstoneControl, v, isRoundRobin, isSelfFeed, priority);
    }
    public TrupeRsStorageConnectionConfig withIsRoundRobin(boolean v) {
        return new TrupeRsStorageConnectionConfig(isInsert, insertChannel, isExtract, extractChannel,
                extractRedstoneControl, extractRedstoneChannel, v, isSelfFeed, priority);
    }
    public TrupeRsStorageConnectionConfig withIsSelfFeed(boolean v) {
        return new TrupeRsStorageConnectionConfig(isInsert, insertChannel, isExtract, extractChannel,
                extractRedstoneControl, extractRedstoneChannel, isRoundRobin, v, priority);
    }
    /**
     * The only place that clamps priority to -9999..9999: a request of 12000 is stored as 9999 and
     * -20000 as -9999. Values that come in through the constructor, CODEC or STREAM_CODEC are kept
     * as given.
     */
    public TrupeRsStorageConnectionConfig withPriority(int v) {
        return new TrupeRsStorageConnectionConfig(isInsert, insertChannel, isExtract, extractChannel,
                extractRedstoneControl, extractRedstoneChannel, isRoundRobin, isSelfFeed,
                Math.min(9999, Math.max(-9999, v)));
    }
}
