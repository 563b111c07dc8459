/*
 * Stores and reloads JSON text in files inside a given cache folder, one file per key, and parses
 * it with a shared Gson. A read failure or a parse failure both come back as null. Callers can
 * therefore treat a missing file, an empty file and corrupt JSON the same way. isDifferent
 * compares fresh JSON with the cached copy, so a caller can tell whether anything changed.
 */
package ru.tortador.lab.thememanager.Managers;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Scanner;

/**
 * The JSON that a screen last got from the server, kept in the app's cache folder.
 */
public class CacheHolder {

    public static class ThemesCache {
        private final File file;

        private ThemesCache(File file) {
            this.file = file;
        }

        /**
         * Only names the file; nothing is read or created until read or write.
         */
        public static ThemesCache create(File dir, String key) {
            return new ThemesCache(new File(dir, key));
        }

        /**
         * null when nothing is cached.
         */
        public String read() {
            try (Scanner scanner = new Scanner(file, "UTF-8")) {
                // The \A delimiter matches only at the start of input, so the whole file is one
                // token. An empty file has no token and returns null.
                return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : null;
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * Replaces the file's whole content, creating it if needed; failures are thrown to the
         * caller.
         */
        public void write(String json) throws IOException {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(json.getBytes(Charset.forName("UTF-8")));
            }
        }
    }

    public static class JsonCacheHelper {
        /**
         * Created eagerly, once per process, so all callers share one Gson.
         */
        private static final JsonCacheHelper instance = new JsonCacheHelper();
        private final Gson gson = new Gson();

        public static JsonCacheHelper getInstance() {
            return instance;
        }

        /**
         * null for missing or broken JSON, so a bad cache reads as no cache.
         */
        public <T> T fromJson(String json, Type type) {
            if (json == null) {
                return null;
            }
            try {
                return gson.fromJson(json, type);
            } catch (JsonParseException e) {
                return null;
            }
        }

        public String toJson(Object object) {
            return gson.toJson(object);
        }

        /**
         * json must not be null. A null cachedJson counts as different, so the first fetch always
         * reads as a change.
         */
        public static boolean isDifferent(String json, String cachedJson) {
            return !json.equals(cachedJson);
        }
    }
}
