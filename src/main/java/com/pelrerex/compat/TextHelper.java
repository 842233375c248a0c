/*
 * Builds text event objects: runCommand and openUrl wrap a string in a class_2558 with different
 * action constants, showText wraps text in a class_2568, and clickableWithHover attaches both
 * events to the style field_24360.
 */
package com.pelrerex.compat;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;

/**
 * Helper for building click and hover events for text.
 */
public class TextHelper {
    public static class_2558 runCommand(String command) {
        return new class_2558(class_2558.class_2559.field_11750, command);
    }
    
    public static class_2558 openUrl(String url) {
        return new class_2558(class_2558.class_2559.field_11749, url);
    }
    
    public static class_2568 showText(class_2561 text) {
        return new class_2568(class_2568.class_5247.field_24342, text);
    }
    
    public static class_2583 clickableWithHover(class_2558 clickEvent, class_2568 hoverEvent) {
        return class_2583.field_24360.method_10958(clickEvent).method_10949(hoverEvent);
    }
}
