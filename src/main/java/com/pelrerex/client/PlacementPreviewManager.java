package com.pelrerex.client;

import com.pelrerex.glb.Voxelizer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;

/**
 * Aktif placement preview durumunu yönetir
 */
public class PlacementPreviewManager {
    
    /**
     * Created lazily on first getInstance call; every caller shares this one instance and its
     * state.
     */
    private static PlacementPreviewManager instance;
    
    private boolean active = false;
    private class_2338 position = class_2338.field_10980;
    private int rotation = 0; // 0, 90, 180, 270 derece
    private Voxelizer.VoxelGrid grid = null;
    private boolean isSchematic = false; // Schematic item mı yoksa block item mı
    /**
     * Cleared to 0 only by deactivate; activate leaves it as it was.
     */
    private long activeSchematicHash = 0; // Aktif schematic hash'i
    private PreviewMode previewMode = PreviewMode.GHOST;
    private class_2248 placementBlock = class_2246.field_10566;
    private boolean previewVisible = true;
    /**
     * Cleared by activate, unlock and deactivate.
     */
    private boolean locked = false; // Placement işlemi onaylandı mı (build mode'a geçti mi) - statik kalması için
    private boolean deleteActive = false; // Delete modu aktif mi
    
    // Cache: Hesaplanan preview positions (movement/rotation değişmedikçe yeniden hesaplama)
    private List<class_2338> cachedPositions = null;
    /**
     * Must be set by every change to position or rotation, or calculatePreviewPositions returns
     * stale positions.
     */
    private boolean positionsDirty = true; // Movement/rotation değiştiğinde true olur
    
    private PlacementPreviewManager() {}
    
    public static PlacementPreviewManager getInstance() {
        if (instance == null) {
            instance = new PlacementPreviewManager();
        }
        return instance;
    }
    
    /**
     * Yeni bir schematic için preview başlat
     */
    public void activate(Voxelizer.VoxelGrid grid, class_2338 startPos, class_2350 playerFacing) {
        activate(grid, startPos, playerFacing, false);
    }
    
    /**
     * Yeni bir schematic veya block için preview başlat
     * @param isSchematic true ise schematic item, false ise block item
     */
    public void activate(Voxelizer.VoxelGrid grid, class_2338 startPos, class_2350 playerFacing, boolean isSchematic) {
        this.active = true;
        this.grid = grid;
        this.position = startPos;
        this.isSchematic = isSchematic;
        this.locked = false; // Yeni placement için unlock et
        // Overrides whatever mode the user picked earlier. deactivate leaves previewMode and
        // placementBlock alone, so those two persist between previews.
        this.previewMode = PreviewMode.GHOST_V2; // Varsayılan olarak GHOST_V2 kullan
        
        // Başlangıç rotation'ını oyuncunun baktığı yöne göre ayarla
        this.rotation = facingToRotation(playerFacing);
        // cachedPositions is not cleared here; this flag alone forces a recompute for the new grid
        // and position.
        this.positionsDirty = true;
    }
    
    /**
     * Preview'ı deaktif et
     */
    public void deactivate() {
        this.active = false;
        this.grid = null;
        this.position = class_2338.field_10980;
        this.rotation = 0;
        this.isSchematic = false;
        this.activeSchematicHash = 0;
        this.cachedPositions = null;
        this.positionsDirty = true;
        // Reset to visible so the next preview does not start hidden.
        this.previewVisible = true;
        this.locked = false; // Placement tamamlandı, unlock
        this.deleteActive = false; // Delete modu da deaktif et
    }
    
    /**
     * Preview aktif mi kontrol et
     */
    public boolean isActive() {
        return active;
    }
    
    /**
     * Pozisyon al
     */
    public class_2338 getPosition() {
        return position;
    }
    
    /**
     * Rotation al
     */
    public int getRotation() {
        return rotation;
    }
    
    public Voxelizer.VoxelGrid getGrid() {
        return grid;
    }
    
    public boolean isSchematic() {
        return isSchematic;
    }
    
    public void setActiveSchematicHash(long hash) {
        this.activeSchematicHash = hash;
    }
    
    public long getActiveSchematicHash() {
        return activeSchematicHash;
    }
    
    public PreviewMode getPreviewMode() {
        return previewMode;
    }
    
    public void setPreviewMode(PreviewMode mode) {
        this.previewMode = mode;
    }
    
    /**
     * Placement işlemi onaylandıktan sonra lock durumunu al
     */
    public boolean isLocked() {
        return locked;
    }
    
    /**
     * Placement işlemini lock et (statik kalması için)
     */
    public void lock() {
        this.locked = true;
    }
    
    /**
     * Lock durumunu kaldır (yeni hareketlere açık olmak için)
     */
    public void unlock() {
        this.locked = false;
    }
    
    /**
     * Delete modunu al
     */
    public boolean isDeleteActive() {
        return deleteActive;
    }
    
