package net.minecraft;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the host's util: its operating system's browser open prints the link for the user. */
public class class_156 {
    private static final class_158 OPERATING_SYSTEM = new class_158();

    public static class_158 method_668() {
        return OPERATING_SYSTEM;
    }

    public static class class_158 {
        /** Every link opened, in order. */
        public final List<URI> opened = new CopyOnWriteArrayList<>();

        public void method_673(URI uri) {
            opened.add(uri);
            System.out.println("[browser] " + uri);
        }
    }
}
