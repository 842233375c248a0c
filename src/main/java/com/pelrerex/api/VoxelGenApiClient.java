package com.pelrerex.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelrerex.PelreRexMod;
import com.pelrerex.config.VoxelGenConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Client for the VoxelGen AI 3D generation API.
 */
public class VoxelGenApiClient {

    // Set to true to simulate a zero credit balance for testing
    public static boolean MOCK_ZERO_CREDITS = false;

    /**
     * Exception thrown when authentication fails.
     */
    public static class AuthenticationException extends Exception {
        public AuthenticationException(String message) {
            super(message);
        }
    }

    /**
     * Exception thrown when user has insufficient credits for generation.
     */
    public static class InsufficientCreditsException extends Exception {
        private final int required;
        private final int available;

        public InsufficientCreditsException(int required, int available) {
            super("Insufficient credits: need " + required + ", have " + available);
            this.required = required;
            this.available = available;
        }

        public int getRequired() { return required; }
        public int getAvailable() { return available; }
    }

    private final HttpClient httpClient;
    private final Gson gson;
    private final VoxelGenConfig config;

    /**
     * Result from requesting a device code.
     */
    public record DeviceCodeResult(
        String code,
        String deviceSecret,
        String expiresAt,
        int expiresIn,
        String verifyUrl
    ) {}

    /**
     * Status of a device code.
     */
    public record DeviceCodeStatus(
        String status,      // "pending", "verified", "expired", "used" or "error"
        String token,       // Set when the response includes a token
        String email,       // Set when the response includes an email
        String error        // Error message, if any
    ) {
        public boolean isPending() { return "pending".equals(status); }
        public boolean isVerified() { return "verified".equals(status); }
        public boolean isExpired() { return "expired".equals(status); }
        public boolean isUsed() { return "used".equals(status); }
        /**
         * A "pending" or "verified" status still counts as failed when the server also sends an
         * error message. The "error" status built by pollDeviceCode is failed only because its
         * error field is set.
         */
        public boolean isFailed() { return isExpired() || isUsed() || error != null; }
    }

    /**
     * Result from creating a generation task.
     */
    public record GenerationResult(
        String generationId,
        String taskId,
        String status,      // e.g. "processing", "running", "queued", "complete", "failed"
        int progress,
        String modelUrl,
        String error        // Error message if failed
    ) {
        public boolean isComplete() { return "complete".equals(status); }
        public boolean isFailed() { return "failed".equals(status); }
        /**
         * For a status outside these five values, isComplete, isFailed and isProcessing are all
         * false.
         */
        public boolean isProcessing() { return "processing".equals(status) || "running".equals(status) || "queued".equals(status); }
    }

