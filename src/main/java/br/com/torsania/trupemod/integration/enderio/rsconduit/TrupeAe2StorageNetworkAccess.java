/*
 * Null-tolerant static wrappers around an AE2 ME storage. They insert an item stack, extract an
 * amount of a key, or list the available stacks, and return zero or an empty KeyCounter instead of
 * calling the storage when a required argument is missing.
 */
package br.com.torsania.trupemod.integration.enderio.rsconduit;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class TrupeAe2StorageNetworkAccess {
	private TrupeAe2StorageNetworkAccess() {
	}

	public static long insert(@Nullable MEStorage storage, @Nullable IActionSource source, ItemStack stack,
			Actionable mode) {
		if (storage == null || source == null || stack.isEmpty()) {
			return 0;
		}

		AEItemKey key = AEItemKey.of(stack);
		// A null key is handled like an empty stack: nothing is inserted and zero is returned.
		if (key == null) {
			return 0;
		}

		// The whole stack count is offered and the stack itself is left unchanged; the result is
		// the amount the storage took, or would take when mode simulates.
		return storage.insert(key, stack.getCount(), mode, source);
	}

	public static long extract(@Nullable MEStorage storage, @Nullable IActionSource source, AEItemKey key, long amount,
			Actionable mode) {
		if (storage == null || source == null || key == null || amount <= 0) {
			return 0;
		}

		return storage.extract(key, amount, mode, source);
	}

	public static KeyCounter getAvailableStacks(@Nullable MEStorage storage) {
		if (storage == null) {
			return new KeyCounter();
		}

		return storage.getAvailableStacks();
	}
}
