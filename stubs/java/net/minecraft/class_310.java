package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/** Stand-in for the host's client: its player, world, screen, text renderer, keyboard, window and task queue. */
public class class_310 {
    private static class_310 instance;

    public class_1657 field_1724;
    public class_1937 field_1687;
    public class_437 field_1755;
    public class_239 field_1765;
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309();
    private final class_1041 window = new class_1041(427, 240);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static synchronized class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    public void method_1507(class_437 screen) {
        // The host also calls removed() on the outgoing screen and opens the title screen for null
        // with no world; this stub does neither.
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, window.scaledWidth, window.scaledHeight);
        }
    }

    /** Queues work for the client thread; safe to call from any thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public class_1041 method_22683() {
        return window;
    }

    public void tick() {
        if (field_1687 != null) {
            field_1687.tick();
        }
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(this));
        if (field_1755 != null) {
            field_1755.method_25393();
        }
    }
}
