package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_286;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_7923;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for the game: Minecraft with Fabric Loader and Fabric API, both sides in one process.
 * It creates the mods' entrypoints from fabric.mod.json, starts an integrated server with one
 * world and one creative player, and runs that player's chat commands from standard input; after
 * each line it runs a second of ticks, prints the chat lines the player received and the title of
 * a screen that opened, and draws a frame into the game directory's screen.png.
 */
public final class Game {
    private static final class_9779 TICK_COUNTER = new class_9779() {};

    private record WorldContext(class_4184 camera, class_4587 matrixStack) implements WorldRenderContext {
    }

    public final MinecraftServer server = new MinecraftServer();
    public final class_310 client = class_310.method_1551();
    public final class_3222 player;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Path gameDir;
    private int mouseX;
    private int mouseY;
    private int shownMessages;
    private class_437 shownScreen;

    private Game(Path gameDir, String playerName) {
        this.gameDir = gameDir;
        FabricLoader.getInstance().setGameDir(gameDir);
        class_7923.bootstrap();
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        client.field_1687 = new class_1937(true, server, server.world);
        player = server.join(playerName, true);
        client.field_1724 = player;
        CommandRegistrationCallback.EVENT.listeners().forEach(l -> l.register(dispatcher, null, null));
    }

    public static Game start(Path gameDir, String playerName) {
        return new Game(gameDir, playerName);
    }

    /** Runs a chat command ("/..." ) as the player; a command that does not parse answers with its error. */
    public void command(String line) {
        class_2168 source = new class_2168(server, player);
        try {
            dispatcher.execute(line.substring(1), source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    public void tick() {
        server.tick();
        client.tick();
    }

    /** Ticks, in real time so that background work can answer, until the condition holds or the time runs out. */
    public boolean tickUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            tick();
            sleep(10);
        }
        return true;
    }

    /** Draws one frame: the world render callbacks, then the open screen, or the HUD when none is open. */
    public class_332 frame() {
        class_1041 window = client.method_22683();
        Graphics2D sky = window.image.createGraphics();
        sky.setColor(new Color(0x78A7FF));
        sky.fillRect(0, 0, window.image.getWidth(), window.image.getHeight());
        class_286.drawn.clear();
        class_332 context = new class_332(window);
        WorldContext world = new WorldContext(new class_4184(new class_243(player.x, player.y + 1.62, player.z)), new class_4587());
        WorldRenderEvents.AFTER_TRANSLUCENT.listeners().forEach(l -> l.afterTranslucent(world));
        if (client.field_1755 == null) {
            HudRenderCallback.EVENT.listeners().forEach(l -> l.onHudRender(context, TICK_COUNTER));
        } else {
            client.field_1755.method_25394(context, mouseX, mouseY, 0);
        }
        return context;
    }

    /** A left click at a point of the GUI, given to the open screen. */
    public void click(double x, double y) {
        mouseX = (int) x;
        mouseY = (int) y;
        if (client.field_1755 != null) {
            client.field_1755.method_25402(x, y, 0);
        }
    }

    public void click(class_339 widget) {
        click(widget.method_46426() + 1, widget.method_46427() + 1);
    }

    public void scroll(double amount) {
        client.field_1755.method_25401(mouseX, mouseY, 0, amount);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            client.field_1755.method_25400(c, 0);
        }
    }

    /** A key press goes to the open screen, or else to the key bindings. */
    public void press(int keyCode) {
        if (client.field_1755 != null) {
            client.field_1755.method_25404(keyCode, 0, 0);
        } else {
            class_304.onKeyPressed(keyCode);
        }
    }

    public void hold(int keyCode, boolean down) {
        if (down) {
            client.method_22683().heldKeys.add(keyCode);
        } else {
            client.method_22683().heldKeys.remove(keyCode);
        }
    }

    /** The player's right click on a block face: the block's use first, then the held item's use on the block. */
    public class_1269 use(class_2338 pos, class_2350 side) {
        class_1937 world = player.method_51469();
        class_3965 hit = new class_3965(pos, side);
        class_2680 state = world.method_8320(pos);
        class_1269 result = state.onUse(world, player, hit);
        class_1799 stack = player.method_6047();
        if (result == class_1269.field_5811 && !stack.method_7960()) {
            result = stack.method_7909().method_7884(new class_1838(world, player, stack, hit));
        }
        return result;
    }

    /** Runs one line of input, then a second of ticks; answers with what the player saw meanwhile. */
    public List<String> line(String input) throws IOException {
        if (input.startsWith("/")) {
            command(input);
        }
        for (int i = 0; i < 20; i++) {
            tick();
            sleep(50);
        }
        List<String> seen = seen();
        frame();
        Files.createDirectories(gameDir);
        ImageIO.write(client.method_22683().image, "png", gameDir.resolve("screen.png").toFile());
        return seen;
    }

    /** The chat lines the player received, and the title of a screen that opened, since the last call. */
    public List<String> seen() {
        List<String> seen = new ArrayList<>();
        for (; shownMessages < player.messages.size(); shownMessages++) {
            seen.add(player.messages.get(shownMessages).getString());
        }
        if (client.field_1755 != null && client.field_1755 != shownScreen) {
            seen.add("[screen] " + client.field_1755.method_25440().getString());
        }
        shownScreen = client.field_1755;
        return seen;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Game game = start(Path.of("run"), args.length > 0 ? args[0] : "Player");
        System.out.println("Type a command such as /voxelgen status; an empty line runs another second; end of input quits.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            game.line(line.trim()).forEach(System.out::println);
        }
    }
}
