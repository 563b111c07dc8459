/*
 * Previews one icon pack against the installed apps and lets the user build a named pack from it.
 * onCreateView looks the pack up by the key in its arguments, shows a progress dialog and starts
 * loadInstalledPacks. That thread keeps the apps the pack has icons for, then closes the dialog
 * and fills the list on the UI thread. The free button checks storage permission and asks for a
 * name, and buildIconPack builds under that name and reports the result in a dialog.
 */
package ru.tortador.lab.thememanager.themeEditor.ui.iconpackparcer;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.picasso.Picasso;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.IconPackApp;
import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.Managers.DialogManager;
import ru.tortador.lab.thememanager.Managers.IconPackTransformation;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.themeEditor.viewmodels.BuildIconPackViewModel;
import ru.tortador.lab.thememanager.adapters.GridAdapter;
import ru.tortador.lab.thememanager.themeEditor.icons.IconPackManager;
import ru.tortador.lab.thememanager.ui.activities.InstallScrollActivity;

public class IconPackPreviewFragment extends Fragment {

    private Context context;

    private AdManager adManager;
    /**
     * Shared state: showNameDialog replaces it, and the load thread dismisses whichever dialog it
     * holds when that thread finishes.
     */
    private SweetAlertDialog progressDialog;

    private String iconPackName;
    /**
     * The pack's label, used as the name field's hint and as the name when the field is left
     * empty.
     */
    private String packTitle;

    private Button createFreeButton;
    private Button createPaidButton;

    /**
     * Pairs the permission request with its answer in onRequestPermissionsResult.
     */
    private int requestCode = 22;

    public static IconPackPreviewFragment newInstance(String IconPackPackage) {
        Bundle args = new Bundle();
        // The key must match the getString call in onCreateView.
        args.putString("IconPackName", IconPackPackage);
        IconPackPreviewFragment fragment = new IconPackPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows an ad, then gets a ViewModel keyed by title, so each distinct name has its own
     * ViewModel in this fragment's store, and repeating a name returns the existing one. The
     * observer follows this fragment's lifecycle. A null status is ignored, OK turns the dialog
     * into a success dialog with an apply button, and any other text replaces the dialog content
     * while it stays a progress dialog.
     */
    private void buildIconPack(String title, SweetAlertDialog dialog) {
        adManager.showAd_shortDelay();

        BuildIconPackViewModel viewModel = ViewModelProviders
                .of(this, new BuildIconPackViewModel.BuildIconPackViewModelFactory(getActivity().getApplication(), iconPackName, false, title)).get(title, BuildIconPackViewModel.class);

        viewModel.getStatus().observe(this, result -> {
            if (result == null)
                return;

            if (result.equals("OK")) {
                dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                dialog.setConfirmText(getString(R.string.icon_pack_apply));
                dialog.setConfirmClickListener(v -> {
                    dialog.dismissWithAnimation();
                    Intent intent = new Intent(context, InstallScrollActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("isIcons", true);
                    startActivity(intent);
                });
            } else {
                dialog.setContentText(result);
            }
        });
    }

    /**
     * If permission is already granted, the name dialog opens at once; otherwise the answer
     * arrives in onRequestPermissionsResult.
     */
    protected void requestStoragePermission() {
        // First we check if the permission has been granted
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            showNameDialog();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            // An empty grantResults counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showNameDialog();
            } else {
                DialogManager.showOnFailStoragePermissionDialog(context);
            }
        }
    }

