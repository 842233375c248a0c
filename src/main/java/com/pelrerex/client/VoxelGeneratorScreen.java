package com.pelrerex.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.pelrerex.PelreRexMod;
import com.pelrerex.api.VoxelGenApiClient;
import com.pelrerex.config.VoxelGenConfig;
import com.pelrerex.glb.Voxelizer;
import com.pelrerex.item.VoxelSchematicItem;
import com.pelrerex.network.ChangeResolutionPayload;
import com.pelrerex.network.StartGenerationPayload;
import com.pelrerex.screen.VoxelGeneratorScreenHandler;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4587;
import net.minecraft.class_465;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Voxel Generator GUI Screen with horizontal GUI and side preview panel.
 */
public class VoxelGeneratorScreen extends class_465<VoxelGeneratorScreenHandler> {

    private static final class_2960 TEXTURE = class_2960.method_60656("textures/gui/container/dispenser.png");

    // Side panel dimensions
    private static final int SIDE_PANEL_WIDTH = 100;
    /**
     * The gap is used here, in init and in method_2389. All three must agree or the buttons drift
     * off the panel.
     */
    private static final int SIDE_PANEL_GAP = 4;

    // Resolution button options - 3 columns x 2 rows layout
    private static final int[] RESOLUTION_OPTIONS = {32, 48, 64, 96, 128, 256};

    // UI elements - initialized in init()
    private class_342 promptField;
    private class_4185 generateButton;
    private class_4185 uploadButton;
    private class_4185 linkAccountButton;
    private class_4185 getCreditsButton;

    // Resolution buttons map
    private final Map<Integer, class_4185> resolutionButtons = new HashMap<>();

    // Preview animation state
    private float rotationAngle = 0.0f;
    private Voxelizer.VoxelGrid cachedPreviewGrid = null;
    private class_1799 lastOutputStack = class_1799.field_8037;
    
    // Server-sent voxel grid
    private static Voxelizer.VoxelGrid serverGrid = null;
    
    /**
     * serverGrid is static, so a grid set here outlives this screen and is still used after the
     * screen is reopened, until replaced.
     */
    public static void setServerGrid(Voxelizer.VoxelGrid grid) {
        serverGrid = grid;
    }

    // Image upload state
    private String selectedImagePath = null;
    private String uploadedImageToken = null;  // Token after uploading to Tripo
    private boolean isUploading = false;
    private String uploadStatus = null;
    private boolean isAuthenticated = false;

    // Credit balance state
    private int creditBalance = -1;  // -1 = not loaded, 0+ = valid
    private boolean isFetchingCredits = false;

