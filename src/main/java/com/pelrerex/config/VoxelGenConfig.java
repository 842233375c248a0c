package com.pelrerex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.pelrerex.PelreRexMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Configuration manager for VoxelGen API authentication.
 * Stores auth token in config/voxelgen.json file in the game's config directory.
 */
public class VoxelGenConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILENAME = "voxelgen.json";

    /**
     * Created on the first getInstance call. Later calls return the same object, so changes made
     * through it are seen by every caller.
     */
    private static VoxelGenConfig instance;

    /**
     * Gson maps these fields to JSON keys by name. Renaming one makes existing files load with
     * that field null.
     */
    private String apiToken;
    private String userEmail;
    /**
     * A file without this key keeps this default, because Gson runs the no-argument constructor
     * before filling fields.
     */
    private String apiBaseUrl = "https://www.genservice.example";

    private VoxelGenConfig() {
        // Default constructor for Gson
    }

    /**
     * Get the singleton config instance. Loads from file if not already loaded.
     */
    public static VoxelGenConfig getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    /**
     * Check if user is authenticated (has a token).
     */
    public boolean isAuthenticated() {
        // An empty token counts as not authenticated, the same as null.
        return apiToken != null && !apiToken.isEmpty();
    }

    /**
     * Get the API token.
     */
    public String getApiToken() {
        return apiToken;
    }

    /**
     * Get the user's email address.
     */
    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Get the API base URL.
     */
    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    /**
     * Set authentication credentials and persist to disk.
     */
    public void setAuth(String token, String email) {
        // save() only logs IOExceptions, so the new values stay in memory even if the write fails.
        this.apiToken = token;
        this.userEmail = email;
        save();
        PelreRexMod.LOGGER.info("VoxelGen authenticated as: " + email);
    }

    /**
     * Set the API base URL and persist to disk.
     */
    public void setApiBaseUrl(String url) {
        this.apiBaseUrl = url;
        save();
    }

    /**
     * Clear authentication data and persist to disk.
     */
    public void clearAuth() {
        // Only the credentials are cleared; apiBaseUrl is kept and written back unchanged.
        this.apiToken = null;
        this.userEmail = null;
        save();
        PelreRexMod.LOGGER.info("VoxelGen logged out");
    }

    /**
     * Get the path to the config file.
     */
    private static Path getConfigPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(CONFIG_FILENAME);
    }

    /**
     * Load config from file, or create default if file doesn't exist.
     */
    private static VoxelGenConfig load() {
        Path configPath = getConfigPath();

        // A missing file gives defaults in memory only; nothing is written until a setter calls
        // save.
        if (Files.exists(configPath)) {
            try {
                String json = Files.readString(configPath);
                VoxelGenConfig config = GSON.fromJson(json, VoxelGenConfig.class);
                // Gson returns null for empty file content. That case falls through to a fresh
                // default config.
                if (config != null) {
                    PelreRexMod.LOGGER.info("Loaded VoxelGen config" +
                        (config.isAuthenticated() ? " (authenticated as " + config.userEmail + ")" : " (not authenticated)"));
                    return config;
                }
            } catch (IOException | JsonParseException e) {
                PelreRexMod.LOGGER.error("Failed to load VoxelGen config", e);
            }
        }

        PelreRexMod.LOGGER.info("Created new VoxelGen config");
        return new VoxelGenConfig();
    }

    /**
     * Save config to disk.
     */
    public void save() {
        Path configPath = getConfigPath();
        try {
            // Ensure parent directory exists
            Files.createDirectories(configPath.getParent());
            // Rewrites the whole file from the current fields, replacing any earlier contents.
            Files.writeString(configPath, GSON.toJson(this));
            PelreRexMod.LOGGER.debug("Saved VoxelGen config");
        } catch (IOException e) {
            PelreRexMod.LOGGER.error("Failed to save VoxelGen config", e);
        }
    }

    private static class ConfigData {
        String apiToken;
        String userEmail;
        String apiBaseUrl;
    }
}
