/*
 * Lists downloadable fonts in a searchable grid and leads to font details, language-specific
 * fonts, the font generator and the EMUI 5 help screen. onCreate starts two background downloads.
 * One fetches the default font object and turns the default-font label into a link. The other
 * fetches the font list from two URLs and, when it is not empty, shuffles it, fills the grid and
 * shows the search box and a feature tour. fontList keeps the full shuffled list. todisplay holds
 * what the grid currently shows, and the item click handler indexes into it. Font taps serialize
 * the chosen ThemesGson to JSON for FontInstallActivity.
 */
package ru.tortador.lab.thememanager.activities.fonts;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.tortador.lab.thememanager.Asyn.DownDefaultFontTask;
import ru.tortador.lab.thememanager.Asyn.DownloadJsonTask;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.RunnableManager;
import ru.tortador.lab.thememanager.Managers.analytics.ScreenTracker;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.depreciated.Grids.FontsGridViewAdapter;
import ru.tortador.lab.thememanager.depreciated.Grids.NewGridView;
import ru.tortador.lab.thememanager.ui.activities.fonts.FontGeneratorActivity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class FontActivity extends AppCompatActivity {

    EditText search;
    NewGridView adapterViewAndroid;
    /**
     * Items the grid currently shows. updateData swaps in a new list, so clicks always read the
     * list last pushed to the adapter.
     */
    List<ThemesGson> todisplay = new ArrayList<>();
    /**
     * Full shuffled list from the server; it is set only after a non-empty download and is the
     * source for every search.
     */
    List<ThemesGson> fontList;
    ThemesGson defaultFont;
    ImageView font_toLangFont;
    ImageView toGenerateActibity;
    ImageView resetSearch;
    GridView androidGridView;
    TextView txt_defaultFont;
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font);

        search = (EditText) findViewById(R.id.search_font);
        txt_defaultFont = (TextView) findViewById(R.id.txt_default_font);

        // Runs apart from the main list download; the label stays hidden until this object
        // arrives.
        new DownDefaultFontTask(new DownDefaultFontTask.AsyncResponse() {
            @Override
            public void processFinish(ThemesGson output) {
                defaultFont = output;
                txt_defaultFont.setVisibility(View.VISIBLE);
                txt_defaultFont.setClickable(true);
                txt_defaultFont.setText(getString(R.string.defaultFont));
                txt_defaultFont.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Gson gS = new Gson();
                        // The default font goes to FontInstallActivity the same way as a grid
                        // item: JSON under "clickedItem" with KEY "FONT".
                        String Starget = gS.toJson(defaultFont);
                        Intent toDefaultFont = new Intent(getApplicationContext(), FontInstallActivity.class);
                        toDefaultFont.putExtra("clickedItem", Starget);
                        toDefaultFont.putExtra("KEY", "FONT");
                        startActivity(toDefaultFont);
                    }
                });
            }
        }).execute(RunnableManager.getCurrentServer()+"THEMES_EMUI/Production/DFont-Obj.json");

        // The dialog is created before the download starts, so pDialog is set when the callback
        // dismisses it.
        showLoadingDialog();
        new DownloadJsonTask(new DownloadJsonTask.AsyncResponse() {
            @Override
            public void processFinish(List<ThemesGson> output) {
                // On an empty result the dialog closes but the search box stays hidden and no
                // adapter is built, so typing cannot reach the null fontList and adapter.
                if (output.size() == 0) {
                    FirebaseCrash.report(new Exception("callback: DownloadJsonTask => size is 0 "));
                    pDialog.dismissWithAnimation();
                } else {
                    FirebaseCrash.log("callback: DownloadJsonTask => Cool ");
                    pDialog.dismissWithAnimation();
                    // Shuffling gives a new order on every visit; fontList and todisplay share
                    // that order, so grid positions match todisplay indexes.
                    Collections.shuffle(output);
                    fontList = output;
                    todisplay.addAll(fontList);
                    search.setVisibility(View.VISIBLE);
                    adapterViewAndroid = new FontsGridViewAdapter(FontActivity.this, todisplay);
                    androidGridView = (GridView) findViewById(R.id.gridviewFONTS);
                    androidGridView.setAdapter(adapterViewAndroid);
                    androidGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                            Gson gS = new Gson();
                            Intent intent_to_details = new Intent(getApplicationContext(), FontInstallActivity.class);
                            // The position i indexes todisplay, which is the list the search last
                            // gave to the adapter, so filtered results open the right font.
                            String target = gS.toJson(todisplay.get(i));
                            intent_to_details.putExtra("clickedItem", target);
                            intent_to_details.putExtra("KEY", "FONT");
                            startActivity(intent_to_details);
                        }
                    });
                    showNewFeacureGenerateFont();
                }
            }
        }, getApplicationContext()).execute(RunnableManager.getFullUrlFonts(0), RunnableManager.getFullUrlFonts(1));

        font_toLangFont = (ImageView) findViewById(R.id.igm_fontLocal);
        font_toLangFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toLangFonts = new Intent(FontActivity.this, FontActivityByLang.class);
                startActivity(toLangFonts);
            }
        });

        toGenerateActibity = (ImageView) findViewById(R.id.igm_toGenerator);
        toGenerateActibity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FontActivity.this, FontGeneratorActivity.class);
                startActivity(intent);
            }
        });

        resetSearch = (ImageView) findViewById(R.id.img_resetSerrchFont);
        resetSearch.setVisibility(View.INVISIBLE);
        resetSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEditText();
            }
        });


        ImageView goBackFont = (ImageView) findViewById(R.id.img_gobackFont);

        goBackFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Hidden until the list has loaded, because the watcher below uses fontList and the
        // adapter.
        search.setVisibility(View.INVISIBLE);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Lowercases the query so that updateData, which lowercases titles and summaries,
                // matches without regard to case; the adapter then gets the new list.
                updateData(s.toString().toLowerCase());
                adapterViewAndroid.addNewItems(todisplay);
                adapterViewAndroid.notifyDataSetChanged();
                // Any text change, even one that empties the field, shows the reset icon;
                // resetEditText hides it again.
                resetSearch.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // On API 24 and above, a dialog about the font issue pointing to Font5Helper is shown each
        // time this screen is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            showMate9Issue();
        }
        new ScreenTracker("FontActivity");
        FirebaseCrash.log("Font Activity created");
    }

    public void showLoadingDialog() {
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.DialogLoading));
        // The user can dismiss the loading dialog while the download keeps running.
        pDialog.setCancelable(true);
        pDialog.show();
    }

    private void resetEditText() {
        FirebaseCrash.log("func: resetEditText ");
        todisplay.addAll(fontList);
        // Clearing the text runs the watcher, which rebuilds todisplay from all of fontList. The
        // icon is hidden last because the watcher has just made it visible.
        search.setText(null);
        adapterViewAndroid.addNewItems(todisplay);
        adapterViewAndroid.notifyDataSetChanged();
        resetSearch.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a tour of hints: the generator button, then the default-font label, then the
     * language-fonts button only when the device language is ru, zh, ar, th or shn. The sequence
     * id "_ID_6" lets MaterialShowcaseView keep track of whether it has already been shown.
     */
    private void showNewFeacureGenerateFont() {
        FirebaseCrash.log("func: showNewFeacureGenerateFont ");
        String currentLanguage = Locale.getDefault().getLanguage();
        ShowcaseConfig config = new ShowcaseConfig();
        // Waits 500 ms before each hint appears.
        config.setDelay(500);
        MaterialShowcaseSequence sequence= new MaterialShowcaseSequence(this, "_ID_6");
        sequence.setConfig(config);
        sequence.addSequenceItem(toGenerateActibity, getString(R.string.hint1_fontAcitiy), getString(R.string.gotIt));
        sequence.addSequenceItem(txt_defaultFont, getString(R.string.hint2_fontAcitiy), getString(R.string.gotIt));
        if (
                (currentLanguage.equals(new Locale("ru").getLanguage()))
                    || currentLanguage.equals(new Locale("zh").getLanguage())
                    || currentLanguage.equals(new Locale("ar").getLanguage())
                    || currentLanguage.equals(new Locale("th").getLanguage())
                    || currentLanguage.equals(new Locale("shn").getLanguage())
        ) {
            sequence.addSequenceItem(font_toLangFont, getString(R.string.hint3_fontAcitiy), getString(R.string.gotIt));
        }
        sequence.start();
    }

    /**
     * Replaces todisplay with a new list and does not touch the adapter; the caller passes the
     * result on. An empty query copies all of fontList. Otherwise it keeps the fonts whose
     * lowercased title or summary contains the query, so "sans" matches a title "Open Sans".
     */
    private void updateData(String string) {
        FirebaseCrash.log("func: updateData => entered ");
        int index = 0;
        todisplay = new ArrayList<>();
        if (string.equalsIgnoreCase("")) {
            todisplay.addAll(fontList);
            FirebaseCrash.log("func: updateData => Empty to search ");
        } else {
            for (int i = 0; i < fontList.size(); i++) {
                if (fontList.get(i).title.toLowerCase().contains(string) || fontList.get(i).summary.toLowerCase().contains(string)) {
                    todisplay.add(index, fontList.get(i));
                    index++;
                }
            }
        }
    }

    /**
     * "Not now" only closes the dialog; the positive button opens Font5Helper and then closes it.
     */
    void showMate9Issue() {
        AlertDialog alertDialog = new AlertDialog.Builder(FontActivity.this).create();
        alertDialog.setTitle(getString(R.string.EMUI5FontsIssueTitile));
        alertDialog.setMessage(getString(R.string.EMUI5FontsIssueMessageNew));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.EMUI5FontsIssueNotNow),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.EMUI5FontsIssueGoHelp),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getApplication(), Font5Helper.class));
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

}
