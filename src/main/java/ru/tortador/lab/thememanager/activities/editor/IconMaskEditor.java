/*
 * Empty activity shell: onCreate only calls the superclass, setting no layout and no views.
 */
package ru.tortador.lab.thememanager.activities.editor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class IconMaskEditor extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