    public VoxelGeneratorScreen(VoxelGeneratorScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        // The side panel height and the main texture blit both use these 176 × 166 dimensions.
        this.field_2792 = 176;
        this.field_2779 = 166;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Check authentication status
        isAuthenticated = VoxelGenConfig.getInstance().isAuthenticated();

        // Calculate total width including side panel
        int totalWidth = SIDE_PANEL_WIDTH + SIDE_PANEL_GAP + field_2792;
        // The main area and the side panel are centred as one block. totalWidth = 100 + 4 + 176 =
        // 280, so a field_22789 of 400 gives field_2776 = 60. The panel then starts at field_2776
        // + 180.
        this.field_2776 = (this.field_22789 - totalWidth) / 2;
        this.field_25267 = (this.field_2792 - this.field_22793.method_27525(this.field_22785)) / 2;
        this.field_25268 = 6;
        this.field_25270 = this.field_2779 - 94;

        // Link Account button (shown when not authenticated)
        linkAccountButton = class_4185.method_46430(
            class_2561.method_43470("Link Account"),
            button -> openLinkAccountScreen()
        )
        .method_46434(this.field_2776 + 8, this.field_2800 + 20, 160, 20)
        .method_46431();
        linkAccountButton.field_22764 = !isAuthenticated;
        this.method_37063(linkAccountButton);

        // Get Credits button (shown when authenticated but no credits)
        getCreditsButton = class_4185.method_46430(
            class_2561.method_43470("Get Credits"),
            button -> openGetCreditsModal()
        )
        .method_46434(this.field_2776 + 8, this.field_2800 + 44, 160, 20)
        .method_46431();
        getCreditsButton.field_22764 = false;  // Hidden until we check balance
        this.method_37063(getCreditsButton);

        // Prompt input field (shown when authenticated)
        promptField = new class_342(
            this.field_22793, this.field_2776 + 8, this.field_2800 + 20, 140, 16,
            class_2561.method_43470("Prompt")
        );
        promptField.method_1880(256);
        promptField.method_47404(class_2561.method_43470("Enter prompt..."));
        // These three conditions are only the starting state. The tick recomputes field_22763 and
        // method_1888 from isGenerating and isUploading every frame.
        promptField.method_1888(!this.field_2797.isGenerating() && !isUploading && isAuthenticated);
        promptField.field_22764 = isAuthenticated;
        this.method_25429(promptField);

        // Upload button (image file)
        uploadButton = class_4185.method_46430(
            class_2561.method_43470("+"),
            button -> onUploadClicked()
        )
        .method_46434(this.field_2776 + 152, this.field_2800 + 19, 16, 18)
        .method_46431();
        uploadButton.field_22763 = !this.field_2797.isGenerating() && !isUploading && isAuthenticated;
        uploadButton.field_22764 = isAuthenticated;
        this.method_37063(uploadButton);

        // Generate button
        generateButton = class_4185.method_46430(
            class_2561.method_43470("Go"),
            button -> onGenerateClicked()
        )
        .method_46434(this.field_2776 + 8, this.field_2800 + 44, 30, 20)
        .method_46431();
        generateButton.field_22763 = !this.field_2797.isGenerating() && !isUploading && isAuthenticated;
        generateButton.field_22764 = isAuthenticated;
        this.method_37063(generateButton);

        // Fetch credit balance if authenticated
        if (isAuthenticated) {
            fetchCreditBalance();
        }

        // Resolution buttons in side panel (3 columns x 2 rows below the preview)
        int panelX = this.field_2776 + field_2792 + SIDE_PANEL_GAP;
        int previewSize = 84;
        // Buttons start 6 px below the preview box, which starts at top + 18 and is 84 px tall:
        // top + 108. previewSize must match the 84 used when drawing the preview, or the buttons
        // overlap it.
        int buttonsStartY = this.field_2800 + 18 + previewSize + 6;
        int buttonWidth = 28;
        int buttonHeight = 16;
        int buttonGapX = 3;
        int buttonGapY = 2;
        int buttonsPerRow = 3;

        for (int i = 0; i < RESOLUTION_OPTIONS.length; i++) {
            int resolution = RESOLUTION_OPTIONS[i];
            int row = i / buttonsPerRow;
            int col = i % buttonsPerRow;
            // Three 28 px columns with 3 px gaps from a 5 px inset take 5 + 84 + 6 = 95 px of the
            // 100 px panel. For example, i = 4 gives row 1, col 1, so x = panelX + 36 and y =
            // buttonsStartY + 18.
            int buttonX = panelX + 5 + col * (buttonWidth + buttonGapX);
            int buttonY = buttonsStartY + row * (buttonHeight + buttonGapY);

            class_4185 resButton = class_4185.method_46430(
                class_2561.method_43470(String.valueOf(resolution)),
                button -> onResolutionClicked(resolution)
            )
            .method_46434(buttonX, buttonY, buttonWidth, buttonHeight)
            .method_46431();

            this.method_37063(resButton);
            // Keyed by resolution, so a repeated value in RESOLUTION_OPTIONS would replace the
            // earlier entry. updateResolutionButtonStates would then never touch the earlier
            // button.
            resolutionButtons.put(resolution, resButton);
        }

        // Applies the handler's current resolution right away, rather than waiting for the first
        // tick.
        updateResolutionButtonStates();
    }

    /**
     * Called when a resolution button is clicked.
     */
    private void onResolutionClicked(int resolution) {
        // No local state changes here. The button states only move once the handler's
        // getCurrentResolution reports the new value, which the tick picks up through
        // updateResolutionButtonStates.
        ChangeResolutionPayload payload = new ChangeResolutionPayload(resolution);
        ClientPlayNetworking.send(payload);
    }

    private void updateResolutionButtonStates() {
        int currentRes = field_2797.getCurrentResolution();
        // If currentRes is not one of RESOLUTION_OPTIONS, every button gets field_22763 = true.
        for (Map.Entry<Integer, class_4185> entry : resolutionButtons.entrySet()) {
            int res = entry.getKey();
            class_4185 button = entry.getValue();
            // Disable the currently selected resolution button
            button.field_22763 = (res != currentRes);
        }
    }