    public VoxelGenApiClient() {
        // The 30-second connect timeout applies to every request. Only the download and the upload
        // set a per-request timeout of their own.
        this.httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(30))
            .build();
        this.gson = new Gson();
        // The config is captured once, but the base URL and token are read from it on every call,
        // so changes apply to the next request.
        this.config = VoxelGenConfig.getInstance();
    }

    /**
     * Request a new device verification code.
     * This is a public endpoint that doesn't require authentication.
     */
    public DeviceCodeResult requestDeviceCode() throws IOException, InterruptedException {
        String baseUrl = config.getApiBaseUrl();

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(baseUrl + "/api/auth/device"))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.noBody())
            .build();

        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        String responseBody = response.body();
        // Only the status code is logged, so the body carrying deviceSecret stays out of the log.
        PelreRexMod.LOGGER.debug("Device code response: HTTP " + response.statusCode());

        if (response.statusCode() != 200) {
            throw new IOException("Failed to request device code: HTTP " + response.statusCode());
        }

        JsonObject result = gson.fromJson(responseBody, JsonObject.class);

        // All five fields are read without a has() check, so the response has to contain each of
        // them.
        return new DeviceCodeResult(
            result.get("code").getAsString(),
            result.get("deviceSecret").getAsString(),
            result.get("expiresAt").getAsString(),
            result.get("expiresIn").getAsInt(),
            result.get("verifyUrl").getAsString()
        );
    }

    /**
     * Poll the status of a device code.
     * Returns the current status and token (if present).
     */
    public DeviceCodeStatus pollDeviceCode(String code, String secret) throws IOException, InterruptedException {
        String baseUrl = config.getApiBaseUrl();

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(baseUrl + "/api/auth/device/" + code + "/status?secret=" + secret))
            .GET()
            .build();

        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        String responseBody = response.body();
        PelreRexMod.LOGGER.debug("Device code status response: HTTP " + response.statusCode());

        // A 404 is reported as "expired" rather than thrown, so isFailed() is true and a caller
        // polling this code stops.
        if (response.statusCode() == 404) {
            return new DeviceCodeStatus("expired", null, null, "Invalid code");
        }

        // Any other non-200 answer becomes status "error" with the HTTP code as its message, which
        // isFailed() also treats as failed.
        if (response.statusCode() != 200) {
            return new DeviceCodeStatus("error", null, null, "HTTP " + response.statusCode());
        }

        JsonObject result = gson.fromJson(responseBody, JsonObject.class);

        String status = result.get("status").getAsString();
        // status is required, while token, email and error are null whenever the response leaves
        // them out.
        String token = result.has("token") ? result.get("token").getAsString() : null;
        String email = result.has("email") ? result.get("email").getAsString() : null;
        String error = result.has("error") ? result.get("error").getAsString() : null;

        return new DeviceCodeStatus(status, token, email, error);
    }

    /**
     * Get the user's current credit balance.
     * @throws AuthenticationException if token is invalid
     */
    public int getCredits() throws IOException, InterruptedException, AuthenticationException {
        // This only checks what the config reports. An expired token is detected by the 401 check
        // below.
        if (!config.isAuthenticated()) {
            throw new AuthenticationException("Not authenticated");
        }

        // Mock 0 credits for testing if flag is enabled
        if (MOCK_ZERO_CREDITS) {
            // The mock sits after the authentication check, so it still needs a linked account. It
            // affects only this method, and generation requests still reach the server.
            PelreRexMod.LOGGER.info("[MOCK] Returning 0 credits for testing");
            return 0;
        }

        String baseUrl = config.getApiBaseUrl();

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(baseUrl + "/api/credits/balance"))
            .header("Authorization", "Bearer " + config.getApiToken())
            .GET()
            .build();

        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

        if (response.statusCode() == 401) {
            throw new AuthenticationException("Invalid or expired token");
        }

        if (response.statusCode() != 200) {
            throw new IOException("Failed to get credits: HTTP " + response.statusCode());
        }

        JsonObject result = gson.fromJson(response.body(), JsonObject.class);
        return result.get("credits").getAsInt();
    }

    /**
     * Create a new text-to-3D generation task.
     * @param prompt The text prompt for the 3D model
     * @return GenerationResult with taskId for status polling
     * @throws AuthenticationException if authentication fails
     * @throws InsufficientCreditsException if user has insufficient credits
     */
    public GenerationResult createTextGeneration(String prompt) throws IOException, InterruptedException, AuthenticationException, InsufficientCreditsException {
        // The token is read from config at call time. The two-argument form lets background work
        // use a token that was fixed earlier.
        return createTextGeneration(prompt, config.getApiToken());
    }

    /**
     * Create a new text-to-3D generation task with explicit token.
     * @param prompt The text prompt for the 3D model
     * @param authToken The auth token to use
     * @return GenerationResult with taskId for status polling
     * @throws AuthenticationException if authentication fails
     * @throws InsufficientCreditsException if user has insufficient credits
     */
    public GenerationResult createTextGeneration(String prompt, String authToken) throws IOException, InterruptedException, AuthenticationException, InsufficientCreditsException {
        if (authToken == null || authToken.isEmpty()) {
            throw new AuthenticationException("Not authenticated");
        }

        String baseUrl = config.getApiBaseUrl();

        JsonObject body = new JsonObject();
        body.addProperty("prompt", prompt);

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(baseUrl + "/api/generate"))
            .header("Content-Type", "application/json")
            .header("Authorization", "Bearer " + authToken)
            .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(body)))
            .build();

        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        String responseBody = response.body();
        PelreRexMod.LOGGER.info("Create generation response: " + responseBody);

        if (response.statusCode() == 401) {
            throw new AuthenticationException("Invalid or expired token");
        }

        if (response.statusCode() == 402) {
            JsonObject result = gson.fromJson(responseBody, JsonObject.class);
            // When the 402 body lacks these fields, the exception falls back to 20 required and 0
            // available. For example, a body of {"available":5} gives "Insufficient credits: need
            // 20, have 5".
            int required = result.has("required") ? result.get("required").getAsInt() : 20;
            int available = result.has("available") ? result.get("available").getAsInt() : 0;
            throw new InsufficientCreditsException(required, available);
        }

        if (response.statusCode() != 200) {
            JsonObject result = gson.fromJson(responseBody, JsonObject.class);
            String error = result.has("error") ? result.get("error").getAsString() : "Unknown error";
            throw new IOException("Failed to create generation: " + error);
        }

        JsonObject result = gson.fromJson(responseBody, JsonObject.class);
        // The create call only returns ids. The status is fixed to "processing" with progress 0,
        // and the model URL comes later from getGenerationStatus.
        return new GenerationResult(
            result.get("generationId").getAsString(),
            result.get("taskId").getAsString(),
            "processing",
            0,
            null,
            null
        );
    }

    /**
     * Create a new image-to-3D generation task.
     * @param imageToken The uploaded image token from uploadImage()
     * @return GenerationResult with taskId for status polling
     * @throws AuthenticationException if authentication fails
     * @throws InsufficientCreditsException if user has insufficient credits
     */
    public GenerationResult createImageGeneration(String imageToken) throws IOException, InterruptedException, AuthenticationException, InsufficientCreditsException {
        // Same as the text case: the configured token is read now, and an empty one is rejected by
        // the overload before any request is sent.
        return createImageGeneration(imageToken, config.getApiToken());
    }

    /**
     * Create a new image-to-3D generation task with explicit token.
     * @param imageToken The uploaded image token from uploadImage()
     * @param authToken The auth token to use
     * @return GenerationResult with taskId for status polling
     * @throws AuthenticationException if authentication fails
     * @throws InsufficientCreditsException if user has insufficient credits
     */
    public GenerationResult createImageGeneration(String imageToken, String authToken) throws IOException, InterruptedException, AuthenticationException, InsufficientCreditsException {
        if (authToken == null || authToken.isEmpty()) {
            throw new AuthenticationException("Not authenticated");
        }

        String baseUrl = config.getApiBaseUrl();

        JsonObject body = new JsonObject();
        body.addProperty("imageToken", imageToken);

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(baseUrl + "/api/generate"))
            .header("Content-Type", "application/json")
            .header("Authorization", "Bearer " + authToken)
            .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(body)))
            .build();

        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        String responseBody = response.body();
        PelreRexMod.LOGGER.info("Create image generation response: " + responseBody);

        if (response.statusCode() == 401) {
            throw new AuthenticationException("Invalid or expired token");
        }

        if (response.statusCode() == 402) {
            JsonObject result = gson.fromJson(responseBody, JsonObject.class);
            int required = result.has("required") ? result.get("required").getAsInt() : 20;
            int available = result.has("available") ? result.get("available").getAsInt() : 0;
            throw new InsufficientCreditsException(required, available);
        }

        if (response.statusCode() != 200) {
            JsonObject result = gson.fromJson(responseBody, JsonObject.class);
            String error = result.has("error") ? result.get("error").getAsString() : "Unknown error";
            throw new IOException("Failed to create generation: " + error);
        }

        JsonObject result = gson.fromJson(responseBody, JsonObject.class);
        return new GenerationResult(
            result.get("generationId").getAsString(),
            result.get("taskId").getAsString(),
            "processing",
            0,
            null,
            null
        );
    }

    /**
     * Get the status of a generation task.
     */
    public GenerationResult getGenerationStatus(String taskId) throws IOException, InterruptedException, AuthenticationException {
        return getGenerationStatus(taskId, config.getApiToken());
    }

    /**
     * Get the status of a generation task with explicit token (for async calls).
     */
    public GenerationResult getGenerationStatus(String taskId, String authToken) throws IOException, InterruptedException, AuthenticationException {
        if (authToken == null || authToken.isEmpty()) {
            throw new AuthenticationException("Not authenticated");
        }

        String baseUrl = config.getApiBaseUrl();

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(baseUrl + "/api/status/" + taskId))
            .header("Authorization", "Bearer " + authToken)
            .GET()
            .build();

        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        String responseBody = response.body();
        PelreRexMod.LOGGER.debug("Generation status response: " + responseBody);

        // A 401 is the only status answer that throws, so it ends a workflow through the
        // authentication catch, not through isFailed().
        if (response.statusCode() == 401) {
            throw new AuthenticationException("Invalid or expired token");
        }

        // A non-200 answer other than 401 is returned as a "failed" result instead of being
        // thrown. The async workflows then end through onError with the server's error text, or
        // with the HTTP code when the body has none.
        if (response.statusCode() != 200) {
            JsonObject result = gson.fromJson(responseBody, JsonObject.class);
            String error = result.has("error") ? result.get("error").getAsString() : "HTTP " + response.statusCode();
            return new GenerationResult(null, taskId, "failed", 0, null, error);
        }

        JsonObject result = gson.fromJson(responseBody, JsonObject.class);

        String status = result.get("status").getAsString();
        // progress defaults to 0 and modelUrl and error to null when the response leaves them out;
        // only status is required.
        int progress = result.has("progress") ? result.get("progress").getAsInt() : 0;
        String modelUrl = result.has("modelUrl") ? result.get("modelUrl").getAsString() : null;
        String error = result.has("error") ? result.get("error").getAsString() : null;

        // generationId is always null here, and taskId is the argument passed in, not a value read
        // from the response.
        return new GenerationResult(
            null,
            taskId,
            status,
            progress,
            modelUrl,
            error
        );
    }

    /**
     * Download a model file from the given URL.
     */
    public void downloadModel(String url, Path outputPath) throws IOException, InterruptedException {
        // A 200 response body is streamed straight into outputPath, replacing any existing file
        // there; any other status throws and leaves the file alone. No Authorization header is
        // sent, so modelUrl has to be fetchable without the bearer token.
        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(url))
            .GET()
            .timeout(Duration.ofMinutes(5))
            .build();

        HttpResponse<InputStream> response = httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream());

        try (InputStream in = response.body()) {
            if (response.statusCode() != 200) {
                throw new IOException("Failed to download model: HTTP " + response.statusCode());
            }
            Files.copy(in, outputPath, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Full generation workflow: create task, poll for completion, download result.
     *
     * @param prompt The text prompt
     * @param outputPath Where to save the downloaded model
     * @param onProgress Callback for progress updates (called with each status result)
     * @param onComplete Callback when generation completes successfully
     * @param onError Callback for errors
     * @return CompletableFuture that completes when generation is done
     */
    public CompletableFuture<Void> generateAsync(
        String prompt,
        Path outputPath,
        Consumer<GenerationResult> onProgress,
        Consumer<Path> onComplete,
        Consumer<String> onError
    ) {
        // The configured token is read once, here, before the task starts. Later changes to the
        // configured token do not affect a workflow that is already running.
        return generateAsync(prompt, outputPath, config.getApiToken(), onProgress, onComplete, onError);
    }

    /**
     * Full generation workflow with explicit token.
     */
    public CompletableFuture<Void> generateAsync(
        String prompt,
        Path outputPath,
        String authToken,
        Consumer<GenerationResult> onProgress,
        Consumer<Path> onComplete,
        Consumer<String> onError
    ) {
        // runAsync without an executor runs on ForkJoinPool.commonPool(). The three-second sleeps
        // block that thread, and onProgress, onComplete and onError are all called on it, not on
        // the caller's thread.
        return CompletableFuture.runAsync(() -> {
            try {
                // Create generation task
                GenerationResult creation = createTextGeneration(prompt, authToken);
                String taskId = creation.taskId();

                PelreRexMod.LOGGER.info("Created VoxelGen task: " + taskId);

                // Poll for completion
                while (true) {
                    // Polling goes on every three seconds for any status other than "complete" or
                    // "failed", including values isProcessing() does not list. The loop ends only
                    // through one of the returns or an exception.
                    GenerationResult status = getGenerationStatus(taskId, authToken);
                    onProgress.accept(status);

                    if (status.isComplete()) {
                        if (status.modelUrl() != null) {
                            downloadModel(status.modelUrl(), outputPath);
                            onComplete.accept(outputPath);
                            return;
                        } else {
                            onError.accept("No model URL in completed task");
                            return;
                        }
                    }

                    if (status.isFailed()) {
                        onError.accept("Task failed: " + (status.error() != null ? status.error() : status.status()));
                        return;
                    }

                    // Wait before next poll
                    Thread.sleep(3000);
                }

            } catch (AuthenticationException e) {
                // The two specific catches have to stay ahead of catch (Exception), which would
                // otherwise make them unreachable and fail to compile.
                PelreRexMod.LOGGER.error("Authentication error during generation", e);
                onError.accept("Authentication failed. Please re-link your account.");
            } catch (InsufficientCreditsException e) {
                PelreRexMod.LOGGER.error("Insufficient credits", e);
                onError.accept("Insufficient credits. Visit modelshop.example to purchase more.");
            } catch (Exception e) {
                PelreRexMod.LOGGER.error("Generation failed", e);
                // Interruption, I/O and parsing failures also arrive here. getMessage() can be
                // null, in which case onError receives null.
                onError.accept(e.getMessage());
            }
        });
    }

    /**
     * Full image-to-3D generation workflow: create task, poll for completion, download result.
     *
     * @param imageToken The uploaded image token from uploadImage()
     * @param outputPath Where to save the downloaded model
     * @param onProgress Callback for progress updates (called with each status result)
     * @param onComplete Callback when generation completes successfully
     * @param onError Callback for errors
     * @return CompletableFuture that completes when generation is done
     */
    public CompletableFuture<Void> generateFromImageAsync(
        String imageToken,
        Path outputPath,
        Consumer<GenerationResult> onProgress,
        Consumer<Path> onComplete,
        Consumer<String> onError
    ) {
        return generateFromImageAsync(imageToken, outputPath, config.getApiToken(), onProgress, onComplete, onError);
    }

    /**
     * Full image-to-3D generation workflow with explicit token.
     */
    public CompletableFuture<Void> generateFromImageAsync(
        String imageToken,
        Path outputPath,
        String authToken,
        Consumer<GenerationResult> onProgress,
        Consumer<Path> onComplete,
        Consumer<String> onError
    ) {
        return CompletableFuture.runAsync(() -> {
            try {
                // Create image generation task
                GenerationResult creation = createImageGeneration(imageToken, authToken);
                String taskId = creation.taskId();

                PelreRexMod.LOGGER.info("Created VoxelGen image task: " + taskId);

                // Poll for completion
                while (true) {
                    // Same polling rule as the text workflow: only "complete" or "failed" ends the
                    // loop, and every other status waits three seconds and asks again.
                    GenerationResult status = getGenerationStatus(taskId, authToken);
                    onProgress.accept(status);

                    if (status.isComplete()) {
                        if (status.modelUrl() != null) {
                            downloadModel(status.modelUrl(), outputPath);
                            onComplete.accept(outputPath);
                            return;
                        } else {
                            onError.accept("No model URL in completed task");
                            return;
                        }
                    }

                    if (status.isFailed()) {
                        onError.accept("Task failed: " + (status.error() != null ? status.error() : status.status()));
                        return;
                    }

                    // Wait before next poll
                    Thread.sleep(3000);
                }

            } catch (AuthenticationException e) {
                PelreRexMod.LOGGER.error("Authentication error during generation", e);
                onError.accept("Authentication failed. Please re-link your account.");
            } catch (InsufficientCreditsException e) {
                PelreRexMod.LOGGER.error("Insufficient credits", e);
                onError.accept("Insufficient credits. Visit modelshop.example to purchase more.");
            } catch (Exception e) {
                PelreRexMod.LOGGER.error("Image generation failed", e);
                onError.accept(e.getMessage());
            }
        });
    }

    /**
     * Upload an image for image-to-3D generation.
     * @param imagePath Path to the image file
     * @param authToken Optional auth token (uses config token if null or empty)
     * @return imageToken for use with createImageGeneration()
     * @throws IOException if upload fails
     */
    public String uploadImage(Path imagePath, String authToken) throws IOException, InterruptedException {
        String token = authToken;
        // An explicit token wins. A null or empty one falls back to the configured token, and if
        // that is empty too the method throws IOException rather than AuthenticationException.
        if (token == null || token.isEmpty()) {
            token = config.getApiToken();
        }
        if (token == null || token.isEmpty()) {
            throw new IOException("Not authenticated. Please link your account first.");
        }

        // The boundary is four dashes plus the 32 hex digits of a random UUID with its dashes
        // removed, 36 characters in all, so it is very unlikely to occur inside the image bytes it
        // delimits.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        String fileName = imagePath.getFileName().toString();
        String contentType = getContentType(fileName);

        // Read file bytes
        byte[] fileBytes = Files.readAllBytes(imagePath);

        // Build multipart body
        String lineEnd = "\r\n";
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("--").append(boundary).append(lineEnd);
        bodyBuilder.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(fileName).append("\"").append(lineEnd);
        bodyBuilder.append("Content-Type: ").append(contentType).append(lineEnd);
        // The empty line ends the part headers, and the file bytes must follow it directly with
        // nothing in between.
        bodyBuilder.append(lineEnd);

        byte[] prefixBytes = bodyBuilder.toString().getBytes(StandardCharsets.UTF_8);
        // The closing delimiter is CRLF, "--", the boundary, a trailing "--" and CRLF; with a
        // 36-character boundary that comes to 2 + 2 + 36 + 2 + 2 = 44 bytes.
        String suffixStr = lineEnd + "--" + boundary + "--" + lineEnd;
        byte[] suffixBytes = suffixStr.getBytes(StandardCharsets.UTF_8);

        // Combine into single body
        byte[] bodyBytes = new byte[prefixBytes.length + fileBytes.length + suffixBytes.length];
        // The body is the header prefix, the raw file bytes and the suffix placed back to back, so
        // a 1000-byte image gives an array of prefix length + 1000 + 44 bytes, all held in memory
        // at once.
        System.arraycopy(prefixBytes, 0, bodyBytes, 0, prefixBytes.length);
        System.arraycopy(fileBytes, 0, bodyBytes, prefixBytes.length, fileBytes.length);
        System.arraycopy(suffixBytes, 0, bodyBytes, prefixBytes.length + fileBytes.length, suffixBytes.length);

        String baseUrl = config.getApiBaseUrl();

        HttpRequest request = HttpRequest.newBuilder()
            .uri(URI.create(baseUrl + "/api/upload-image"))
            .header("Content-Type", "multipart/form-data; boundary=" + boundary)
            .header("Authorization", "Bearer " + token)
            .POST(HttpRequest.BodyPublishers.ofByteArray(bodyBytes))
            .timeout(Duration.ofMinutes(2))
            .build();

        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        String responseBody = response.body();
        PelreRexMod.LOGGER.info("Image upload response: " + responseBody);

        if (response.statusCode() != 200) {
            throw new IOException("HTTP " + response.statusCode() + ": " + responseBody);
        }

        JsonObject result = gson.fromJson(responseBody, JsonObject.class);
        if (result.has("imageToken")) {
            return result.get("imageToken").getAsString();
        } else {
            throw new IOException("No imageToken in response: " + responseBody);
        }
    }

    /**
     * Upload an image for image-to-3D generation (uses config token).
     */
    public String uploadImage(Path imagePath) throws IOException, InterruptedException {
        // Passing null makes the two-argument form use the configured token.
        return uploadImage(imagePath, null);
    }

    private String getContentType(String fileName) {
        // Matching is done on the lowercased name, so "photo.JPEG" maps to image/jpeg.
        // Unrecognised extensions are sent as application/octet-stream.
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }
}
