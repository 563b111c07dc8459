/*
 * Notification-panel colour editor. It takes a map from resource key to hex colour, plus a theme
 * file path. buildColorTables groups known keys into up to five rows (panel background, enabled
 * icons, disabled icons, volume slider, clock), and ColorAdapter shows them in a RecyclerView.
 * Tapping a row records its key and position and opens a ColorPickerDialog. onColorSelected writes
 * the chosen colour to every resource key in that row's group inside colorValues. The create
 * button asks for a name, shows a progress dialog and runs CompileColorTheme with the edited map.
 * The result dialog either opens InstallScrollActivity or reports an error, and both paths finish
 * the activity.
 */
package ru.tortador.lab.thememanager.themeEditor.ui.notification;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

import java.util.Hashtable;

import ru.tortador.lab.thememanager.Classes.ColorTable;
import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.themeEditor.viewmodels.CompileColorTheme;
import ru.tortador.lab.thememanager.adapters.ColorAdapter;
import ru.tortador.lab.thememanager.ui.activities.InstallScrollActivity;

public class NotificationColorFragment extends Fragment implements ColorPickerDialogListener {

    private ColorAdapter colorAdapter;

    /**
     * colorTables maps a group id ("ntf_bg", "icon_e", …) to its row. keys is a snapshot of the
     * incoming map's keys. colorValues is edited in place and later handed to the compile step.
     */
    private Hashtable<String, ColorTable> colorTables;
    private String[] keys;
    private Hashtable<String, String> colorValues;

    /**
     * Set by the row click and read by onColorSelected. Together they tie a picker result back to
     * its row.
     */
    private String selectedKey;
    private int selectedPosition;

    private String filePath;

    private Context context;

    private AdManager adManager;

    /**
     * Kept as a field because the status observer in compileTheme updates it after the click
     * handler has returned.
     */
    private SweetAlertDialog progressDialog;

    private Button createThemeButton;

