package ru.tortador.lab.thememanager.ThemeEditor.ui.iconpackparcer;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.b.a.t;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.IconPackApp;
import ru.tortador.lab.thememanager.Managers.AdManager;
import ru.tortador.lab.thememanager.Managers.DialogHelper;
import ru.tortador.lab.thememanager.Managers.IconPackTransformation;
import ru.tortador.lab.thememanager.Managers.Dialog.ConfirmDialog;
import ru.tortador.lab.thememanager.R;
import ru.tortador.lab.thememanager.ThemeEditor.viewmodels.BuildIconPackViewModel;
import ru.tortador.lab.thememanager.adapters.GridAdapter;
import ru.tortador.lab.thememanager.ui.activities.InstallScrollActivity;

public class IconPackPreviewFragment extends Fragment {

    private Context context;

    private AdManager adManager;
    private ConfirmDialog progressDialog;

    private String iconPackName;
    private String packTitle;

    private Button createFreeButton;
    private Button createPaidButton;

    private int requestCode = 22;

    public static IconPackPreviewFragment newInstance(String IconPackPackage) {
        Bundle args = new Bundle();
        args.putString("IconPackName", IconPackPackage);
        IconPackPreviewFragment fragment = new IconPackPreviewFragment();
        fragment.g(args);
        return fragment;
    }

    private void buildIconPack(String title, ConfirmDialog dialog) {
        adManager.showAdShortDelay();

        BuildIconPackViewModel viewModel = ViewModelProviders
                .of(this, new BuildIconPackViewModel.BuildIconPackViewModelFactory(m().getApplication(), iconPackName, false, title)).get(BuildIconPackViewModel.class);

        viewModel.getResult().observe(this, result -> {
            if (result == null)
                return;

            if (result.equals("OK")) {
                dialog.setDialogType(2);
                dialog.setConfirmText(a(R.string.icon_pack_apply));
                dialog.setConfirmClickListener(v -> {
                    dialog.close();
                    Intent intent = new Intent(context, InstallScrollActivity.class);
                    intent.putExtra("title", "title");
                    intent.putExtra("isIcons", true);
                    startActivity(intent);
                });
            } else {
                dialog.setContentText(result);
            }
        });
    }

    protected void requestStoragePermission() {
        // First we check if the permission has been granted
        int permissionCheck = android.support.v4.content.b.b(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            showNameDialog();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showNameDialog();
            } else {
                DialogHelper.showPermissionDialog(context);
            }
        }
    }

    private void loadInstalledPacks(List<IconPackApp> allowdPackages, IconPackLoader.IconBitmapLoader currentIconPack, GridAdapter<List<IconPackApp>, IconPackApp> adapter) {

        new Thread(() -> {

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
                progressDialog.close();
                adapter.bindItem(allowdPackages);
            });
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.iconpack_live_preview, container, false);

        Bundle bundle = j();

        context = container.getContext();
        iconPackName = bundle.getString("IconPackName");
        List<IconPackApp> packs = new ArrayList<>();

        IconPackLoader iconPackLoader = new IconPackLoader();
        iconPackLoader.init(context);
        IconPackLoader.IconBitmapLoader iconBitmapLoader = iconPackLoader.getIconPacks(true).get(iconPackName);
        packTitle = iconBitmapLoader.label;

        progressDialog = new ConfirmDialog(context, 5);
        progressDialog.setTitleText(a(R.string.DialogLoading));
        progressDialog.setContentText(a(R.string.icon_pack_prepare_to_show));
        progressDialog.show();

        createFreeButton = (Button) view.findViewById(R.id.createIconPackFree);
        createPaidButton = (Button) view.findViewById(R.id.createIconPackPaid);
        createFreeButton.setOnClickListener(clickListener);
        createPaidButton.setOnClickListener(clickListener);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.iconPack_live_review);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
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

                t.a(IconPackPreviewFragment.this.context)
                        .a(R.mipmap.ic_launcher)
                        .a(new IconPackTransformation(getItem(position).getPkg() + iconBitmapLoader.label, getItem(position).getPkg(), iconBitmapLoader))
                        .a(R.mipmap.ic_launcher)
                        .b().a(holder.imageView);
            }
        };
        recyclerView.setAdapter(adapter);

        loadInstalledPacks(packs, iconBitmapLoader, adapter);

        adManager = new AdManager(context, AdManager.adUnitIdMain);

        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == createFreeButton) {
                requestStoragePermission();
            } else if (v == createPaidButton) {

            }

        }
    };

    private void showNameDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
        dialog.a(a(R.string.navbar_step4));

        //  Create EditText
        EditText editText = new EditText(context);
        editText.setHint(this.packTitle);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.b(editText);

        //  Create buttons
        dialog.a("OK", (dialog1, which) -> {
            String name = editText.getText().toString();
            if (name.isEmpty()) {
                name = this.packTitle;
            }
            progressDialog = new ConfirmDialog(context, 5);
            progressDialog.setTitleText(a(R.string.navbar_workingOnIt));
            progressDialog.setContentText(a(R.string.navbar_justSec));
            progressDialog.setConfirmText("");
            progressDialog.show();
            buildIconPack(name, progressDialog);
        });
        dialog.b("Cancel", (dialog12, which) -> dialog12.cancel());
        dialog.c();
    }
}
