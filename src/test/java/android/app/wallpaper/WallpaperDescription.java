/*
 * Stand-in for a class of Android 16 that Robolectric 4.18.1's WallpaperManager shadow names in
 * its signatures: SDK 35's android-all lacks it, and WallpaperManager can't load without it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
