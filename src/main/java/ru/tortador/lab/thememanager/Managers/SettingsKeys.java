/*
 * Two constant names of entries in the system settings.
 */
package ru.tortador.lab.thememanager.Managers;

/**
 * Keys of EMUI's own switches in Settings.System; "true" means the switch is on.
 */
public class SettingsKeys {
    public static final String FONT_SETTING = "hw_hide_font_style";
    public static final String EMOJI_SETTING = "hw_hide_emoji_style";
}
