/*
 * Registers the /voxelgen command tree and runs its four branches: opening the account-link
 * screen, clearing stored credentials, showing the account and its credit balance, and starting a
 * generation from a free-text prompt. Each branch reads login state from the VoxelGenConfig
 * singleton and replies through the command source. The credit lookup and generation finish off
 * the command thread, and their replies are posted back through the executor from method_9211. The
 * static isGenerating flag allows one generation at a time.
 */
package com.pelrerex.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.pelrerex.VoxelGridLoader;
import com.pelrerex.PelreRexMod;
import com.pelrerex.api.VoxelGenApiClient;
import com.pelrerex.compat.TextHelper;
import com.pelrerex.config.VoxelGenConfig;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * Client command for AI 3D generation.
 *
 * Commands:
 *   /voxelgen link   - Link your account via device auth
 *   /voxelgen logout          - Log out (clear auth token)
 *   /voxelgen status          - Show current account info and credits
 *   /voxelgen <prompt>        - Generate a 3D model from a text prompt (default size: 32)
 *   /voxelgen <prompt> --size <N> - Generate with specific size (8-128)
 */
public class VoxelGenCommand {
    private static final VoxelGenApiClient apiClient = new VoxelGenApiClient();
    /**
     * Set true only after a prompt passes every check, and cleared by the completion or error
     * callback of generateAsync, never by the progress callback. Volatile because callbacks write
     * it while later commands read it.
     */
    private static volatile boolean isGenerating = false;
    private static final int DEFAULT_SIZE = 32;
    /**
     * Captures the digits after --size and its whitespace; a flag without digits, such as --size
     * big, does not match and stays in the prompt text.
     */
    private static final Pattern SIZE_PATTERN = Pattern.compile("--size\\s+(\\d+)");

    /**
     * The greedy prompt argument takes the rest of the line, spaces included; input that is
     * exactly link, logout or status goes to the matching literal branch instead of being treated
     * as a prompt.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("voxelgen")
            .then(class_2170.method_9247("link")
                .executes(VoxelGenCommand::executeLink)
            )
            .then(class_2170.method_9247("logout")
                .executes(VoxelGenCommand::executeLogout)
            )
            .then(class_2170.method_9247("status")
                .executes(VoxelGenCommand::executeStatus)
            )
            .then(class_2170.method_9244("prompt", StringArgumentType.greedyString())
                .executes(VoxelGenCommand::executeGenerate)
            )
        );
    }

    /**
     * Open the device authorization link screen (client-side).
     * The actual GUI is opened by VoxelGenCommandClient.
     */
    private static int executeLink(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();

        // Check if we're on the client side
        if (FabricLoader.getInstance().getEnvironmentType() != EnvType.CLIENT) {
            source.method_9213(class_2561.method_43470("This command can only be used on the client."));
            return 0;
        }

        // Trigger the client screen - this will be handled by VoxelGenCommandClient
        VoxelGenCommandClient.openLinkScreen();

        source.method_9226(() -> class_2561.method_43470("Opening account linking screen...").method_27692(class_124.field_1060), false);
        return 1;
    }

    /**
     * Log out and clear auth token.
     */
    private static int executeLogout(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        VoxelGenConfig config = VoxelGenConfig.getInstance();

        if (!config.isAuthenticated()) {
            source.method_9226(() -> class_2561.method_43470("You are not currently logged in.").method_27692(class_124.field_1054), false);
            return 0;
        }

        // Read the email before clearAuth, which sets it to null; a config holding a token but no
        // email falls back to the service name in the reply.
        String email = config.getUserEmail();
        config.clearAuth();

        source.method_9226(() -> class_2561.method_43470("Logged out from ")
            .method_10852(class_2561.method_43470(email != null ? email : "genservice.example")
                .method_27692(class_124.field_1075))
            .method_27692(class_124.field_1060), false);

        return 1;
    }