    /**
     * Fills allowdPackages, the same list the adapter was built with, on a new thread and then
     * binds it on the UI thread; context must be an Activity for the runOnUiThread cast. Example:
     * with 120 installed apps, of which 30 have icons in the pack, the list ends with 30 entries.
     */
    private void loadInstalledPacks(List<IconPackApp> allowdPackages, IconPackManager.IconPack currentIconPack, GridAdapter<List<IconPackApp>, IconPackApp> adapter) {

        new Thread(() -> {

            // Loads the pack's data before hasIcon is queried below.
            currentIconPack.load();

            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo applicationInfo : applicationInfoList) {
                String packageName = applicationInfo.packageName;
                String name = packageManager.getApplicationLabel(applicationInfo).toString();
                boolean isAllowed = currentIconPack.hasIcon(packageName);

                if (isAllowed) {
                    allowdPackages.add(new IconPackApp(name, packageName));
                }
            }

            ((Activity) context).runOnUiThread(() -> {
                progressDialog.dismissWithAnimation();
                // bindItem points the adapter's data at this list and redraws it.
                adapter.bindItem(allowdPackages);
            });
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.iconpack_live_preview, container, false);

        Bundle bundle = getArguments();

        context = container.getContext();
        // The key set by newInstance; it must be present in the map from loadPacks, because the
        // next lines read the pack's label.
        iconPackName = bundle.getString("IconPackName");
        List<IconPackApp> packs = new ArrayList<>();

        IconPackManager iconPackLoader = new IconPackManager();
        iconPackLoader.setContext(context);
        IconPackManager.IconPack iconPack = iconPackLoader.loadPacks(true).get(iconPackName);
        packTitle = iconPack.label;

        progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText(getString(R.string.DialogLoading));
        progressDialog.setContentText(getString(R.string.icon_pack_prepare_to_show));
        progressDialog.show();

        createFreeButton = (Button) view.findViewById(R.id.createIconPackFree);
        createPaidButton = (Button) view.findViewById(R.id.createIconPackPaid);
        createFreeButton.setOnClickListener(clickListener);
        createPaidButton.setOnClickListener(clickListener);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.iconPack_live_review);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Keeps its own item count and bindItem over data, which starts as the empty packs list.
        GridAdapter<List<IconPackApp>, IconPackApp> adapter = new GridAdapter<List<IconPackApp>, IconPackApp>(context, packs, R.layout.spinner_icon_holder) {

            @Override
            public RecyclerView.ViewHolder createHolder(View layout) {
                return new GridHolder(layout);
            }

            public IconPackApp getItem(int position) {
                return this.data.get(position);
            }

            @Override
            public void bindItem(List<IconPackApp> item) {
                this.data = item;
                notifyDataSetChanged();
            }

            @Override
            public int getItemCount() {
                return this.data.size();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                GridHolder holder = (GridHolder) viewHolder;

                holder.titleView.setText(getItem(position).getName());

                // Starts from the launcher icon and lets IconPackTransformation redraw it with the
                // pack. Its first argument joins the app package and the pack label, so each app
                // in each pack gets a different string.
                Picasso.with(IconPackPreviewFragment.this.context)
                        .load(R.mipmap.ic_launcher)
                        .transform(new IconPackTransformation(getItem(position).getPkg() + iconPack.label, getItem(position).getPkg(), iconPack))
                        .placeholder(R.mipmap.ic_launcher)
                        .fit().into(holder.imageView);
            }
        };
        recyclerView.setAdapter(adapter);

        loadInstalledPacks(packs, iconPack, adapter);

        // Created after the load starts; buildIconPack uses it and can only be reached through
        // this view's buttons.
        adManager = new AdManager(context, AdManager.MAIN_ACTIVITY);

        return view;
    }

    /**
     * Shared by both buttons, which are told apart by identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == createFreeButton) {
                requestStoragePermission();
            } else if (v == createPaidButton) {

            }

        }
    };

    /**
     * The OK button opens a new progress dialog, stores it in progressDialog and passes it to
     * buildIconPack, which later switches that same dialog to success or error text.
     */
    private void showNameDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
        dialog.setTitle(getString(R.string.navbar_step4));

        //  Create EditText
        EditText editText = new EditText(context);
        editText.setHint(this.packTitle);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setView(editText);

        //  Create buttons
        dialog.setPositiveButton("OK", (dialog1, which) -> {
            String name = editText.getText().toString();
            // An empty field falls back to packTitle, so a blank name never reaches buildIconPack.
            if (name.isEmpty()) {
                name = this.packTitle;
            }
            progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.setTitleText(getString(R.string.navbar_workingOnIt));
            progressDialog.setContentText(getString(R.string.navbar_justSec));
            progressDialog.setConfirmText("");
            progressDialog.show();
            buildIconPack(name, progressDialog);
        });
        dialog.setNegativeButton("Cancel", (dialog12, which) -> dialog12.cancel());
        dialog.show();
    }
}
