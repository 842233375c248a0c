package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

/** Stand-in for the host's command source: a player's feedback and errors go to that player's chat. */
public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public void method_9213(class_2561 message) {
        if (player != null) {
            player.method_7353(class_2561.method_43470("").method_10852(message).method_27692(class_124.field_1061), false);
        }
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (player != null) {
            // broadcastToOps is ignored; the host can also relay the feedback to operators and the
            // server log.
            player.method_7353(feedback.get(), false);
        }
    }

    public MinecraftServer method_9211() {
        return server;
    }
}
