/*
 * Shared string constants: storage paths under the external storage root for themes and the font
 * generator's cache, an intent extra key, and package and activity names of external apps. The
 * paths are computed once, when the class is first loaded.
 */
package ru.tortador.lab.thememanager.Managers;

import android.os.Environment;

public class Constants {

    public static final String generatedFileNameFont = "DroidSansChinese.ttf";
    public static final String THEMES_PATH = Environment.getExternalStorageDirectory().toString() + "/HWThemes";
    public static final String generatedPathFont = Environment.getExternalStorageDirectory().toString() + "/HWThemes/.cache/FontGenerator/fonts";
    /**
     * Same directory as THEMES_PATH, so final output lands in the themes root.
     */
    public static final String generatedPathOutputFinal = Environment.getExternalStorageDirectory().toString() + "/HWThemes";
    public static final String generatedPathPreview = Environment.getExternalStorageDirectory().toString() + "/HWThemes/.cache/FontGenerator/preview";
    /**
     * Parent of the fonts and preview cache directories above.
     */
    public static final String generatedPathCopyFramework = Environment.getExternalStorageDirectory().toString() + "/HWThemes/.cache/FontGenerator";

    //Constants for Activity to Activity data exchange
    public static final String step1ToStep2FontNameArgs = "step1ToStep2FontNameArgs";

    //Names of apps
    public static final String huaweiThemesID = "com.huawei.android.thememanager";
    public static final String huaweiThemesActivityID = "com.huawei.android.thememanager.HwThemeManagerActivity";
    public static final String engineAppID = "com.ibimuyu.lockscreen";
    public static final String enginefileName = "com.ibimuyu.lockscreen_2.0.30.apk";

}
