package br.com.torsania.trupemod.toollevel;

import br.com.torsania.trupemod.TrupeNotify;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Tool XP on block break, in the stack's custom data "trupe_tool": {xp, level, nodes}. Tools are damageable items. */
public class ToolLevelHandler {
    /** Default tool XP per broken block. */
    public static final long XP_PER_BLOCK = 1;
    /** Default tool curve: level L to L+1 takes XP_PER_LEVEL * L tool XP. */
    public static final long XP_PER_LEVEL = 20;
    /** Default tool level cap. */
    public static final long MAX_LEVEL = 50;
    private static final String TAG = "trupe_tool";

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack tool = player.getMainHandItem();
        if (!isTool(tool)) {
            return;
        }
        CompoundTag data = toolData(tool);
        int level = level(data);
        long xp = data.getLongOr("xp", 0) + ToolLevelConfigService.value("xpPerBlock", XP_PER_BLOCK);
        int maxLevel = (int) ToolLevelConfigService.value("maxLevel", MAX_LEVEL);
        int oldLevel = level;
        while (level < maxLevel && xp >= xpForNextLevel(level)) {
            xp -= xpForNextLevel(level);
            level++;
        }
        data.putLong("xp", level >= maxLevel ? Math.min(xp, xpForNextLevel(level)) : xp);
        data.putInt("level", level);
        setToolData(tool, data);
        if (level > oldLevel) {
            TrupeNotify.actionBar(player, tool.getHoverName().getString() + " subiu para o nível " + level + "!");
        }
    }

    public static boolean isTool(ItemStack stack) {
        return !stack.isEmpty() && stack.isDamageableItem();
    }

    public static long xpForNextLevel(int level) {
        return ToolLevelConfigService.value("xpPerLevel", XP_PER_LEVEL) * Math.max(1, level);
    }

    /** A copy of the stack's tool data (empty when it never gained XP). */
    public static CompoundTag toolData(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompoundOrEmpty(TAG);
    }

    public static void setToolData(ItemStack stack, CompoundTag data) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(TAG, data));
    }

    public static int level(CompoundTag data) {
        return Math.max(1, data.getIntOr("level", 1));
    }
}
