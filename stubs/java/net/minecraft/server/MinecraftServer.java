package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

/** Stand-in for the host's integrated server: one world, its players, and a task queue run each tick. */
public class MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final List<class_3222> players = new ArrayList<>();
    public final class_3218 world = new class_3218(this);

    /** Queues work for the server thread; safe to call from any thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** A player joins; a returning player (by name) keeps what it had, as the host's saved player data does. */
    public class_3222 join(String name, boolean creative) {
        class_3222 player = players.stream().filter(p -> p.method_5477().getString().equals(name)).findFirst().orElseGet(() -> {
            class_3222 joining = new class_3222(this, name, creative);
            players.add(joining);
            return joining;
        });
        ServerPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(new class_3244(player), null, this));
        return player;
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        world.tick();
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(this));
        for (class_3222 player : players) {
            player.tickScreenHandler();
        }
    }
}
