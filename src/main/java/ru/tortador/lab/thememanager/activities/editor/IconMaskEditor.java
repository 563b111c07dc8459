package ru.tortador.lab.thememanager.activities.editor;

import android.arch.lifecycle.d;
import android.os.Bundle;

/**
 * Empty editor screen: onCreate only passes saved state to the base class and sets no layout.
 */
public class IconMaskEditor extends d {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
