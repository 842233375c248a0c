/*
 * Runs a device-code account link. It asks the API client for a code and a verification URL, shows
 * them, opens the URL in the browser, and polls until the code is verified, rejected or expired.
 * Network calls run as CompletableFuture background tasks, and each result is handed back through
 * field_22787.execute, so the fields that rendering reads change on the client thread. The State
 * value selects what method_25394 draws and which of the copy and retry buttons is visible.
 * method_25393 drives polling each tick, and a verified status saves the token and email to
 * VoxelGenConfig.
 */
package com.pelrerex.client;

import com.pelrerex.PelreRexMod;
import com.pelrerex.api.VoxelGenApiClient;
import com.pelrerex.config.VoxelGenConfig;

import java.net.URI;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Screen for device code authentication.
 * Displays a code and polls for verification status.
 */
public class DeviceAuthScreen extends class_437 {
    
    /**
     * LOADING while a code request is in flight; SHOWING_CODE and POLLING while waiting, both
     * rendered and polled the same way; SUCCESS and ERROR hold until Retry or close.
     */
    private enum State {
        LOADING,
        SHOWING_CODE,
        POLLING,
        SUCCESS,
        ERROR
    }
    
    private State state = State.LOADING;
    private String code = "";
    /**
     * Sent with the code on each poll but never drawn.
     */
    private String deviceSecret = "";
    private String verifyUrl = "";
    private int expiresIn = 0;
    /**
     * Absolute wall-clock deadline in milliseconds, set from expiresIn when a code arrives.
     */
    private long expirationTime = 0;
    private String errorMessage = "";
    private String linkedEmail = "";
    
    private class_4185 copyButton;
    private class_4185 closeButton;
    private class_4185 retryButton;
    
    private final VoxelGenApiClient apiClient;
    /**
     * Holds the latest background task, either the code request or the most recent poll;
     * method_25419 cancels it if it has not finished.
     */
    private CompletableFuture<Void> pollingFuture;
    private long lastPollTime = 0;
    /**
     * The minimum gap between poll requests; method_25393 checks every tick, but at most one
     * request is sent per interval.
     */
    private static final long POLL_INTERVAL_MS = 3000; // 3 seconds
    
    public DeviceAuthScreen() {
        super(class_2561.method_43470("Link Account"));
        this.apiClient = new VoxelGenApiClient();
    }
    
    @Override
    protected void method_25426() {
        super.method_25426();
        // A resize runs this again; the code on display stays
        boolean firstInit = copyButton == null;
        
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        
        // Copy button (shown when code is displayed)
        copyButton = class_4185.method_46430(
            class_2561.method_43470("Copy Code"),
            button -> copyCodeToClipboard()
        )
        .method_46434(centerX - 60, centerY + 60, 120, 20)
        .method_46431();
        // Hidden until a code arrives; copy and retry share one position, and the state decides
        // which one shows.
        copyButton.field_22764 = false;
        method_37063(copyButton);
        
        // Close button
        closeButton = class_4185.method_46430(
            class_2561.method_43470("Close"),
            button -> method_25419()
        )
        .method_46434(centerX - 60, centerY + 85, 120, 20)
        .method_46431();
        method_37063(closeButton);
        
        // Retry button (shown on error)
        retryButton = class_4185.method_46430(
            class_2561.method_43470("Retry"),
            button -> requestNewCode()
        )
        .method_46434(centerX - 60, centerY + 60, 120, 20)
        .method_46431();
        retryButton.field_22764 = false;
        method_37063(retryButton);
        
        // Start by requesting a device code
        if (firstInit) {
            // Only the first init requests a code; requestNewCode touches the buttons created
            // above, so it must run after them.
            requestNewCode();
        } else {
            // On a resize the new buttons take their visibility from the current state instead of
            // starting a new request.
            copyButton.field_22764 = state == State.SHOWING_CODE || state == State.POLLING;
            retryButton.field_22764 = state == State.ERROR;
        }
    }
    
