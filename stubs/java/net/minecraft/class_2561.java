package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in for the host's text: literal or translatable content with a style and appended
 * siblings. Translatable text resolves through the en_us lang files of minecraft and each mod.
 */
public class class_2561 {
    private static Map<String, String> language;

    private final String literal;
    private final String key;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_2561(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text, null);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(null, key);
    }

    public class_2561 method_27692(class_124 formatting) {
        style = style.withColor(formatting);
        return this;
    }

    public class_2561 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    public class_2561 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_2583 method_10866() {
        return style;
    }

    public List<class_2561> method_10855() {
        return siblings;
    }

    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : translate(key));
        for (class_2561 sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public String toString() {
        // The host's text prints a debug form of its content, style and siblings; this stub prints
        // the plain string.
        return getString();
    }

    private static synchronized String translate(String key) {
        if (language == null) {
            language = new HashMap<>();
            List<String> namespaces = new ArrayList<>(FabricLoader.getInstance().modIds());
            namespaces.add(0, "minecraft");
            for (String namespace : namespaces) {
                InputStream in = class_2561.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json");
                if (in != null) {
                    language.putAll(new Gson().<Map<String, String>>fromJson(
                            new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType()));
                }
            }
        }
        return language.getOrDefault(key, key);
    }
}
