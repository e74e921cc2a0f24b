/*
 * Builds the shop's rows from a ShopCatalog snapshot plus the player's main-hand stack. The rows
 * cover coins, a sell row when the held item has a positive cached price, store products and
 * marketplace listings, and each button sends its own payload to the server. The server's answer
 * arrives through updateCatalog, which replaces the data and rebuilds. tick compares the held
 * stack with the key that rows recorded in heldShown, so switching items or selling part of a
 * stack rebuilds the list without a server round trip.
 */
package br.com.torsania.trupemod.client.screen;

import static br.com.torsania.trupemod.client.economy.EconomyClientCache.format;

import br.com.torsania.trupemod.client.economy.EconomyClientCache;
import br.com.torsania.trupemod.marketplace.ItemStackSerialization;
import br.com.torsania.trupemod.network.TrupePayloads;
import br.com.torsania.trupemod.shop.ShopCatalog;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The shop app: coins, selling the held stack, store products and other players' marketplace listings. */
public class TrupeShopScreen extends TrupeAppScreen {
    private ShopCatalog.Data data;
    /** The held stack the sell row was built for ("id count"). */
    private String heldShown = "";

    public TrupeShopScreen(ShopCatalog.Data data, String status) {
        super("Loja", status);
        this.data = data;
    }

    public void updateCatalog(ShopCatalog.Data data, String status) {
        this.data = data;
        showStatus(status, true);
        rebuildWidgets();
    }

    /** A sale or a hand change rebuilds the sell row. */
    @Override
    public void tick() {
        ItemStack held = minecraft.player == null ? ItemStack.EMPTY : minecraft.player.getMainHandItem();
        // The key is base item id plus count, so a count change alone (64 down to 32) also
        // triggers a rebuild.
        if (!heldShown.equals(ItemStackSerialization.baseItemId(held) + " " + held.getCount())) {
            rebuildWidgets();
        }
    }

    @Override
    protected void rows(List<Row> out) {
        out.add(text("Moedas: " + format(data.coins()), GOLD));
        ItemStack held = minecraft.player == null ? ItemStack.EMPTY : minecraft.player.getMainHandItem();
        String heldId = ItemStackSerialization.baseItemId(held);
        int count = held.getCount();
        // Recorded on every rebuild so tick has the current key to compare against.
        heldShown = heldId + " " + count;
        // Per-item price from the cached economy sync, and the shown total is price times count,
        // e.g. 0.5 each with 10 held shows 5 moedas.
        double price = EconomyClientCache.sellPrice(heldId);
        if (!held.isEmpty() && price > 0) {
            out.add(row("Na mão: " + count + "x " + held.getHoverName().getString(),
                    act("Vender", () -> send(new TrupePayloads.EconomySellPayload(heldId, count)))));
            out.add(text("  Venda: " + format(price * count) + " moedas", GREY));
        }
        out.add(text("Produtos", GOLD));
        if (data.products().isEmpty()) {
            out.add(text("Nenhum produto à venda.", GREY));
        }
        for (ShopCatalog.Product p : data.products()) {
            // Stock 0 shows the product grey with no buy button. A negative stock adds no stock
            // note and a positive one shows "estoque n". Each buy asks for one unit.
            out.add(p.stock() == 0 ? text(p.title(), GREY)
                    : row(p.title(), act("Comprar", () -> send(new TrupePayloads.ShopBuyPayload(p.id(), 1)))));
            out.add(text("  " + format(p.price()) + " moedas"
                    + (p.stock() < 0 ? "" : p.stock() == 0 ? " · esgotado" : " · estoque " + p.stock()), GREY));
        }
        out.add(text("Mercado", GOLD));
        if (data.listings().isEmpty()) {
            out.add(text("Nenhum anúncio no mercado.", GREY));
        }
        for (ShopCatalog.Listing l : data.listings()) {
            // The player's own listings are shown but cannot be bought.
            out.add(l.mine() ? text(l.title() + " (seu)", GREY)
                    : row(l.title(), act("Comprar", () -> send(new TrupePayloads.MarketplaceBuyPayload(l.id())))));
            out.add(text("  " + format(l.price()) + " " + l.paymentMethod() + " · " + l.sellerName(), GREY));
        }
    }
}
