/*
 * Background task that fetches one JSON document from the URL in params[0], parses it into a
 * single ThemesGson and passes it to the delegate on the UI thread. Any network or parse failure
 * leaves the result null, and then the delegate is not called.
 */
package ru.tortador.lab.thememanager.Asyn;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import ru.tortador.lab.thememanager.Classes.ThemesGson;

public class DownDefaultFontTask extends AsyncTask<String, Void, ThemesGson> {

    private AsyncResponse delegate = null;

    public DownDefaultFontTask(AsyncResponse delegate) {
        this.delegate = delegate;
    }

    @Override
    protected ThemesGson doInBackground(String... params) {
        ThemesGson gson = null;

        try {
            InputStreamReader reader = new InputStreamReader(new URL(params[0]).openStream());

            // Gson returns null for an empty body, which onPostExecute treats the same as a
            // failure.
            gson = new Gson().fromJson(reader, ThemesGson.class);

        } catch (IOException | JsonIOException | JsonSyntaxException e) {
        }

        return gson;
    }

    @Override
    protected void onPostExecute(ThemesGson result) {
        if (result != null)
            delegate.processFinish(result);
    }


    public interface AsyncResponse {
        void processFinish(ThemesGson result);
    }
}
