/*
 * Registers the storage conduit type, its connection config type and its node data type under the
 * trupemod namespace, and attaches those registers plus the autocrafter menu type to the mod event
 * bus. The conduit type exposes the RS node container provider and AE2 grid node host
 * capabilities, ticks every NETWORK_TICK_RATE ticks, and orders insert paths by the priority
 * configured on each path end. Screen listeners are added only on the physical client.
 */
package br.com.torsania.trupemod.integration.enderio.rsconduit;

import appeng.api.AECapabilities;

import br.com.torsania.trupemod.client.enderio.rsconduit.TrupeRsStorageClientBootstrap;
import br.com.torsania.trupemod.integration.enderio.rsconduit.autocrafter.TrupeConduitAutocrafterMenuType;

import com.enderio.enderio.api.EnderIORegistries;
import com.enderio.enderio.api.conduits.ConduitType;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfigType;
import com.enderio.enderio.api.conduits.connection.path.PriorityConnectionPathComparator;
import com.enderio.enderio.api.conduits.network.node.NodeDataType;
import com.refinedmods.refinedstorage.neoforge.RefinedStorageNeoForgeApiImpl;

import java.util.function.Supplier;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TrupeRsStorageConduitBootstrap {
	public static final DeferredRegister<ConduitType<?, ?>> CONDUIT_TYPES = DeferredRegister
			.create(EnderIORegistries.CONDUIT_TYPE, "trupemod");

	public static final DeferredRegister<ConnectionConfigType<?>> CONNECTION_CONFIG_TYPES = DeferredRegister
			.create(EnderIORegistries.CONDUIT_CONNECTION_CONFIG_TYPE, "trupemod");

	public static final DeferredRegister<NodeDataType<?>> NODE_DATA_TYPES = DeferredRegister
			.create(EnderIORegistries.CONDUIT_NODE_DATA_TYPE, "trupemod");

	/**
	 * The supplier resolves only after the registry event has fired, so get() must not be called
	 * during class loading or before init has attached the register.
	 */
	public static final Supplier<ConduitType<TrupeRsStorageConduit, TrupeRsStorageConnectionConfig>> RS_STORAGE_CONDUIT = CONDUIT_TYPES
			.register(
					TrupeRsStorageIds.CONDUIT_NAME,
					() -> ConduitType
							.builder(
									TrupeRsStorageConduit.CODEC,
									TrupeRsStorageConnectionConfig.TYPE)
							.exposeCapability(
									RefinedStorageNeoForgeApiImpl.INSTANCE.getNetworkNodeContainerProviderCapability())
							.exposeCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST)
							.doesRequireNetworkCaches()
							.ticker(TrupeRsStorageConduitTicker.INSTANCE, TrupeRsStorageConduit.NETWORK_TICK_RATE)
							.connectionComparerFromReference(
									new PriorityConnectionPathComparator(
											conn -> conn.node().getConnectionConfig(
													conn.connectionSide(),
													TrupeRsStorageConnectionConfig.TYPE).priority()))
							.build());

	static {
		// Both types are existing static constants; registering them binds those instances to
		// registry names.
		CONNECTION_CONFIG_TYPES.register(TrupeRsStorageIds.CONNECTION_CONFIG_NAME, () -> TrupeRsStorageConnectionConfig.TYPE);
		NODE_DATA_TYPES.register(TrupeRsStorageIds.NODE_DATA_NAME, () -> TrupeRsStorageNodeData.TYPE);
	}

	private TrupeRsStorageConduitBootstrap() {
	}

	public static void init(IEventBus modEventBus) {
		CONDUIT_TYPES.register(modEventBus);
		CONNECTION_CONFIG_TYPES.register(modEventBus);
		NODE_DATA_TYPES.register(modEventBus);
		TrupeConduitAutocrafterMenuType.init(modEventBus);

		// Client screen classes are referenced only behind this check, so a dedicated server never
		// needs them.
		if (FMLEnvironment.getDist() == Dist.CLIENT) {
			modEventBus.addListener(TrupeRsStorageClientBootstrap::registerConduitScreen);
			modEventBus.addListener(TrupeRsStorageClientBootstrap::registerMenuScreens);
		}
	}
}
