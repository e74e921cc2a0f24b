/*
 * Sells items for coins using per-item prices loaded from the game database at start. Each client
 * gets its balance and the full price table in an EconomySync payload. A sell request must have a
 * known positive price, a positive quantity and enough matching items across the whole inventory.
 * When it passes, coins are credited in the database, the items are removed and the client is
 * resynced. count and take are static helpers that walk every inventory slot with an item
 * predicate.
 */
package br.com.torsania.trupemod.economy;

import static br.com.torsania.trupemod.api.SiteJson.obj;

import br.com.torsania.trupemod.TrupeMod;
import br.com.torsania.trupemod.marketplace.ItemStackSerialization;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.storage.GameSqliteStore;
import br.com.torsania.trupemod.storage.TrupeServerPaths;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Coins and item selling, backed by the game database (the sync bridge pushes coin changes to the site). */
public final class EconomyService {
    private final MinecraftServer server;
    /** Item id to coins per item, read at start (the snapshot only changes them at start). */
    private Map<String, Double> sellPrices = Map.of();

    public EconomyService(MinecraftServer server) {
        this.server = server;
    }

    public void start() {
        try {
            sellPrices = Map.copyOf(GameSqliteStore.loadSellPrices(db()));
        } catch (SQLException error) {
            TrupeMod.LOGGER.error("Economia: falha ao ler precos de venda.", error);
        }
        // Sends coins and prices to the players already online when the service starts.
        server.getPlayerList().getPlayers().forEach(this::syncPlayer);
    }

    public void stop() {
        sellPrices = Map.of();
    }

    public void syncPlayer(ServerPlayer player) {
        // A missing row and a read error are both sent as 0 coins.
        double coins = 0;
        try {
            GameSqliteStore.PlayerRow row = GameSqliteStore.loadPlayer(db(), player.getUUID());
            coins = row != null ? row.coins() : 0;
        } catch (SQLException error) {
            TrupeMod.LOGGER.error("Economia: falha ao ler moedas de {}.", player.getGameProfile().name(), error);
        }
        JsonObject prices = new JsonObject();
        // Every price goes into each sync, so the client holds the same table the server checks
        // sales against.
        sellPrices.forEach(prices::addProperty);
        String json = obj("coins", coins, "sellPrices", prices).toString();
        PacketDistributor.sendToPlayer(player, new TrupePayloads.EconomySyncPayload(json));
    }

    /** Serverbound EconomySell: sells that many of the item from the inventory. */
    public static void handleSell(ServerPlayer player, TrupePayloads.EconomySellPayload payload) {
        EconomyService service = TrupeMod.getEconomyService();
        // A sell request with no service running is answered with a message and changes nothing.
        if (service == null) {
            tell(player, "Economia indisponivel no momento. Tente novamente.");
            return;
        }
        service.sell(player, payload.minecraftItem(), payload.quantity());
    }

    private void sell(ServerPlayer player, String itemId, int quantity) {
        Double price = sellPrices.get(itemId);
        if (price == null || price <= 0) {
            tell(player, "Este item nao pode ser vendido.");
            return;
        }
        if (quantity < 1) {
            tell(player, "Quantidade invalida.");
            return;
        }
        // Items match by base item id only, so stacks that differ in other data are counted and
        // taken together.
        Predicate<ItemStack> match = stack -> !stack.isEmpty() && ItemStackSerialization.baseItemId(stack).equals(itemId);
        int held = count(player.getInventory(), match);
        // Compared with the total over all slots, e.g. 10 in one slot plus 6 in another allows
        // selling up to 16.
        if (held < quantity) {
            tell(player, "Voce tem apenas " + held + " deste item; nao da para vender " + quantity + ".");
            return;
        }
        // For example, price 0.25 times quantity 8 earns 2 coins.
        double earned = price * quantity;
        double balance;
        try {
            // Coins first: if the database fails, the items stay with the player.
            balance = GameSqliteStore.addCoins(db(), player.getUUID(), player.getGameProfile().name(), earned);
        } catch (SQLException | IOException error) {
            TrupeMod.LOGGER.error("Economia: falha ao creditar venda de {}.", player.getGameProfile().name(), error);
            tell(player, "Falha ao registrar a venda. Nada foi removido.");
            return;
        }
        // count has just found at least quantity matching items, so take removes all of them.
        take(player.getInventory(), match, quantity);
        tell(player, "Vendido: " + quantity + "x " + itemId + " por " + plain(earned) + " moedas. Saldo: "
                + plain(balance) + " moedas.");
        // Sends the balance now stored in the database back to the client.
        syncPlayer(player);
    }

    public static int count(Inventory inventory, Predicate<ItemStack> match) {
        int count = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            count += match.test(stack) ? stack.getCount() : 0;
        }
        return count;
    }

    /** Takes up to amount matching items. */
    public static void take(Inventory inventory, Predicate<ItemStack> match, int amount) {
        // Walks slots in order and empties earlier stacks first, e.g. taking 10 from stacks of 6
        // and 8 leaves 0 and 4. If too few match, it stops at the last slot having taken what it
        // found.
        for (int slot = 0; slot < inventory.getContainerSize() && amount > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (match.test(stack)) {
                int taken = Math.min(amount, stack.getCount());
                stack.shrink(taken);
                amount -= taken;
            }
        }
        inventory.setChanged();
    }

    private static void tell(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal("[Trupe] " + message));
    }

    private static String plain(double value) {
        // Strips trailing zeros and avoids exponent notation, e.g. 2.50 prints as 2.5 and 3.0 as
        // 3.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static Path db() {
        return TrupeServerPaths.gameDatabasePath();
    }
}
