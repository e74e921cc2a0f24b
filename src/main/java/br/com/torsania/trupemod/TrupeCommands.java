package br.com.torsania.trupemod;

import br.com.torsania.trupemod.shop.StoreProductOptions;
import br.com.torsania.trupemod.shop.StoreProductService;
import br.com.torsania.trupemod.shop.StoreProductType;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/** Staff command /loja adicionar: turns the held item into a store product on the site. */
public final class TrupeCommands {

    /** Price and stock are checked by StoreProductService; the category is optional. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("loja")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("adicionar")
                        .then(Commands.argument("preco", DoubleArgumentType.doubleArg())
                                .then(Commands.argument("estoque", IntegerArgumentType.integer())
                                        .then(Commands.argument("tipo", StringArgumentType.word())
                                                .suggests(StoreProductOptions.TYPE_SUGGESTIONS)
                                                .executes(ctx -> addProduct(ctx, null))
                                                .then(Commands.argument("categoria", StringArgumentType.word())
                                                        .suggests(StoreProductOptions.CATEGORY_SUGGESTIONS)
                                                        .executes(ctx -> addProduct(ctx,
                                                                StringArgumentType.getString(ctx, "categoria")))))))));
    }

    private static int addProduct(CommandContext<CommandSourceStack> ctx, String category) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String typeId = StringArgumentType.getString(ctx, "tipo");
        StoreProductType type = Arrays.stream(StoreProductType.values())
                .filter(t -> t.id().equalsIgnoreCase(typeId)).findFirst().orElse(null);
        if (type == null) {
            TrupeNotify.actionBar(player, "Tipo invalido. Use: " + Arrays.stream(StoreProductType.values())
                    .map(StoreProductType::id).collect(Collectors.joining(", ")) + ".");
            return 0;
        }
        StoreProductService.addProductFromHand(player, DoubleArgumentType.getDouble(ctx, "preco"),
                IntegerArgumentType.getInteger(ctx, "estoque"), type, category);
        return 1;
    }
}
