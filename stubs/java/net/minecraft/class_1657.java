package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

/**
 * Stand-in for the host's player. The stand-in runs server and client in one process, so one
 * player object serves as both the server's player and the client's.
 */
public abstract class class_1657 {
    private final String name;
    private final UUID uuid;
    public boolean creative;
    public float yaw;
    public double x = 0.5;
    public double y = 64;
    public double z = 0.5;
    private final class_1661 inventory = new class_1661();
    /** Every chat and action bar message the player received, in order. */
    public final List<class_2561> messages = new ArrayList<>();
    public final class_1703 field_7498 = new class_1703(null, 0) {
        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            return class_1799.field_8037;
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return true;
        }
    };
    public class_1703 field_7512 = field_7498;
    private int syncId;

    protected class_1657(String name, boolean creative) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.creative = creative;
    }

    public boolean method_7337() {
        return creative;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public void method_7353(class_2561 message, boolean actionBar) {
        messages.add(message);
    }

    public class_2350 method_5735() {
        return class_2350.fromYaw(yaw);
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_1799 method_6047() {
        return inventory.main.get(inventory.selectedSlot);
    }

    public class_1799 method_6079() {
        return inventory.offHand.get(0);
    }

    public float method_36454() {
        return yaw;
    }

    /**
     * Opens a handled screen: the factory makes the server's handler, and the client gets its own
     * handler and screen for the handler's type, as the host's open-screen packet does.
     */
    public OptionalInt method_17355(class_3908 factory) {
        if (field_7512 != field_7498) {
            closeHandledScreen();
        }
        syncId = syncId % 100 + 1;
        class_1703 handler = factory.createMenu(syncId, inventory, this);
        if (handler == null) {
            return OptionalInt.empty();
        }
        field_7512 = handler;
        handler.remote = class_3929.open(handler.type, class_310.method_1551(), syncId, factory.method_5476());
        return OptionalInt.of(syncId);
    }

    public void closeHandledScreen() {
        field_7512.onClosed(this);
        field_7512 = field_7498;
    }

    /** The host's per-tick check and sync of the open screen handler. */
    public void tickScreenHandler() {
        if (!field_7512.method_7597(this)) {
            closeHandledScreen();
            class_310.method_1551().execute(() -> class_310.method_1551().method_1507(null));
        }
        field_7512.method_7623();
    }
}
