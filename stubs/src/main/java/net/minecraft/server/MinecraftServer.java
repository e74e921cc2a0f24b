// Stand-in for the host (Minecraft): the server: one level, players, commands and a task queue run by the tick loop.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import host.HostLog;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements Executor {
    private final boolean dedicated;
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList;
    private Thread serverThread = Thread.currentThread();
    private Commands commands;
    private int tickCount;

    /** Host: a server (the game folder is not used here); the constructing thread is the server thread. */
    public MinecraftServer(Path serverDirectory, boolean dedicated) {
        this.dedicated = dedicated;
        this.playerList = new PlayerList(this);
    }

    /** Host: builds the commands (RegisterCommandsEvent), then posts ServerStartingEvent and ServerStartedEvent. */
    public void startServer() {
        serverThread = Thread.currentThread();
        commands = new Commands(dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Host: posts ServerStoppingEvent, disconnects everyone, then ServerStoppedEvent. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    /** Host: one tick: queued tasks, ServerTickEvent.Pre, every level, ServerTickEvent.Post. */
    public void tickOnce() {
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(() -> true, this));
        tickCount++;
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, this));
    }

    /** Host: runs every queued task (a failing task is reported and skipped). */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("Error executing task on Server: " + e);
                e.printStackTrace();
            }
        }
    }

    /** Runs at once on the server thread; from another thread it is queued for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public CompletableFuture<Void> submit(Runnable task) { return CompletableFuture.runAsync(task, tasks::add); }

    public int getTickCount() { return tickCount; }
    public PlayerList getPlayerList() { return playerList; }

    public ServerLevel overworld() { return overworld; }

    /** Only the overworld exists here. */
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public Commands getCommands() { return commands; }

    /** The console: operator level 4, output printed. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4, "Server", false);
    }

    public void sendSystemMessage(Component message) { HostLog.print("console", "Server", message); }
    public int getProfilePermissions(GameProfile profile) { return playerList.getOpLevel(profile.id()); }

    public boolean isDedicatedServer() { return dedicated; }
}