    /**
     * Show current account status and credit balance.
     */
    private static int executeStatus(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        VoxelGenConfig config = VoxelGenConfig.getInstance();

        if (!config.isAuthenticated()) {
            source.method_9226(() -> class_2561.method_43470("Not logged in.").method_27692(class_124.field_1054), false);
            source.method_9226(() -> class_2561.method_43470("Use ")
                .method_10852(class_2561.method_43470("/voxelgen link").method_27692(class_124.field_1075)
                    .method_27694(s -> s.method_10958(TextHelper.runCommand("/voxelgen link"))
                        .method_10949(TextHelper.showText(class_2561.method_43470("Click to link account")))))
                .method_10852(class_2561.method_43470(" to connect your account."))
                .method_27692(class_124.field_1080), false);
            // Being logged out is a valid status, so unlike the logout and generate checks this
            // branch still returns 1.
            return 1;
        }

        source.method_9226(() -> class_2561.method_43470("Logged in as: ")
            .method_10852(class_2561.method_43470(config.getUserEmail()).method_27692(class_124.field_1075))
            .method_27692(class_124.field_1060), false);

        // Fetch credit balance asynchronously
        source.method_9226(() -> class_2561.method_43470("Fetching credit balance...").method_27692(class_124.field_1080), false);

        // getCredits runs inside runAsync so the command returns at once; the user sees the email
        // line and the fetching notice before the balance arrives.
        CompletableFuture.runAsync(() -> {
            try {
                int credits = apiClient.getCredits();
                // Every outcome, success or either failure, is posted back through the method_9211
                // executor rather than replying directly from the async task.
                source.method_9211().execute(() -> {
                    source.method_9226(() -> class_2561.method_43470("Credits: ")
                        .method_10852(class_2561.method_43470(String.valueOf(credits)).method_27692(class_124.field_1065))
                        .method_27692(class_124.field_1060), false);
                });
            } catch (VoxelGenApiClient.AuthenticationException e) {
                source.method_9211().execute(() -> {
                    source.method_9213(class_2561.method_43470("Authentication failed. Your token may have expired."));
                    source.method_9226(() -> class_2561.method_43470("Use ")
                        .method_10852(class_2561.method_43470("/voxelgen link").method_27692(class_124.field_1075))
                        .method_10852(class_2561.method_43470(" to re-link your account."))
                        .method_27692(class_124.field_1080), false);
                });
            } catch (Exception e) {
                source.method_9211().execute(() -> {
                    source.method_9213(class_2561.method_43470("Failed to fetch credits: " + e.getMessage()));
                });
            }
        });

        return 1;
    }

