/*
 * Reuses the engine theme screen unchanged except for the download, which fetches the two
 * EMUI5-only theme URLs at indexes 0 and 1.
 */
package ru.tortador.lab.thememanager.Fragments.Themes;

import ru.tortador.lab.thememanager.Asyn.DownloadJsonTask;
import ru.tortador.lab.thememanager.Managers.RunnableManager;

public class EMUI5ThemesFragment extends EngineThemesFragment {

    @Override
    protected void downloadTask() {
        new DownloadJsonTask(asyncResponse, context).execute(RunnableManager.getFullUrlEMUI5OnlyThemes(0), RunnableManager.getFullUrlEMUI5OnlyThemes(1));
    }
}
