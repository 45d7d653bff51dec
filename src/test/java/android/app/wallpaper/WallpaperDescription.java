package android.app.wallpaper;

/**
 * Stands in for the SDK 36 class of this name: Robolectric 4.18.1's ShadowWallpaperManager names it,
 * so under SDK 35 any call that reaches WallpaperManager (Context.getWallpaperDesiredMinimumHeight,
 * which the detail screens call to lift a TextView's line limit) fails without it.
 */
public final class WallpaperDescription {
}
