/*
 * Discovers icon packs by asking the PackageManager which activities answer any of three launcher
 * theme actions, and keeps one IconPack per package in a cached map. Each IconPack stays empty
 * until load parses the pack's appfilter. After that, its component-to-drawable map answers
 * lookups by package, and bitmaps are decoded from the pack's resources. setContext must be called
 * first, since discovery, loading and getIcon all use that context.
 */
package ru.tortador.lab.thememanager.themeEditor.icons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the installed icon-pack apps, the ones that answer a launcher's theme intent, and reads
 * each pack's res/xml/appfilter.xml, which maps app components to the pack's drawables.
 */
public class IconPackManager {

    /**
     * A package answering several of these actions appears once in the map, the later match
     * replacing the earlier.
     */
    private static final String[] THEME_ACTIONS = {"org.adw.launcher.THEMES", "com.gau.go.launcherex.theme", "com.novalauncher.THEME"};

    private Context context;
    private HashMap<String, IconPack> packs;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Icon packs by package name. The list is kept and queried again only when forceReload is set.
     */
    public HashMap<String, IconPack> loadPacks(boolean forceReload) {
        // Returns the same map object while cached; a reload builds a new map, so maps returned
        // earlier keep their old entries.
        if (packs != null && !forceReload) {
            return packs;
        }
        packs = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        for (String action : THEME_ACTIONS) {
            for (ResolveInfo info : pm.queryIntentActivities(new Intent(action), PackageManager.GET_META_DATA)) {
                IconPack pack = new IconPack();
                pack.packageName = info.activityInfo.packageName;
                pack.label = info.loadLabel(pm).toString();
                packs.put(pack.packageName, pack);
            }
        }
        return packs;
    }

    public class IconPack {
        public String packageName;
        public String label;
        /** The package of the first app in the app filter, whose icon previews the pack. */
        public String previewPackage;
        /** Drawable names by component, such as "ComponentInfo{com.android.chrome/com.google.android.apps.chrome.Main}". */
        public Map<String, String> icons = new HashMap<>();

        /**
         * Set by load; iconByName needs load to have run first.
         */
        private Resources resources;

        /**
         * Reads the app filter. A pack that can't be read keeps no icons.
         */
        public void load() {
            try {
                resources = context.getPackageManager().getResourcesForApplication(packageName);
                // getIdentifier gives 0 when the pack has no appfilter, and getXml(0) then throws,
                // which the catch below turns into a pack with no icons.
                XmlPullParser parser = resources.getXml(resources.getIdentifier("appfilter", "xml", packageName));
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                        String component = parser.getAttributeValue(null, "component");
                        String drawable = parser.getAttributeValue(null, "drawable");
                        // Items lacking either attribute are skipped rather than stored with null.
                        if (component == null || drawable == null) {
                            continue;
                        }
                        icons.put(component, drawable);
                        // For "ComponentInfo{com.example.app/com.example.app.Main}", start is the
                        // index just after "{" and end the next "/", giving "com.example.app";
                        // with no "{" start is 0 and the check below skips it.
                        int start = component.indexOf("{") + 1;
                        int end = component.indexOf("/", start);
                        if (previewPackage == null && start > 0 && end > start) {
                            previewPackage = component.substring(start, end);
                        }
                    }
                }
            } catch (Exception e) {
                // Entries read before the failure are kept.
                e.printStackTrace();
            }
        }

        private String drawableFor(String pkg) {
            for (Map.Entry<String, String> icon : icons.entrySet()) {
                // A bare package key or any component of that package matches; with several
                // matches the HashMap's iteration order decides which one is returned.
                if (icon.getKey().equals(pkg) || icon.getKey().startsWith("ComponentInfo{" + pkg + "/")) {
                    return icon.getValue();
                }
            }
            return null;
        }

        public boolean hasIcon(String pkg) {
            return drawableFor(pkg) != null;
        }

        public Bitmap iconByName(String drawableName) {
            int id = resources.getIdentifier(drawableName, "drawable", packageName);
            // A missing drawable name gives id 0 and null; BitmapFactory also returns null for
            // drawables it cannot decode as bitmaps.
            return id == 0 ? null : BitmapFactory.decodeResource(resources, id);
        }

        public Bitmap iconByPackage(String pkg) {
            String drawableName = drawableFor(pkg);
            return drawableName == null ? null : iconByName(drawableName);
        }

        /**
         * The launcher icon of an installed app, such as the pack's own.
         */
        public Drawable getIcon(String pkg) {
            try {
                return context.getPackageManager().getApplicationIcon(pkg);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }
}
