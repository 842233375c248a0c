package com.pelrerex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrerex.api.VoxelGenApiClient;
import com.pelrerex.client.PlacementPreviewManager;
import com.pelrerex.config.VoxelGenConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_2246;
import net.minecraft.class_339;
import net.minecraft.class_364;

import standin.Game;
import standin.GenService;

/**
 * The one game of the test run, started as the start command does: the generation service
 * stand-in first, the game's voxelgen.json pointed at it, then the game in its own directory.
 */
final class TestGame {
    static final GenService SERVICE;
    static final Game GAME;

    static {
        try {
            Path dir = Files.createTempDirectory("pelrerex-game");
            SERVICE = GenService.start(0);
            SERVICE.pointConfig(dir.resolve("config"));
            GAME = Game.start(dir, "Player");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Back to the starting state: no screen, empty hands and inventory, not linked, no preview. */
    static void reset() {
        GAME.client.method_1507(null);
        GAME.player.closeHandledScreen();
        GAME.player.method_31548().method_5448();
        GAME.player.method_31548().selectedSlot = 0;
        GAME.player.creative = true;
        VoxelGenConfig.getInstance().clearAuth();
        VoxelGenConfig.getInstance().setApiBaseUrl(SERVICE.baseUrl());
        PlacementPreviewManager.getInstance().deactivate();
        PlacementPreviewManager.getInstance().setPlacementBlock(class_2246.field_10566);
        GAME.client.method_22683().heldKeys.clear();
        GAME.client.field_1765 = null;
        GAME.player.yaw = 0;
        VoxelGridLoader.clearCache();
        GAME.tickUntil(() -> false, 50);
        GAME.seen();
    }

    static void waitFor(BooleanSupplier condition) {
        assertTrue(GAME.tickUntil(condition, 20_000), "timed out waiting");
    }

    /** Whether the next frame draws this text. */
    static boolean shows(String text) {
        return GAME.frame().texts.stream().anyMatch(t -> t.text().equals(text));
    }

    /** The chat lines the player received after the first skip of them. */
    static List<String> chatAfter(int skip) {
        return GAME.player.messages.stream().skip(skip).map(Object::toString).toList();
    }

    static class_339 widget(String message) {
        for (class_364 child : GAME.client.field_1755.method_25396()) {
            if (child instanceof class_339 widget && widget.method_25369() != null && widget.method_25369().getString().equals(message)) {
                return widget;
            }
        }
        throw new AssertionError("No widget '" + message + "' on " + GAME.client.field_1755.method_25440().getString());
    }

    /** Links an account the way a user does: a device code, the verify page in a browser, then polling. */
    static String link(String email) throws Exception {
        VoxelGenApiClient api = new VoxelGenApiClient();
        VoxelGenApiClient.DeviceCodeResult code = api.requestDeviceCode();
        visit(code.verifyUrl() + "&email=" + email);
        VoxelGenApiClient.DeviceCodeStatus status = api.pollDeviceCode(code.code(), code.deviceSecret());
        VoxelGenConfig.getInstance().setAuth(status.token(), status.email());
        return status.token();
    }

    static void visit(String url) throws Exception {
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding());
    }
}