    /**
     * Called when upload button is clicked.
     */
    private void onUploadClicked() {
        if (isUploading || field_2797.isGenerating()) {
            return;
        }

        // If already have image selected, clear it
        if (uploadedImageToken != null && !uploadedImageToken.isEmpty()) {
            // A second press while a token is held clears the image instead of opening the dialog.
            // This matches the "X" label set in the tick.
            clearImageUpload();
            return;
        }

        // Open file dialog on a separate thread to not block the game
        new Thread(() -> {
            // The pattern strings live on the MemoryStack, so the dialog call has to stay inside
            // this try block.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // The capacity must equal the number of patterns put below.
                PointerBuffer filterPatterns = stack.mallocPointer(4);
                filterPatterns.put(stack.UTF8("*.png"));
                filterPatterns.put(stack.UTF8("*.jpg"));
                filterPatterns.put(stack.UTF8("*.jpeg"));
                filterPatterns.put(stack.UTF8("*.webp"));
                // flip sets the limit to the four patterns written and rewinds to the start before
                // the buffer is passed to the dialog.
                filterPatterns.flip();

                String result = TinyFileDialogs.tinyfd_openFileDialog(
                    "Select Image for 3D Generation",
                    null,  // Default path
                    filterPatterns,
                    "Image Files (*.png, *.jpg, *.jpeg, *.webp)",
                    false  // Allow multiple = false
                );

                // tinyfd returns null when the dialog is cancelled, and cancelling leaves the
                // current state untouched.
                if (result != null) {
                    // Process on main thread
                    field_22787.execute(() -> {
                        // State is changed only inside field_22787.execute callbacks, never
                        // directly on the picker or upload threads.
                        selectedImagePath = result;
                        // Drops any older token so it cannot be sent while this upload is pending.
                        uploadedImageToken = null;
                        uploadStatus = "Uploading...";
                        isUploading = true;

                        // Clear and lock the text field while uploading
                        promptField.method_1852("");
                        promptField.method_1888(false);
                        uploadButton.field_22763 = false;
                        generateButton.field_22763 = false;

                        // Upload the image
                        uploadImageToTripo(result);
                    });
                }
            }
        }, "FilePickerThread").start();
    }

    /**
     * Clear the uploaded image and reset to text mode.
     */
    private void clearImageUpload() {
        // isUploading is not reset here. The caller only reaches this when no upload is running.
        selectedImagePath = null;
        uploadedImageToken = null;
        uploadStatus = null;
        promptField.method_1852("");
        promptField.method_1888(true);
        uploadButton.method_25355(class_2561.method_43470("+"));
    }

    /**
     * Open the link account screen.
     */
    private void openLinkAccountScreen() {
        field_22787.method_1507(new DeviceAuthScreen());
    }

    /**
     * Open the credits page and the get credits modal.
     */
    private void openGetCreditsModal() {
        // Open the credits page in browser
        try {
            class_156.method_668().method_673(new URI("https://voxelgen.example/dashboard"));
        } catch (Exception e) {
            PelreRexMod.LOGGER.error("Failed to open credits URL", e);
        }

        // Open the modal screen with callback
        field_22787.method_1507(new GetCreditsScreen(this, () -> {
            // Callback when credits are updated - refresh the balance
            creditBalance = -1;  // Reset to trigger re-fetch
            // The balance is set to -1 first so the panel shows "..." until the new value arrives.
            // If a fetch is already running, this call returns without starting another.
            fetchCreditBalance();
        }));
    }

    /**
     * Fetch credit balance from the API.
     */
    private void fetchCreditBalance() {
        // Only one fetch runs at a time. Every outcome clears the flag on the main thread, so a
        // failed fetch can be retried.
        if (isFetchingCredits) return;
        isFetchingCredits = true;

        CompletableFuture.runAsync(() -> {
            try {
                VoxelGenApiClient apiClient = new VoxelGenApiClient();
                // An AuthenticationException clears the stored auth and switches the UI back to
                // Link Account. Other failures keep auth and only reset the balance.
                int credits = apiClient.getCredits();

                field_22787.execute(() -> {
                    creditBalance = credits;
                    isFetchingCredits = false;
                    // Visibility changes only once a balance arrives. The generic failure path
                    // leaves the current visibility as it was.
                    updateCreditsVisibility();
                });
            } catch (VoxelGenApiClient.AuthenticationException e) {
                field_22787.execute(() -> {
                    // Clear auth on authentication failure - will show Link Account button
                    VoxelGenConfig.getInstance().clearAuth();
                    isAuthenticated = false;
                    creditBalance = -1;
                    isFetchingCredits = false;
                    updateAuthVisibility();
                });
            } catch (Exception e) {
                PelreRexMod.LOGGER.error("Failed to fetch credit balance", e);
                field_22787.execute(() -> {
                    creditBalance = -1;
                    isFetchingCredits = false;
                });
            }
        });
    }

    /**
     * Update visibility of UI elements based on credit balance.
     */
    private void updateCreditsVisibility() {
        // -1 counts as neither state. Both flags are false, so Get Credits and the generation
        // controls get field_22764 = false.
        boolean hasCredits = creditBalance > 0;
        boolean noCredits = creditBalance == 0;

        // Show Get Credits button only when authenticated but no credits
        getCreditsButton.field_22764 = isAuthenticated && noCredits;

        // Show generation UI only when authenticated and has credits
        promptField.field_22764 = isAuthenticated && hasCredits;
        uploadButton.field_22764 = isAuthenticated && hasCredits;
        generateButton.field_22764 = isAuthenticated && hasCredits;
    }

    /**
     * Update visibility of UI elements based on authentication status.
     */
    private void updateAuthVisibility() {
        linkAccountButton.field_22764 = !isAuthenticated;
        getCreditsButton.field_22764 = false;  // Hide until we check balance
        promptField.field_22764 = isAuthenticated;
        uploadButton.field_22764 = isAuthenticated;
        generateButton.field_22764 = isAuthenticated;
    }

    /**
     * Upload image to Tripo in background.
     */
    private void uploadImageToTripo(String filePath) {
        new Thread(() -> {
            try {
                VoxelGenApiClient apiClient = new VoxelGenApiClient();
                String authToken = VoxelGenConfig.getInstance().getApiToken();
                String imageToken = apiClient.uploadImage(Paths.get(filePath), authToken);

                PelreRexMod.LOGGER.info("Image uploaded, token: " + imageToken);

                field_22787.execute(() -> {
                    uploadedImageToken = imageToken;
                    isUploading = false;
                    uploadStatus = "Ready";
                    // Re-enabled so the user can press it to discard the image. The tick relabels
                    // it "X".
                    uploadButton.field_22763 = true;
                    generateButton.field_22763 = true;

                    // Update field to show it's a file
                    Path path = Paths.get(filePath);
                    // Shows the file name in place of a prompt. This text is never sent: the token
                    // takes precedence in onGenerateClicked, which clears the text with it.
                    promptField.method_1852("[Image: " + path.getFileName().toString() + "]");
                });
            } catch (Exception e) {
                PelreRexMod.LOGGER.error("Failed to upload image", e);

                field_22787.execute(() -> {
                    isUploading = false;
                    uploadStatus = "Upload failed";
                    // Resets to text mode. uploadStatus keeps "Upload failed".
                    selectedImagePath = null;
                    uploadedImageToken = null;
                    uploadButton.field_22763 = true;
                    promptField.method_1888(true);
                });
            }
        }, "ImageUploadThread").start();
    }

    /**
     * Called when generate button is clicked.
     */
    private void onGenerateClicked() {
        // Enter in the prompt field also comes here, so this guard covers both paths. An uploaded
        // image takes precedence over any text in the field.
        if (field_2797.isGenerating() || isUploading) {
            return;
        }

        // If image is uploaded, generate from the image
        if (uploadedImageToken != null && !uploadedImageToken.isEmpty()) {
            // Generate 3D from image using the uploaded token
            ClientPlayNetworking.send(StartGenerationPayload.fromImage(uploadedImageToken, VoxelGenConfig.getInstance().getApiToken()));
            promptField.method_1852("");
            promptField.method_1888(false);
            generateButton.field_22763 = false;
            uploadButton.field_22763 = false;
            // Clear upload state for next use
            selectedImagePath = null;
            // Clearing the token means the next press does not resend the same image, and the tick
            // returns to text mode.
            uploadedImageToken = null;
            uploadStatus = null;
            return;
        }

        // Otherwise send text prompt
        String prompt = promptField.method_1882().trim();
        // Blank or whitespace-only prompts send nothing. The trimmed text is what gets sent.
        if (!prompt.isEmpty()) {
            ClientPlayNetworking.send(StartGenerationPayload.fromPrompt(prompt, VoxelGenConfig.getInstance().getApiToken()));
            promptField.method_1888(false);
            generateButton.field_22763 = false;
            uploadButton.field_22763 = false;
        }
    }

    @Override
    protected void method_37432() {
        super.method_37432();

        boolean generating = field_2797.isGenerating();
        // State is rebuilt here each tick, so the direct enable and disable calls in the click
        // handlers only matter until the next tick.
        boolean busy = generating || isUploading;
        boolean hasImage = uploadedImageToken != null && !uploadedImageToken.isEmpty();

        // Update UI state
        if (!hasImage) {
            // While an image token is held, the tick does not touch method_1888, so the "[Image:
            // ...]" text stays as the upload left it.
            promptField.method_1888(!busy);
        }
        uploadButton.field_22763 = !busy;
        uploadButton.method_25355(class_2561.method_43470(hasImage ? "X" : "+"));
        boolean hasValidInput = hasImage || !promptField.method_1882().trim().isEmpty();
        // Go needs either an uploaded image or non-blank text.
        generateButton.field_22763 = !busy && hasValidInput;

        // Update button text based on state
        if (isUploading) {
            // Uploading takes precedence over generation progress, then complete, then error.
            generateButton.method_25355(class_2561.method_43470("..."));
        } else if (generating) {
            generateButton.method_25355(class_2561.method_43470(field_2797.getGenerationProgress() + "%"));
        } else if (field_2797.isComplete()) {
            generateButton.method_25355(class_2561.method_43470("Done"));
        } else if (field_2797.isError()) {
            generateButton.method_25355(class_2561.method_43470("Err"));
        } else {
            generateButton.method_25355(class_2561.method_43470("Go"));
        }

        // Update resolution button states (disable currently selected)
        updateResolutionButtonStates();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // promptField was added with method_25429, not method_37063 like the buttons, and is drawn
        // explicitly here.
        promptField.method_25394(context, mouseX, mouseY, delta);
        method_2380(context, mouseX, mouseY);
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        int panelX = this.field_2776 + field_2792 + SIDE_PANEL_GAP;
        int panelY = this.field_2800;
        int panelHeight = this.field_2779;

        // Draw side preview panel
        drawSidePanel(context, panelX, panelY, SIDE_PANEL_WIDTH, panelHeight);

        // Draw "Preview" header
        String headerText = "Preview";
        int headerX = panelX + (SIDE_PANEL_WIDTH - this.field_22793.method_1727(headerText)) / 2;
        context.method_51433(this.field_22793, headerText, headerX, panelY + 6, 0xFF404040, false);

        // Get preview grid from output slot (cached)
        updatePreviewGrid();

        // Draw 3D voxel preview
        int previewSize = 84;  // Fills most of the side panel
        // 84 must match previewSize in init, where the resolution buttons are laid out beneath it.
        int previewX = panelX + 8;
        int previewY = panelY + 18;

        // The preview and side panel are drawn before the main texture. The two do not overlap,
        // because the panel starts past field_2792 + SIDE_PANEL_GAP.
        drawVoxelPreview(context, previewX, previewY, previewSize);

        // Draw main GUI background using the dispenser texture as base
        context.method_25290(TEXTURE, this.field_2776, this.field_2800, 0.0F, 0.0F, this.field_2792, this.field_2779, 256, 256);

        // Draw horizontal layout elements
        // Content area background; text field background only when field is visible
        context.method_25294(this.field_2776 + 7, this.field_2800 + 16, this.field_2776 + 169, this.field_2800 + 71, 0xFFC6C6C6);
        // The black field background is drawn only while promptField is shown, so the hidden field
        // leaves no box.
        if (promptField.field_22764) {
            context.method_25294(this.field_2776 + 7, this.field_2800 + 19, this.field_2776 + 149, this.field_2800 + 37, 0xFF000000);
        }

        // Arrow/Progress indicator
        int arrowX = this.field_2776 + 44;
        int arrowY = this.field_2800 + 52;

        // Draw background arrow
        drawArrow(context, arrowX, arrowY, 0xFF808080);  // Gray background

        // Draw progress overlay on top
        if (field_2797.isGenerating() || field_2797.isComplete()) {
            // A completed generation always draws as 100, whatever getGenerationProgress reports.
            int progress = field_2797.isComplete() ? 100 : field_2797.getGenerationProgress();
            // Maps 0..100 percent onto the arrow's 102 px length (96 px shaft plus head). Integer
            // division rounds down, so 50 gives 51 and 97 gives 98, which is the full shaft plus
            // two head columns.
            int fillWidth = (progress * 102) / 100;
            // Draw green progress arrow
            drawArrowProgress(context, arrowX, arrowY, fillWidth, 0xFF00CC00);
        }

        // Output slot (right side)
        int slotX = this.field_2776 + 152;
        int slotY = this.field_2800 + 47;
        context.method_25294(slotX - 1, slotY - 1, slotX + 17, slotY + 17, 0xFF373737);
        context.method_25294(slotX, slotY, slotX + 16, slotY + 16, 0xFF8B8B8B);

        // Draw state-specific content in side panel
        if (isAuthenticated) {
            // Show credit balance at the bottom of the side panel
            if (creditBalance >= 0) {
                String valueText = String.valueOf(creditBalance);
                String labelText = " credits";
                // A zero balance is drawn in red, the same colour as the "Out of credits!" lines.
                int valueColor = creditBalance == 0 ? 0xFFFF5555 : 0xFF404040;
                int labelColor = 0xFF404040;

                // Calculate total width for centering
                int totalWidth = this.field_22793.method_1727(valueText) + this.field_22793.method_1727(labelText);
                // The value and the label are centred as one string. For example, widths 6 + 38 =
                // 44 in a 100 px panel start at panelX + 28.
                int startX = panelX + (SIDE_PANEL_WIDTH - totalWidth) / 2;

                context.method_51433(this.field_22793, valueText, startX, this.field_2800 + this.field_2779 - 14, valueColor, false);
                context.method_51433(this.field_22793, labelText, startX + this.field_22793.method_1727(valueText), this.field_2800 + this.field_2779 - 14, labelColor, false);
            } else {
                // Loading credits
                String loadingText = "...";
                int loadingX = panelX + (SIDE_PANEL_WIDTH - this.field_22793.method_1727(loadingText)) / 2;
                context.method_51433(this.field_22793, loadingText, loadingX, this.field_2800 + this.field_2779 - 14, 0xFFAAAAAA, false);
            }

            // Show "Out of credits!" message if zero
            if (creditBalance == 0) {
                String noCreditsMsg1 = "Out of";
                String noCreditsMsg2 = "credits!";
                int msg1X = panelX + (SIDE_PANEL_WIDTH - this.field_22793.method_1727(noCreditsMsg1)) / 2;
                int msg2X = panelX + (SIDE_PANEL_WIDTH - this.field_22793.method_1727(noCreditsMsg2)) / 2;
                context.method_51433(this.field_22793, noCreditsMsg1, msg1X, this.field_2800 + 50, 0xFFFF5555, false);
                context.method_51433(this.field_22793, noCreditsMsg2, msg2X, this.field_2800 + 62, 0xFFFF5555, false);
            }
        } else {
            // Not authenticated - show message in panel
            String linkMsg1 = "Link your";
            String linkMsg2 = "account to";
            String linkMsg3 = "generate";
            int msg1X = panelX + (SIDE_PANEL_WIDTH - this.field_22793.method_1727(linkMsg1)) / 2;
            int msg2X = panelX + (SIDE_PANEL_WIDTH - this.field_22793.method_1727(linkMsg2)) / 2;
            int msg3X = panelX + (SIDE_PANEL_WIDTH - this.field_22793.method_1727(linkMsg3)) / 2;
            context.method_51433(this.field_22793, linkMsg1, msg1X, this.field_2800 + 50, 0xFFAAAA00, false);
            context.method_51433(this.field_22793, linkMsg2, msg2X, this.field_2800 + 62, 0xFFAAAA00, false);
            context.method_51433(this.field_22793, linkMsg3, msg3X, this.field_2800 + 74, 0xFFAAAA00, false);
        }
    }

    /**
     * Update cached preview grid from output slot.
     */
    private void updatePreviewGrid() {
        class_1799 outputStack = field_2797.method_7611(0).method_7677();

        // Only regenerate grid if output changed
        if (!class_1799.method_7973(outputStack, lastOutputStack)) {
            lastOutputStack = outputStack.method_7972();

            // An empty slot or any item other than VoxelSchematicItem clears the preview.
            if (!outputStack.method_7960() && outputStack.method_7909() instanceof VoxelSchematicItem) {
                cachedPreviewGrid = VoxelSchematicItem.loadGridFromStack(outputStack);
            } else {
                cachedPreviewGrid = null;
            }
        }
    }

    /**
     * Draw the side preview panel background.
     */
    private void drawSidePanel(class_332 context, int panelX, int panelY, int panelWidth, int panelHeight) {
        // Draw beveled panel border
        context.method_25294(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xFF000000);  // Black outer
        context.method_25294(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + panelHeight - 1, 0xFFC6C6C6);  // Gray inner

        // Inner bevel
        context.method_25294(panelX + 1, panelY + 1, panelX + panelWidth - 1, panelY + 2, 0xFFFFFFFF);  // White top
        context.method_25294(panelX + 1, panelY + 1, panelX + 2, panelY + panelHeight - 1, 0xFFFFFFFF);  // White left
        context.method_25294(panelX + 1, panelY + panelHeight - 2, panelX + panelWidth - 1, panelY + panelHeight - 1, 0xFF555555);  // Dark bottom
        context.method_25294(panelX + panelWidth - 2, panelY + 1, panelX + panelWidth - 1, panelY + panelHeight - 1, 0xFF555555);  // Dark right
    }

    /**
     * Render a rotating 3D voxel preview within the given bounds.
     * At resolution 256, uses the server-sent grid if available.
     */
    private void drawVoxelPreview(class_332 context, int boxX, int boxY, int boxSize) {
        // Draw inset border (dark gray background with lighter border)
        context.method_25294(boxX - 1, boxY - 1, boxX + boxSize + 1, boxY + boxSize + 1, 0xFF373737);  // Darker border
        context.method_25294(boxX, boxY, boxX + boxSize, boxY + boxSize, 0xFF1A1A1A);  // Very dark interior

        // Determine which grid to render based on resolution
        // At 256, prefer the server-sent grid
        // At other resolutions, use cached grid
        int currentRes = field_2797.getCurrentResolution();
        Voxelizer.VoxelGrid gridToRender;
        
        // At 256 the server-sent grid wins over the item's grid. At other resolutions the item's
        // grid wins. Either falls back to the other when it is null.
        if (currentRes == 256) {
            // At 256, use server-sent grid if available, fallback to cached
            gridToRender = serverGrid != null ? serverGrid : cachedPreviewGrid;
        } else {
            // At other resolutions, use cached grid (from output slot item)
            gridToRender = cachedPreviewGrid != null ? cachedPreviewGrid : serverGrid;
        }

        if (gridToRender == null) {
            return;
        }

        // Slowly rotate (0.125 degrees per frame)
        rotationAngle += 0.125f;
        // The angle advances once per drawn frame, so the speed depends on frame rate. 360 / 0.125
        // = 2880 frames per turn, about 48 s at 60 fps. Wrapping keeps the float small.
        if (rotationAngle >= 360f) {
            rotationAngle -= 360f;
        }

        int maxDim = Math.max(Math.max(gridToRender.sizeX, gridToRender.sizeY), gridToRender.sizeZ);
        // An empty-sized grid returns before voxelScale divides by maxDim.
        if (maxDim == 0) {
            return;
        }

        // voxelScale makes the longest axis span 70% of the box. With boxSize 84 and maxDim 64
        // that is 58.8 / 64 ≈ 0.92 px per voxel; at 32 it is about 1.84.
        float centerX = gridToRender.sizeX / 2f;
        float centerY = gridToRender.sizeY / 2f;
        float centerZ = gridToRender.sizeZ / 2f;

        // Scale to fill preview box (smaller voxels for higher resolutions)
        float voxelScale = (boxSize * 0.7f) / maxDim;
        int boxCenterX = boxX + boxSize / 2;
        int boxCenterY = boxY + boxSize / 2;

        // Set up 3D transform
        class_4587 matrices = context.method_51448();
        // The early returns above happen before this push, so every push here is paired with the
        // pop at the end of the method.
        matrices.method_22903();

        // Move to preview box center
        matrices.method_46416(boxCenterX, boxCenterY, 100.0F);

        // Tilt downward so we see more of the tops of voxels
        float tiltAngle = -30.0f;  // Tilt downward 30 degrees
        // These matrix calls apply to vertices in reverse order. The grid is first shifted so its
        // centre is at the origin, then scaled, spun about Y, tilted, and finally moved to the box
        // centre.
        matrices.method_22907(new Quaternionf().rotationX((float) Math.toRadians(tiltAngle)));

        // Apply rotation around Y axis
        matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(rotationAngle)));

        // Scale (negate Y to match the GUI's Y-down coordinate system)
        matrices.method_22905(voxelScale, -voxelScale, voxelScale);

        // Center the grid (grid Y and Z axes are swapped)
        matrices.method_46416(-centerX, -centerZ, -centerY);

        // Set up rendering for colored voxels
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        // Culling is turned back on and depth test and blend are turned off after the loop, so the
        // rest of the GUI draws with its usual state.
        RenderSystem.disableCull();  // Disable backface culling to see all faces

        // Set shader for colored rendering
        RenderSystem.setShader(class_757::method_34540);

        class_289 tessellator = class_289.method_1348();

        // Render voxels with solid colors - all same color (light blue)
        for (int[] voxel : gridToRender.voxels) {
            // Grid components 1 and 2 are passed as y and z, so the grid's third component becomes
            // the vertical axis. The centring translate above uses centerZ for y and centerY for z
            // to match.
            renderVoxelCube(matrices, tessellator, voxel[0], voxel[2], voxel[1]);
        }

        // Restore rendering state
        RenderSystem.enableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.disableBlend();

        matrices.method_22909();
    }

    /**
     * Render a single voxel cube at the given position with per-face shading.
     */
    private void renderVoxelCube(class_4587 matrices, class_289 tessellator, int vx, int vy, int vz) {
        matrices.method_22903();
        matrices.method_46416(vx, vy, vz);

        Matrix4f matrix = matrices.method_23760().method_23761();
        // Each cube begins its own buffer, which is ended and drawn at the bottom of this method
        // before the next cube starts one.
        class_287 buffer = tessellator.method_60827(class_293.class_5596.field_27382, class_290.field_1576);

        // All voxels rendered in neutral light blue
        float r = 0.3f;   // Low red
        float g = 0.7f;   // Medium green
        float b = 0.9f;   // High blue (light blue)
        float a = 1.0f;   // Fully solid

        // Define cube vertices (1x1x1 voxel)
        float x0 = 0, y0 = 0, z0 = 0;
        // Six faces of four vertices each, 24 in all, on a unit cube at the translated voxel
        // origin.
        float x1 = 1, y1 = 1, z1 = 1;

        // Draw 6 faces with slight shading for 3D effect
        // Top face (brightest)
        float topMult = 1.0f;
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r * topMult, g * topMult, b * topMult, a);
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r * topMult, g * topMult, b * topMult, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r * topMult, g * topMult, b * topMult, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r * topMult, g * topMult, b * topMult, a);

        // Front face
        float frontMult = 0.8f;
        // Opposite sides share a multiplier: front and back 0.8, left and right 0.6. Top 1.0 and
        // bottom 0.4 make the tilted view readable.
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r * frontMult, g * frontMult, b * frontMult, a);
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r * frontMult, g * frontMult, b * frontMult, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r * frontMult, g * frontMult, b * frontMult, a);
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r * frontMult, g * frontMult, b * frontMult, a);

        // Right face
        float rightMult = 0.6f;
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r * rightMult, g * rightMult, b * rightMult, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r * rightMult, g * rightMult, b * rightMult, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r * rightMult, g * rightMult, b * rightMult, a);
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r * rightMult, g * rightMult, b * rightMult, a);

        // Back face
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r * frontMult, g * frontMult, b * frontMult, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r * frontMult, g * frontMult, b * frontMult, a);
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r * frontMult, g * frontMult, b * frontMult, a);
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r * frontMult, g * frontMult, b * frontMult, a);

        // Left face
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r * rightMult, g * rightMult, b * rightMult, a);
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r * rightMult, g * rightMult, b * rightMult, a);
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r * rightMult, g * rightMult, b * rightMult, a);
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r * rightMult, g * rightMult, b * rightMult, a);

        // Bottom face (darkest)
        float bottomMult = 0.4f;
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r * bottomMult, g * bottomMult, b * bottomMult, a);
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r * bottomMult, g * bottomMult, b * bottomMult, a);
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r * bottomMult, g * bottomMult, b * bottomMult, a);
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r * bottomMult, g * bottomMult, b * bottomMult, a);

        class_286.method_43433(buffer.method_60800());
        matrices.method_22909();
    }

    /**
     * Draw arrow shape for progress indicator.
     */
    private void drawArrow(class_332 context, int ax, int ay, int color) {
        // Arrow shaft (horizontal bar)
        context.method_25294(ax, ay + 2, ax + 96, ay + 6, color);

        // Arrow head (triangle pointing right)
        context.method_25294(ax + 95, ay, ax + 96, ay + 8, color);
        context.method_25294(ax + 96, ay + 1, ax + 97, ay + 7, color);
        context.method_25294(ax + 97, ay + 2, ax + 98, ay + 6, color);
        context.method_25294(ax + 98, ay + 3, ax + 102, ay + 5, color);
    }

    /**
     * Draw arrow shape with progress (partial fill) - fills from left to right.
     */
    private void drawArrowProgress(class_332 context, int ax, int ay, int width, int color) {
        // A zero or negative width draws nothing, so 0 % leaves only the gray arrow.
        if (width <= 0) return;

        // Fill the shaft from the left up to the given width
        int bodyFill = Math.min(width, 96);  // Max fill is 96 pixels of shaft
        // The fill stops at the 96 px shaft. Anything past that is drawn as head pieces below.
        context.method_25294(ax, ay + 2, ax + bodyFill, ay + 6, color);

        // Add partial arrow head if width extends past the shaft
        if (width > 96) {
            // headProgress 1 fills the first head column, 2 the second, and 3 or more the tip out
            // to ax + 102. Only a fill of 99 or more shows the whole tip.
            int headProgress = width - 96;
            if (headProgress >= 1) {
                context.method_25294(ax + 96, ay + 1, ax + 97, ay + 7, color);
            }
            if (headProgress >= 2) {
                context.method_25294(ax + 97, ay + 2, ax + 98, ay + 6, color);
            }
            if (headProgress >= 3) {
                context.method_25294(ax + 98, ay + 3, ax + 102, ay + 5, color);
            }
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Allow typing in prompt field
        if (promptField.method_25370()) {
            // Escape only drops focus from the field. Returning true keeps super from handling the
            // key.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                promptField.method_25365(false);
                return true;
            }
            // Enter generates directly, with the same guards as the Go button.
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                onGenerateClicked();
                return true;
            }
            // While the field is focused, other keys go only to the field and super never sees
            // them.
            return promptField.method_25404(keyCode, scanCode, modifiers);
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (promptField.method_25370()) {
            return promptField.method_25400(chr, modifiers);
        }
        return super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A click that the field accepts also makes it the focused element before super handles
        // anything else.
        if (promptField.method_25402(mouseX, mouseY, button)) {
            this.method_25395(promptField);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }
}
