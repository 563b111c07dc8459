/*
 * An activity with no members of its own, so it has only the behaviour inherited from
 * AppCompatActivity.
 */
package ru.tortador.lab.thememanager.ui.activities.community;

import android.support.v7.app.AppCompatActivity;

public class ShareThemeActivity extends AppCompatActivity {
}
