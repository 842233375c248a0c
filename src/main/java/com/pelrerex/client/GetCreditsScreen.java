/*
 * Shows a small centred modal with a clickable top-up link and the account email read from
 * VoxelGenConfig, then returns to the parent screen. The email is read once, at construction.
 * method_25394 lays out the modal each frame and records the link's rectangle in fields that
 * method_25402 tests on click. Done, Escape and method_25419 all go through closeModal, which runs
 * the optional onClose callback before switching back to parent.
 */
package com.pelrerex.client;

import com.pelrerex.config.VoxelGenConfig;

import java.net.URI;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Modal screen that shows user account info and a link to top up credits.
 */
public class GetCreditsScreen extends class_437 {
    
    /**
     * The modal is a fixed 220 by 95 pixels, centred on the screen whatever its size.
     */
    private static final int MODAL_WIDTH = 220;
    private static final int MODAL_HEIGHT = 95;
    private static final int PADDING = 12;
    
    private final class_437 parent;
    private final Runnable onClose;
    private final String userEmail;
    
    /**
     * Set by method_25394 on each frame, so method_25402 hit-tests against the layout of the last
     * frame drawn.
     */
    private int linkX;
    private int linkY;
    private int linkWidth;
    private int linkHeight;
    
    private class_4185 doneButton;
    
    public GetCreditsScreen(class_437 parent, Runnable onClose) {
        super(class_2561.method_43470("Get Credits"));
        this.parent = parent;
        this.onClose = onClose;
        this.userEmail = VoxelGenConfig.getInstance().getUserEmail();
    }
    
    @Override
    protected void method_25426() {
        super.method_25426();
        
        int modalX = (this.field_22789 - MODAL_WIDTH) / 2;
        int modalY = (this.field_22790 - MODAL_HEIGHT) / 2;
        
        // The button spans the modal width minus padding, 196 pixels, and its top is at modalY +
        // 95 - 28, leaving 8 pixels below it.
        doneButton = class_4185.method_46430(
            class_2561.method_43470("Done"),
            button -> this.closeModal()
        )
        .method_46434(modalX + PADDING, modalY + MODAL_HEIGHT - 20 - 8, 
                MODAL_WIDTH - PADDING * 2, 20)
        .method_46431();
        
        this.method_37063(doneButton);
    }
    
    private void openBrowser() {
        try {
            // Any failure to open the browser is swallowed, so a click on the link can have no
            // visible effect.
            class_156.method_668().method_673(new URI("https://www.modelhub.example/dashboard"));
        } catch (Exception e) {
            // Silently fail
        }
    }
    
    private void closeModal() {
        if (onClose != null) {
            onClose.run();
        }
        // The callback runs before the parent screen is shown again.
        this.field_22787.method_1507(parent);
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Gradient background
        context.method_25296(0, 0, this.field_22789, this.field_22790, 0xC0101010, 0xD0101010);
        
        int modalX = (this.field_22789 - MODAL_WIDTH) / 2;
        int modalY = (this.field_22790 - MODAL_HEIGHT) / 2;
        
        // Modal border and background
        context.method_25294(modalX - 2, modalY - 2, modalX + MODAL_WIDTH + 2, modalY + MODAL_HEIGHT + 2, 0xFF000000);
        context.method_25294(modalX, modalY, modalX + MODAL_WIDTH, modalY + MODAL_HEIGHT, 0xFF3C3C3C);
        
        // Modal title
        String title = "Top Up Credits";
        int titleX = modalX + (MODAL_WIDTH - this.field_22793.method_1727(title)) / 2;
        context.method_51433(this.field_22793, title, titleX, modalY + 8, 0xFFFFFF55, false);
        
        // Top-up prompt followed by the link
        String topUpText = "Top up at ";
        String linkText = "modelhub.example";
        int topUpWidth = this.field_22793.method_1727(topUpText);
        context.method_51433(this.field_22793, topUpText, modalX + PADDING, modalY + 24, 0xFFAAAAAA, false);
        
        // Link
        linkX = modalX + PADDING + topUpWidth;
        linkY = modalY + 24;
        linkWidth = this.field_22793.method_1727(linkText);
        linkHeight = this.field_22793.field_2000;
        
        // The bounds are inclusive at both ends, so the hover and click area reaches one pixel
        // past the text's width and height.
        boolean hovering = mouseX >= linkX && mouseX <= linkX + linkWidth
                        && mouseY >= linkY && mouseY <= linkY + linkHeight;
        
        int linkColor = hovering ? 0xFF55FFFF : 0xFF55AAFF;
        context.method_51433(this.field_22793, linkText, linkX, linkY, linkColor, false);
        // A one-pixel underline directly below the text, in the same colour as the link.
        context.method_25294(linkX, linkY + linkHeight, linkX + linkWidth, linkY + linkHeight + 1, linkColor);
        
        // Account line
        context.method_51433(this.field_22793, "Account:", modalX + PADDING, modalY + 40, 0xFFAAAAAA, false);
        String email = userEmail != null ? userEmail : "Unknown";
        int maxEmailWidth = MODAL_WIDTH - PADDING * 2;
        if (this.field_22793.method_1727(email) > maxEmailWidth) {
            // Removes one character at a time until the email plus "..." fits within 196 pixels,
            // but stops at three characters even if it still overflows.
            while (this.field_22793.method_1727(email + "...") > maxEmailWidth && email.length() > 3) {
                email = email.substring(0, email.length() - 1);
            }
            email = email + "...";
        }
        context.method_51433(this.field_22793, email, modalX + PADDING, modalY + 52, 0xFFFFFFFF, false);
        
        // Render button
        doneButton.method_25394(context, mouseX, mouseY, delta);
    }
    
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only a left click (button 0) on the link opens the browser; everything else, including
        // clicks on Done, goes to super.
        if (button == 0) {
            if (mouseX >= linkX && mouseX <= linkX + linkWidth
             && mouseY >= linkY && mouseY <= linkY + linkHeight) {
                openBrowser();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }
    
    public boolean method_25422() {
        // Returning true lets Escape close the screen through the overridden method_25419 below.
        return true;
    }
    
    @Override
    public void method_25419() {
        // Sending every close through closeModal makes Escape behave like Done: onClose runs, and
        // the parent screen returns.
        closeModal();
    }
}