    private View.OnClickListener createThemeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == createThemeButton) {
                AlertDialog.Builder themeNameDialog = new AlertDialog.Builder(context);

                String title = getString(R.string.navbar_step4);
                themeNameDialog.setTitle(title);

                EditText input = new EditText(context);
                input.setHint(getString(R.string.navbar_themeName));
                input.setInputType(InputType.TYPE_CLASS_TEXT);

                themeNameDialog.setView(input);
                // An empty name falls back to "MyTheme". The progress dialog must exist before
                // compileTheme, whose observer changes it.
                themeNameDialog.setPositiveButton("OK", (dialog, which) -> {
                    String themeName = input.getText().toString();
                    if (themeName.isEmpty()) {
                        themeName = "MyTheme";
                    }

                    progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                    progressDialog.setTitleText(getString(R.string.navbar_workingOnIt));
                    progressDialog.setContentText(getString(R.string.navbar_justSec));
                    progressDialog.setConfirmText("");
                    progressDialog.show();

                    compileTheme(themeName);
                });

                themeNameDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
                themeNameDialog.show();
            }
        }
    };

    /**
     * The map goes into the arguments as a Serializable, since Hashtable implements Serializable.
     * onCreateView reads it back under the same key.
     */
    public static NotificationColorFragment newInstance(Hashtable<String, String> colorValues, String filePath) {
        Bundle args = new Bundle();
        args.putSerializable("Hashtable", colorValues);
        args.putString("FilePath", filePath);
        NotificationColorFragment fragment = new NotificationColorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each recognised key (re)writes its group's row with its own colour. When several member keys
     * are present, the last one met in Hashtable order wins. For example, qs_panel_background
     * "#111111" and qs_panel_background_lite "#222222" leave "ntf_bg" with whichever came later.
     * Unrecognised keys get no row but stay in colorValues unchanged.
     */
    private void buildColorTables(String[] keys) {
        for (String key : keys) {
            String colorVal = colorValues.get(key);
            if (key.equals("qs_panel_background") || key.equals("qs_panel_background_lite")) {
                colorTables.put("ntf_bg", new ColorTable("Notification panel background", colorVal, R.drawable.notf_bg, new String[] {"qs_panel_background", "qs_panel_background_lite"}));
            } else if (key.equals("qs_tile_tint_on") || key.equals("qs_tile_tint_opening")) {
                colorTables.put("icon_e", new ColorTable(getString(R.string.notif_icon_e), colorVal, R.drawable.icons_enab, new String[] {"qs_tile_tint_on", "qs_tile_tint_opening"}));
            } else if (key.equals("qs_tile_tint_off") || key.equals("qs_tile_tint_disable")) {
                colorTables.put("icon_d", new ColorTable(getString(R.string.notif_icon_d), colorVal, R.drawable.icons_disab, new String[] {"qs_tile_tint_off", "qs_tile_tint_disable"}));
            } else if (key.equals("volume_slider_inactive") || key.equals("volume_image_color")) {
                colorTables.put("vol", new ColorTable(getString(R.string.notif_vol), colorVal, R.drawable.vol_slider, new String[] {"volume_slider_inactive", "volume_image_color"}));
            } else if (key.equals("notification_header_clock_text_color") || key.equals("notification_header_clock_text_color_pressed") || key.equals("notification_header_icon_color")) {
                colorTables.put("clock", new ColorTable(getString(R.string.notif_clock), colorVal, R.drawable.notif_clock, new String[] {"notification_header_clock_text_color", "notification_header_clock_text_color_pressed", "notification_header_icon_color"}));
            }
        }
    }

    private void compileTheme(String themeName) {
        // The provider key is the theme name, so compiling again under the same name reuses that
        // instance and its status.
        CompileColorTheme themeViewModel = ViewModelProviders.of(NotificationColorFragment.this, new CompileColorTheme.CompileColorThemeFactory(getActivity().getApplication(), filePath, themeName, colorValues)).get(themeName, CompileColorTheme.class);
        themeViewModel.getStatus().observe(NotificationColorFragment.this, (status) -> {
            // Null statuses are skipped. Any status other than "DONE" or "Error" leaves the
            // progress dialog as it is.
            if (status != null) {
                if (status.equals("DONE")) {
                    adManager.showAd_noDelay();
                    progressDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    progressDialog.setConfirmText(getString(R.string.navbar_applytheme));
                    progressDialog.setTitleText(getString(R.string.navbar_allDone));
                    progressDialog.setContentText("");
                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            Intent applier = new Intent(context, InstallScrollActivity.class);
                            applier.putExtra("title", "");
                            applier.putExtra("isEmoji", false);
                            NotificationColorFragment.this.startActivity(applier);
                            getActivity().finish();
                        }
                    });
                }
                if (status.equals("Error")) {
                    progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    progressDialog.setConfirmText("Ok");
                    progressDialog.setTitleText(getString(R.string.navbar_error));
                    progressDialog.setContentText(getString(R.string.navbar_errorMsg));
                    progressDialog.setConfirmClickListener((sweetDialog) -> {
                        getActivity().finish();
                    });
                    progressDialog.setOnDismissListener((dialogInterface) -> {
                        getActivity().finish();
                    });
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.noif_color_editor, container, false);

        Bundle bundle = getArguments();

        context = container.getContext();

        createThemeButton = view.findViewById(R.id.notif_editor_create_theme);
        createThemeButton.setOnClickListener(createThemeClickListener);

        // A missing map is replaced by an empty one, which yields no rows but still lets the
        // screen build.
        colorValues = (Hashtable<String, String>)bundle.getSerializable("Hashtable");
        filePath = bundle.getString("FilePath", "");
        if (colorValues == null) {
            colorValues = new Hashtable<>();
        }

        // The keys are copied into an array sized to the map before any edits. This snapshot is
        // the only input to buildColorTables.
        keys = colorValues.keySet().toArray(new String[colorValues.size()]);

        colorTables = new Hashtable<>();

        buildColorTables(keys);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_engine);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares colorTables with this fragment. Row clicks report the group id used
        // as selectedKey.
        colorAdapter = new ColorAdapter(context, colorTables, R.layout.notif_editor_card);
        colorAdapter.setHeaderVisible(true);
        colorAdapter.setOnColorClickListener((view1, position, key) -> {
            selectedKey = key;
            selectedPosition = position;
            // The picker opens on the row's current hex colour, so the initial value matches what
            // the row shows.
            ColorPickerDialog.newBuilder()
                    .setColor(Color.parseColor(colorTables.get(selectedKey).colorHex))
                    .show(getActivity());
        });

        recyclerView.setAdapter(colorAdapter);

        adManager = new AdManager(context, AdManager.MAIN_ACTIVITY);

        return view;
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // The mask drops the alpha byte and the format pads to six uppercase hex digits. For
        // example, 0xFF3366CC gives "#3366CC" and 0x80FF0000 gives "#FF0000".
        String hexColor = String.format("#%06X", (0xFFFFFF & color));
        colorAdapter.updateColor(selectedKey, hexColor, selectedPosition);
        // Every resource key in the group is written, even one that was absent from the incoming
        // map. Choosing a clock colour, for instance, sets all three clock keys.
        String[] selectedMap = colorTables.get(selectedKey).map;
        for (String key : selectedMap) {
            colorValues.put(key, hexColor);
        }
    }

    /**
     * Closing the picker changes nothing, and the last selection stays recorded.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }
}