    /**
     * Delete modunu toggle et
     */
    public void toggleDelete() {
        this.deleteActive = !this.deleteActive;
    }
    
    /**
     * Delete modunu deaktif et
     */
    public void deactivateDelete() {
        this.deleteActive = false;
    }
    
    /**
     * Preview mode'u sıradaki moda geçir
     */
    public void cyclePreviewMode() {
        // Cycles in enum declaration order and wraps from the last constant to the first, so
        // reordering PreviewMode changes the cycle.
        int nextIndex = (previewMode.ordinal() + 1) % PreviewMode.values().length;
        previewMode = PreviewMode.values()[nextIndex];
    }
    
    /**
     * Placement için kullanılacak blok al
     */
    public class_2248 getPlacementBlock() {
        return placementBlock;
    }
    
    /**
     * Placement için blok ayarla (creative mode'da I tuşu ile)
     */
    public void setPlacementBlock(class_2248 block) {
        this.placementBlock = block;
    }
    
    /**
     * Preview görünürlüğünü kontrol et
     */
    public boolean isPreviewVisible() {
        return previewVisible;
    }
    
    /**
     * Preview görünürlüğünü toggle et
     */
    public void togglePreviewVisibility() {
        this.previewVisible = !this.previewVisible;
    }
    
    public void move(int dx, int dy, int dz) {
        // Unbounded, so repeated moves can go anywhere.
        this.position = this.position.method_10069(dx, dy, dz);
        this.positionsDirty = true; // Cache'i invalidate et
    }
    
    public void rotate() {
        // Cycles 0, 90, 180, 270, 0. Every write to rotation keeps it in that set.
        this.rotation = (this.rotation + 90) % 360;
        this.positionsDirty = true; // Cache'i invalidate et
    }
    
    /**
     * Voxel position'larından preview blok position'larını al
     */
    public List<class_2338> calculatePreviewPositions() {
        if (grid == null || !active) {
            return new ArrayList<>();
        }
        
        // Cache kullanımı: Eğer positions dirty değilse cache'lenmiş değeri döndür
        if (!positionsDirty && cachedPositions != null) {
            // This is the cached list itself, not a copy. A caller that modifies it changes the
            // cache until the next move, rotate or activate.
            return cachedPositions;
        }
        
        List<class_2338> previewPositions = new ArrayList<>();
        
        // Grid'in merkezini hesapla (rotasyon için)
        int centerX = grid.sizeX / 2;
        int centerY = grid.sizeY / 2;
        
        for (int[] voxel : grid.voxels) {
            int voxX = voxel[0];
            int voxY = voxel[1];
            int voxZ = voxel[2];
            
            // The vertical axis is not centered, so voxel z 0 lands at the same y as position.
            int mcY = voxZ; // Slicer'dan gelen z, Minecraft'ta y
            
            // Merkeze göre yatay ofsetler (voxel x -> Minecraft x, voxel y -> Minecraft z)
            int relX = voxX - centerX;
            int relZ = voxY - centerY;
            
            // Rotasyon uygula (Y ekseni etrafında)
            int rotX;
            int rotZ;
            
            // Quarter turns about the vertical axis. At 90, the offset (2, 1) becomes (-1, 2). Any
            // other rotation value falls through to the unrotated case.
            switch (rotation) {
                case 90:
                    rotX = -relZ;
                    rotZ = relX;
                    break;
                case 180:
                    rotX = -relX;
                    rotZ = -relZ;
                    break;
                case 270:
                    rotX = relZ;
                    rotZ = -relX;
                    break;
                case 0:
                default:
                    rotX = relX;
                    rotZ = relZ;
                    break;
            }
            
            class_2338 worldPos = position.method_10069(rotX, mcY, rotZ);
            previewPositions.add(worldPos);
        }
        
        // Cache'le
        cachedPositions = previewPositions;
        positionsDirty = false;
        
        return previewPositions;
    }
    
    /**
     * Facing'i rotation açısına çevir
     */
    private int facingToRotation(class_2350 facing) {
        // This must stay the inverse of rotationToFacing for the four listed facings. Any other
        // facing maps to 0.
        return switch (facing) {
            case field_11035 -> 0;
            case field_11039 -> 90;
            case field_11043 -> 180;
            case field_11034 -> 270;
            default -> 0;
        };
    }
    
    /**
     * Rotation açısından facing al
     */
    public class_2350 rotationToFacing() {
        // Mirrors facingToRotation; any rotation outside the four steps maps to the same facing as
        // 0.
        return switch (rotation) {
            case 0 -> class_2350.field_11035;
            case 90 -> class_2350.field_11039;
            case 180 -> class_2350.field_11043;
            case 270 -> class_2350.field_11034;
            default -> class_2350.field_11035;
        };
    }
    
    /**
     * Preview görselleştirme modları
     */
    public enum PreviewMode {
        GHOST,
        XRAY,
        GHOST_V2,
        BUILD,
        BUILD_V2
    }
}
