/*
 * A Picasso transformation that swaps the loaded image for the icon pack's bitmap for one package.
 * When the pack has none, the original is passed through unchanged.
 */
package ru.tortador.lab.thememanager.Managers;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import ru.tortador.lab.thememanager.themeEditor.icons.IconPackManager;

/**
 * Replaces the loaded picture with the icon pack's icon for pkg, or keeps it when the pack has
 * none.
 */
public class IconPackTransformation implements Transformation {

    private final String key;
    private final String pkg;
    private final IconPackManager.IconPack pack;

    public IconPackTransformation(String key, String pkg, IconPackManager.IconPack pack) {
        this.key = key;
        this.pkg = pkg;
        this.pack = pack;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // A null result means no icon for this package, and the source is kept.
        Bitmap icon = pack.iconByPackage(pkg);
        if (icon == null) {
            return source;
        }
        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle();
        return icon;
    }

    @Override
    public String key() {
        // Supplied by the caller. Picasso caches by it, so different packs or packages need
        // different keys.
        return key;
    }
}
