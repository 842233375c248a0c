package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for the host's world: block states by position, block entities, and time. The client's
 * world is a view of the same blocks, as the host keeps them in step over the network.
 */
public class class_1937 {
    private final boolean isClient;
    private final MinecraftServer server;
    private final Map<class_2338, class_2680> blocks;
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private long time;

    public class_1937(boolean isClient, MinecraftServer server, class_1937 shared) {
        this.isClient = isClient;
        this.server = server;
        this.blocks = shared != null ? shared.blocks : new HashMap<>();
    }

    public boolean method_8608() {
        return isClient;
    }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    /** Sets the state; a block with an entity gets a new one, made by the block, in this world. */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        blocks.put(pos, state);
        blockEntities.remove(pos);
        if (state.method_26204() instanceof class_2343 provider) {
            class_2586 blockEntity = provider.method_10123(pos, state);
            if (blockEntity != null) {
                blockEntity.field_11863 = this;
                blockEntities.put(pos, blockEntity);
            }
        }
        return true;
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public List<? extends class_1657> method_18456() {
        return server.players;
    }

    public long method_8510() {
        return time;
    }

    /** One world tick: time moves on and every block entity with a ticker is ticked. */
    public void tick() {
        time++;
        for (class_2586 blockEntity : List.copyOf(blockEntities.values())) {
            tick(blockEntity);
        }
    }

    private <T extends class_2586> void tick(T blockEntity) {
        class_2680 state = blockEntity.method_11010();
        @SuppressWarnings("unchecked")
        class_2591<T> type = (class_2591<T>) blockEntity.method_11017();
        class_5558<T> ticker = ((class_2343) state.method_26204()).method_31645(this, state, type);
        if (ticker != null) {
            ticker.tick(this, blockEntity.method_11016(), state, blockEntity);
        }
    }
}