    /**
     * Relies on the buttons created in method_25426, which calls this last on the first init; a
     * later init (a resize) rebuilds the buttons and keeps the code.
     */
    private void requestNewCode() {
        // Clearing the code makes the empty-code guard in pollDeviceCode skip polling until a new
        // code is stored.
        state = State.LOADING;
        errorMessage = "";
        code = "";
        copyButton.field_22764 = false;
        retryButton.field_22764 = false;
        
        pollingFuture = CompletableFuture.runAsync(() -> {
            try {
                VoxelGenApiClient.DeviceCodeResult result = apiClient.requestDeviceCode();
                
                // The background task only makes the request; the fields are updated on the client
                // thread.
                this.field_22787.execute(() -> {
                    code = result.code();
                    deviceSecret = result.deviceSecret();
                    verifyUrl = result.verifyUrl();
                    expiresIn = result.expiresIn();
                    // Multiplying by 1000L keeps the arithmetic in long; expiresIn 600 puts the
                    // deadline 600000 ms from now.
                    expirationTime = System.currentTimeMillis() + (expiresIn * 1000L);
                    
                    state = State.SHOWING_CODE;
                    copyButton.field_22764 = true;
                    
                    // Start polling
                    startPolling();
                    
                    // Auto-open browser after short delay
                    CompletableFuture.runAsync(() -> {
                        try {
                            // Waits 1.5 s on a separate task before opening verifyUrl; an
                            // interruption only cuts the wait short.
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            // Ignore
                        }
                        try {
                            // Any failure to open the browser, including a malformed URL, is only
                            // logged, and the URL stays on screen.
                            class_156.method_668().method_673(new URI(verifyUrl));
                        } catch (Exception e) {
                            PelreRexMod.LOGGER.error("Failed to open browser", e);
                        }
                    });
                });
            } catch (Exception e) {
                PelreRexMod.LOGGER.error("Failed to request device code", e);
                // The exception message becomes the on-screen error, and Retry is offered.
                this.field_22787.execute(() -> {
                    state = State.ERROR;
                    errorMessage = "Failed to connect: " + e.getMessage();
                    retryButton.field_22764 = true;
                });
            }
        });
    }
    
    private void startPolling() {
        state = State.POLLING;
        // Starting the timer now makes the first poll request wait a full POLL_INTERVAL_MS after
        // the code arrives.
        lastPollTime = System.currentTimeMillis();
    }
    
    private void pollDeviceCode() {
        // Called on every tick while waiting; these guards return early until a request is due.
        if (state != State.POLLING && state != State.SHOWING_CODE) {
            return;
        }
        
        if (code.isEmpty() || deviceSecret.isEmpty()) {
            return;
        }
        
        // Check expiration
        if (System.currentTimeMillis() > expirationTime) {
            // Expiry is checked before the interval, so it is caught on the first tick past the
            // deadline, even between polls.
            state = State.ERROR;
            errorMessage = "Code expired. Please try again.";
            copyButton.field_22764 = false;
            retryButton.field_22764 = true;
            return;
        }
        
        // Poll at intervals
        if (System.currentTimeMillis() - lastPollTime < POLL_INTERVAL_MS) {
            return;
        }
        // The timestamp is taken when a request is sent, not when it finishes, so requests are
        // spaced by send time.
        lastPollTime = System.currentTimeMillis();
        
        pollingFuture = CompletableFuture.runAsync(() -> {
            try {
                VoxelGenApiClient.DeviceCodeStatus status = apiClient.pollDeviceCode(code, deviceSecret);
                
                this.field_22787.execute(() -> {
                    // Only verified and failed statuses change the state; any other status leaves
                    // it as is, and the next interval polls again.
                    if (status.isVerified()) {
                        // Success! Save the token
                        VoxelGenConfig.getInstance().setAuth(status.token(), status.email());
                        linkedEmail = status.email();
                        state = State.SUCCESS;
                        copyButton.field_22764 = false;
                    } else if (status.isFailed()) {
                        state = State.ERROR;
                        // Falls back to a fixed message when the status carries no error text.
                        errorMessage = status.error() != null ? status.error() : "Verification failed";
                        copyButton.field_22764 = false;
                        retryButton.field_22764 = true;
                    }
                    // If still pending, keep polling
                });
            } catch (Exception e) {
                // A failed poll leaves the state and timer unchanged, so polling resumes at the
                // next interval until the code expires.
                PelreRexMod.LOGGER.error("Failed to poll device code", e);
                // Don't change state on poll failure, just log
            }
        });
    }
    
