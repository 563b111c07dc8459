/*
 * Hosts FontGeneratorFragment as the first step of font generation and closes when the back icon
 * is tapped. The fragment is added only on a fresh start; the back-stack listener goes on the
 * platform fragment manager, while the fragment goes through the support manager, and the
 * listener's callback does nothing.
 */
package ru.tortador.lab.thememanager.ui.activities.fonts;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ui.fontgen.FontGeneratorFragment;

public class FontGeneratorActivity extends AppCompatActivity
        implements FragmentManager.OnBackStackChangedListener
{
    @Override
    public void onBackStackChanged() {
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_generator);


        // After a recreation the support fragment manager restores the fragment on its own, so
        // adding it again would put a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().addOnBackStackChangedListener(this);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentGeneratorContainer, new FontGeneratorFragment(), "GenerateFontStep1").commit();
        }

        ImageView goBack = findViewById(R.id.font_generator_goBack);
        goBack.setOnClickListener((view) -> finish());

        new ScreenTracker("FontGenActivity");
    }
}
