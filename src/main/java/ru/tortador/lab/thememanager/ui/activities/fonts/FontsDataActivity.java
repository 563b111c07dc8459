/*
 * Hosts a ViewPager of font pages from FontDataPagerAdapter with a back icon, and on start runs
 * the same language warning and font-setting check as FontTabbedActivity, using StorageManager for
 * the Android N test. When the device language is neither English nor Chinese, the warning dialog
 * comes first and the setting is checked only after the user confirms; otherwise the check runs at
 * once.
 */
package ru.tortador.lab.thememanager.ui.activities.fonts;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.util.Locale;

import cn.pedant.SweetAlert.SweetAlertDialog;

import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.SettingsKeys;
import ru.tortador.lab.thememanager.Managers.StorageManager;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.adapters.pagers.FontDataPagerAdapter;

public class FontsDataActivity extends AppCompatActivity {

    private void checkLanguageDialog() {
        if(StorageManager.getInstance().isNougatOrLater()) {
            // ISO3 comparison ignores region, and Simplified and Traditional Chinese map to the
            // same code, so those two tests always agree.
            boolean UsesEnglish = Locale.getDefault().getISO3Language().equals(Locale.ENGLISH.getISO3Language());
            boolean UsesSimpleChinese = Locale.getDefault().getISO3Language().equals(Locale.SIMPLIFIED_CHINESE.getISO3Language());
            boolean UsesChinese = Locale.getDefault().getISO3Language().equals(Locale.TRADITIONAL_CHINESE.getISO3Language());
            if(!UsesEnglish && !UsesSimpleChinese && !UsesChinese) {
                try {
                    SweetAlertDialog dialogBuilder = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                    dialogBuilder.setTitleText(getString(R.string.fonts5_lang_title));
                    dialogBuilder.setContentText(getString(R.string.fonts5_lang_msg));
                    dialogBuilder.setConfirmText(getString(R.string.dialog_ok));
                    dialogBuilder.setConfirmClickListener(clicked -> {
                        dialogBuilder.dismissWithAnimation();
                        applyFontIfEnabled();
                    });
                    dialogBuilder.setConfirmText(getString(R.string.dialog_ok));
                    dialogBuilder.show();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                applyFontIfEnabled();
            }
        }
    }

    private void applyFontIfEnabled() {
        String setting = getFontSetting();
        // Only the exact value "true" shows the not-enabled dialog; a missing setting gives null
        // and shows nothing.
        if (setting != null && setting.equals("true"))
            DialogManager.showFontsNotEnabled(this);
    }

    public String getFontSetting() {
        return Settings.System.getString(getContentResolver(), SettingsKeys.FONT_SETTING);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_data);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FontDataPagerAdapter(getSupportFragmentManager()));

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        // The back icon acts like the system back key instead of calling finish directly.
        goBack.setOnClickListener((view) -> onBackPressed());

        checkLanguageDialog();
    }
}
