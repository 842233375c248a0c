/*
 * These tests drive the shared game through /voxelgen chat commands and the link screen, while the
 * local generation service answers over HTTP. Some tests call VoxelGenApiClient directly to check
 * error messages and file handling. The @BeforeEach reset clears authentication, points the base
 * URL back at the service and empties the cached grid, so no test inherits another's account or
 * model. Chat checks first record how many messages the player already has, then look only at
 * lines that arrive after that count.
 */
package com.pelrerex;

import static com.pelrerex.TestGame.GAME;
import static com.pelrerex.TestGame.SERVICE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrerex.api.VoxelGenApiClient;
import com.pelrerex.client.DeviceAuthScreen;
import com.pelrerex.config.VoxelGenConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Linking, credits and /voxelgen generation against the generation service stand-in. */
class ServiceTest {
    @BeforeEach
    void reset() {
        TestGame.reset();
    }

    /**
     * This is true when any chat line received after the first skip lines equals line exactly,
     * because List.contains compares whole strings.
     */
    private static boolean said(int skip, String line) {
        return TestGame.chatAfter(skip).contains(line);
    }

    @Test
    void linkScreenShowsTheCodeAndLinksOnceTheVerifyPageIsVisited() throws Exception {
        GAME.command("/voxelgen link");
        // waitFor ticks the game up to 20,000 times until the open screen is the link screen and
        // it draws the waiting text, and fails with "timed out waiting" otherwise.
        TestGame.waitFor(() -> GAME.client.field_1755 instanceof DeviceAuthScreen && TestGame.shows("Waiting for verification..."));

        class_332 frame = GAME.frame();
        // The verify URL is found among the drawn texts by its prefix. The code is everything
        // after its first '='. For example, ".../verify?code=ABC123" gives "ABC123", which the
        // screen must also draw split after three characters as "ABC 123".
        String verifyUrl = frame.texts.stream().map(class_332.Text::text)
                .filter(t -> t.startsWith(SERVICE.baseUrl() + "/verify?code=")).findFirst().orElseThrow();
        String code = verifyUrl.substring(verifyUrl.indexOf('=') + 1);
        assertTrue(TestGame.shows(code.substring(0, 3) + " " + code.substring(3)));
        GAME.click(TestGame.widget("Copy Code"));
        // Copy Code must put the code on the client clipboard without the display space.
        assertEquals(code, GAME.client.field_1774.clipboard);

        // Requesting the verify URL with an email parameter plays the browser step a user would
        // take, and the screen's polling then sees the link.
        TestGame.visit(verifyUrl + "&email=linked@example.com");
        TestGame.waitFor(() -> TestGame.shows("Success!"));
        // Both the email and the token must be in voxelgen.json on disk, and the token must match
        // the in-memory config, so the link survives a restart.
        JsonObject saved = JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("voxelgen.json"))).getAsJsonObject();
        assertEquals("linked@example.com", saved.get("userEmail").getAsString());
        assertEquals(VoxelGenConfig.getInstance().getApiToken(), saved.get("apiToken").getAsString());
        assertTrue(VoxelGenConfig.getInstance().isAuthenticated());
    }

    @Test
    void unreachableServiceShowsTheErrorAndRetry() {
        // Port 1 on loopback normally refuses connections, so the device code request fails.
        VoxelGenConfig.getInstance().setApiBaseUrl("http://127.0.0.1:1");
        GAME.command("/voxelgen link");
        TestGame.waitFor(() -> GAME.client.field_1755 instanceof DeviceAuthScreen && TestGame.shows("Error"));
        assertTrue(TestGame.widget("Retry").field_22764);
        // The error text shown must begin with "Failed to connect".
        assertTrue(GAME.frame().texts.stream().anyMatch(t -> t.text().startsWith("Failed to connect")));
    }

    @Test
    void statusShowsTheAccountAndItsCreditsOrAnUnknownToken() throws Exception {
        TestGame.link("status@example.com");
        // The count is taken after linking, so only the status replies are inspected.
        int skip = GAME.player.messages.size();
        GAME.command("/voxelgen status");
        TestGame.waitFor(() -> said(skip, "Credits: 0"));
        // The account line must be the first reply, ahead of the credits line.
        assertEquals("Logged in as: status@example.com", TestGame.chatAfter(skip).get(0));

        // The service never issued this token. The same skip is reused, which is harmless because
        // the first run never printed the failure text.
        VoxelGenConfig.getInstance().setAuth("not-a-token", "status@example.com");
        GAME.command("/voxelgen status");
        TestGame.waitFor(() -> said(skip, "Authentication failed. Your token may have expired."));
    }

    @Test
    void generationNeedsCreditsAndThenVoxelizesAtTheClampedSize() throws Exception {
        TestGame.link("castle@example.com");
        int skip = GAME.player.messages.size();
        GAME.command("/voxelgen --size 64");
        // There is no waitFor here, so the missing-prompt reply must arrive during the command
        // call itself, and it must be the only reply.
        assertEquals(List.of("Please provide a prompt"), TestGame.chatAfter(skip));

        GAME.command("/voxelgen castle --size 200");
        // A freshly linked account has no credits, as the status test's "Credits: 0" shows.
        TestGame.waitFor(() -> said(skip, "Insufficient credits! Visit genservice.example to purchase more."));

        SERVICE.credits.put("castle@example.com", 100);
        GAME.command("/voxelgen castle --size 200");
        // The second command is sent before any tick, so the first generation is still running and
        // must block it.
        GAME.command("/voxelgen tower");
        // A requested size of 200 is reported as 128, so the size is clamped. Both messages exist
        // without ticking, so they are sent synchronously.
        assertTrue(said(skip, "Starting 3D generation: castle (size: 128)"));
        assertTrue(said(skip, "A generation is already in progress. Please wait."));
        TestGame.waitFor(() -> said(skip, "Generation complete! (voxel size: 128)"));
        assertEquals(128, VoxelGridLoader.getCachedGrid().sizeZ);
        // A balance of 100 left at 80 means one generation cost 20 credits.
        assertEquals(80, SERVICE.credits.get("castle@example.com"));
    }

    @Test
    void aModelLinkAnsweringAnErrorFailsTheDownloadAndKeepsTheFile(@TempDir Path dir) throws Exception {
        Path model = Files.writeString(dir.resolve("model.glb"), "earlier");
        // The service answers 404 for this model path, and the status code must appear in the
        // exception message.
        IOException expired = assertThrows(IOException.class, () -> new VoxelGenApiClient().downloadModel(SERVICE.baseUrl() + "/models/expired.glb", model));
        assertEquals("Failed to download model: HTTP 404", expired.getMessage());
        // The failed download must leave the earlier file content untouched.
        assertEquals("earlier", Files.readString(model));
    }

    @Test
    void malformedConfigFileLoadsAsDefaults() throws Exception {
        // The private static singleton is reached by reflection so it can be dropped and then
        // rebuilt from the file.
        Field instance = VoxelGenConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        VoxelGenConfig loaded = VoxelGenConfig.getInstance();
        Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("voxelgen.json"), "{\"apiToken\": \"trunc");
        // Nulling the singleton makes the next getInstance load the truncated JSON written above.
        instance.set(null, null);
        try {
            assertEquals("https://www.genservice.example", VoxelGenConfig.getInstance().getApiBaseUrl());
            assertFalse(VoxelGenConfig.getInstance().isAuthenticated());
        } finally {
            // Restoring the old instance and saving it rewrites voxelgen.json with valid content
            // for later tests.
            instance.set(null, loaded);
            loaded.save();
        }
    }

    @Test
    void uploadedImageTokenIsAcceptedForImageGeneration(@TempDir Path dir) throws Exception {
        String token = TestGame.link("image@example.com");
        SERVICE.credits.put("image@example.com", 20);
        // The bytes begin with the eight-byte PNG signature followed by three extra bytes.
        Path image = Files.write(dir.resolve("photo.PNG"), new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2});
        VoxelGenApiClient api = new VoxelGenApiClient();

        // The upload's returned token is the image reference that createImageGeneration accepts.
        String imageToken = api.uploadImage(image, token);
        assertNotNull(api.createImageGeneration(imageToken, token).taskId());
        IOException unknown = assertThrows(IOException.class, () -> api.createImageGeneration("no-such-image", token));
        // The service's reason follows the fixed "Failed to create generation: " prefix.
        assertEquals("Failed to create generation: Unknown image token", unknown.getMessage());
    }
}