    /**
     * Generate a 3D model from a text prompt.
     * Syntax: /voxelgen <prompt> [--size N]
     */
    private static int executeGenerate(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        String input = StringArgumentType.getString(context, "prompt");
        VoxelGenConfig config = VoxelGenConfig.getInstance();

        // Check authentication
        if (!config.isAuthenticated()) {
            source.method_9213(class_2561.method_43470("You must link your account first."));
            source.method_9226(() -> class_2561.method_43470("Use ")
                .method_10852(class_2561.method_43470("/voxelgen link").method_27692(class_124.field_1075)
                    .method_27694(s -> s.method_10958(TextHelper.runCommand("/voxelgen link"))
                        .method_10949(TextHelper.showText(class_2561.method_43470("Click to link account")))))
                .method_10852(class_2561.method_43470(" to connect your genservice.example account."))
                .method_27692(class_124.field_1080), false);
            return 0;
        }

        // Check if already generating
        if (isGenerating) {
            source.method_9213(class_2561.method_43470("A generation is already in progress. Please wait."));
            return 0;
        }

        // Parse --size flag
        int size = DEFAULT_SIZE;
        // Without a --size match the whole input is the prompt and the size stays 32.
        String prompt = input;

        // find takes only the first --size match for the number, while replaceAll below strips
        // every match from the prompt.
        Matcher sizeMatcher = SIZE_PATTERN.matcher(input);
        if (sizeMatcher.find()) {
            // Only digits match, so a number too large for an int is the one that fails to parse.
            try {
                size = Integer.parseInt(sizeMatcher.group(1));
            } catch (NumberFormatException e) {
                // A digit run beyond int range, like --size 99999999999, is treated as the
                // maximum.
                size = 128;
            }
            // Examples: --size 200 becomes 128, --size 4 and --size 0 become 8, and --size 64 is
            // kept.
            size = Math.max(8, Math.min(128, size)); // Clamp to valid range
            // trim removes only outer spaces: "a --size 16 b --size 64" yields size 16 and prompt
            // "a  b" with two inner spaces.
            prompt = sizeMatcher.replaceAll("").trim();
        }

        // Catches input that was only the flag, such as "--size 16", which leaves an empty prompt
        // after removal.
        if (prompt.isEmpty()) {
            source.method_9213(class_2561.method_43470("Please provide a prompt"));
            return 0;
        }
        if (prompt.length() > 1024) {
            source.method_9213(class_2561.method_43470("Prompt too long (max 1024 characters)"));
            return 0;
        }

        // Set only after every early return above, so a rejected command never leaves the flag
        // stuck.
        isGenerating = true;
        // Lambdas need effectively final copies because size and prompt were reassigned during
        // parsing.
        final int finalSize = size;
        final String finalPrompt = prompt;

        source.method_9226(() -> class_2561.method_43470("Starting 3D generation: ")
            .method_10852(class_2561.method_43470(finalPrompt).method_27692(class_124.field_1075))
            .method_10852(class_2561.method_43470(" (size: " + finalSize + ")").method_27692(class_124.field_1080)), false);
        source.method_9226(() -> class_2561.method_43470("This may take a minute...").method_27692(class_124.field_1080), false);

        // Generate output path
        Path outputPath = Path.of(System.getProperty("java.io.tmpdir"), "voxelgen_" + System.currentTimeMillis() + ".glb");

        // Start async generation (client-side in this case)
        apiClient.generateAsync(
            finalPrompt,
            outputPath,
            progress -> {
                source.method_9211().execute(() -> {
                    String statusMsg = String.format("Generating: %d%% (%s)", progress.progress(), progress.status());
                    source.method_9226(() -> class_2561.method_43470(statusMsg).method_27692(class_124.field_1054), false);
                });
            },
            localPath -> {
                // The whole load runs on the executor, and finally clears the flag whether
                // loadFromFile succeeds or throws.
                source.method_9211().execute(() -> {
                    try {
                        // Load the generated model locally
                        VoxelGridLoader.loadFromFile(localPath, finalSize);
                        // finalSize is the clamped value also passed to loadFromFile, so the
                        // reported size matches the one used.
                        source.method_9226(() -> class_2561.method_43470("Generation complete! (voxel size: " + finalSize + ")").method_27692(class_124.field_1060), false);
                        source.method_9226(() -> class_2561.method_43470("Use the Voxel Placer tool to preview and place.").method_27692(class_124.field_1060), false);
                        PelreRexMod.LOGGER.info("Loaded generated model from " + localPath + " with size " + finalSize);
                    } catch (Exception e) {
                        source.method_9213(class_2561.method_43470("Failed to load generated model: " + e.getMessage()));
                        PelreRexMod.LOGGER.error("Failed to load generated model", e);
                    } finally {
                        isGenerating = false;
                    }
                });
            },
            error -> {
                source.method_9211().execute(() -> {
                    // The error is classified by substring: the two known phrases map to fixed
                    // advice, and anything else is shown as given.
                    if (error.contains("Insufficient credits")) {
                        source.method_9213(class_2561.method_43470("Insufficient credits! Visit genservice.example to purchase more."));
                    } else if (error.contains("Authentication failed")) {
                        source.method_9213(class_2561.method_43470("Authentication failed. Please re-link your account."));
                    } else {
                        source.method_9213(class_2561.method_43470("Generation failed: " + error));
                    }
                    // Clearing the flag here as well as after a load lets a new generation start
                    // after a failure.
                    isGenerating = false;
                });
            }
        );

        // The 1 only means the request was started; its outcome arrives later through the
        // callbacks.
        return 1;
    }
}