    private void copyCodeToClipboard() {
        // Does nothing while no code is loaded.
        if (!code.isEmpty()) {
            class_310.method_1551().field_1774.method_1455(code);
            copyButton.method_25355(class_2561.method_43470("Copied!"));
            
            // Reset button text after delay
            CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS).execute(() -> {
                // The reset runs on a timer thread and moves to the client thread before it
                // changes the button label.
                this.field_22787.execute(() -> {
                    copyButton.method_25355(class_2561.method_43470("Copy Code"));
                });
            });
        }
    }
    
    @Override
    public void method_25393() {
        super.method_25393();
        
        if (state == State.SHOWING_CODE || state == State.POLLING) {
            pollDeviceCode();
        }
    }
    
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Background is drawn in method_25394 instead
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Semi-transparent background
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        
        // Title
        drawCenteredText(context, "Link Your VoxelGen Account", centerX, centerY - 90, 0xFFFFFF);
        
        // Exactly one branch draws each frame; super.method_25394 afterwards draws the buttons
        // over the text.
        switch (state) {
            case LOADING:
                drawCenteredText(context, "Requesting code...", centerX, centerY, 0xAAAAAA);
                break;
                
            case SHOWING_CODE:
            case POLLING:
                renderCodeDisplay(context, centerX, centerY);
                break;
                
            case SUCCESS:
                renderSuccess(context, centerX, centerY);
                break;
                
            case ERROR:
                renderError(context, centerX, centerY);
                break;
        }
        
        super.method_25394(context, mouseX, mouseY, delta);
    }
    
    private void renderCodeDisplay(class_332 context, int centerX, int centerY) {
        // URL instruction
        drawCenteredText(context, "Visit:", centerX, centerY - 60, 0xAAAAAA);
        drawCenteredText(context, verifyUrl, centerX, centerY - 45, 0x55FFFF);
        
        // Code display (large)
        drawCenteredText(context, "Enter this code:", centerX, centerY - 20, 0xAAAAAA);
        
        // Draw code box
        int codeBoxWidth = 160;
        int codeBoxHeight = 40;
        int boxX = centerX - codeBoxWidth / 2;
        int boxY = centerY - 5;
        
        // Box border
        context.method_25294(boxX - 2, boxY - 2, boxX + codeBoxWidth + 2, boxY + codeBoxHeight + 2, 0xFF000000);
        context.method_25294(boxX, boxY, boxX + codeBoxWidth, boxY + codeBoxHeight, 0xFF1A1A3A);
        
        // Draw code text (large, centered)
        String codeDisplay = formatCode(code);
        // The code is drawn at twice the normal size, so its measured width is doubled to centre
        // it.
        int codeWidth = this.field_22793.method_1727(codeDisplay) * 2;
        int codeX = centerX - codeWidth / 2;
        // (40 - 16) / 2 puts the text 12 pixels below the box top, leaving 16 pixels for the
        // doubled text.
        int codeY = boxY + (codeBoxHeight - 16) / 2;
        
        // Push and pop confine the translate and scale to the code text, which is then drawn at
        // 0,0 in the moved, scaled space.
        context.method_51448().method_22903();
        context.method_51448().method_46416(codeX, codeY, 0);
        context.method_51448().method_22905(2, 2, 1);
        context.method_51433(this.field_22793, codeDisplay, 0, 0, 0xFFFF55, false);
        context.method_51448().method_22909();
        
        // Expiration timer
        long remainingMs = expirationTime - System.currentTimeMillis();
        if (remainingMs > 0) {
            // Example: 125000 ms left gives 125 s, shown as "2:05"; under 60 s the text turns red,
            // and nothing is shown once the deadline has passed.
            int remainingSecs = (int)(remainingMs / 1000);
            int minutes = remainingSecs / 60;
            int seconds = remainingSecs % 60;
            String timerText = String.format("Expires in %d:%02d", minutes, seconds);
            int timerColor = remainingSecs < 60 ? 0xFF5555 : 0xAAAAAA;
            drawCenteredText(context, timerText, centerX, centerY + 45, timerColor);
        }
        
        // Waiting indicator
        drawCenteredText(context, "Waiting for verification...", centerX, centerY + 110, 0x888888);
    }
    
    private void renderSuccess(class_332 context, int centerX, int centerY) {
        drawCenteredText(context, "Success!", centerX, centerY - 20, 0x55FF55);
        drawCenteredText(context, "Account linked as:", centerX, centerY + 5, 0xAAAAAA);
        drawCenteredText(context, linkedEmail, centerX, centerY + 20, 0xFFFFFF);
        drawCenteredText(context, "You can now generate models!", centerX, centerY + 45, 0x55FF55);
    }
    
    private void renderError(class_332 context, int centerX, int centerY) {
        drawCenteredText(context, "Error", centerX, centerY - 20, 0xFF5555);
        drawCenteredText(context, errorMessage, centerX, centerY + 5, 0xAAAAAA);
    }
    
    private void drawCenteredText(class_332 context, String text, int x, int y, int color) {
        // x is the centre; the text starts half its measured width to the left.
        context.method_51433(this.field_22793, text, x - this.field_22793.method_1727(text) / 2, y, color, false);
    }
    
    private String formatCode(String code) {
        // Format as XXX XXX for readability
        if (code.length() == 6) {
            // A six-character code is split into two groups of three, so "ABC123" becomes "ABC
            // 123"; any other length is shown unchanged.
            return code.substring(0, 3) + " " + code.substring(3);
        }
        return code;
    }
    
    @Override
    public void method_25419() {
        // Cancel polling
        if (pollingFuture != null && !pollingFuture.isDone()) {
            // Only a task that has not finished is cancelled; closing then goes ahead as normal.
            pollingFuture.cancel(true);
        }
        super.method_25419();
    }
    
    public boolean method_25421() {
        // Returning false keeps the game running while the player links the account.
        return false;
    }
}
