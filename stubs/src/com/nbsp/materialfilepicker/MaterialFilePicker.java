// Stand-in for MaterialFilePicker (served by no registry here): a small working file chooser.
// start() opens FilePickerActivity, which answers the picked file's path as "result_file_path".
package com.nbsp.materialfilepicker;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.regex.Pattern;

public class MaterialFilePicker {
    private Fragment fragment;
    private int requestCode;
    private String path;
    private Pattern filter;
    private boolean filterDirectories = true;
    private boolean hiddenFiles;
    private CharSequence title;

    public MaterialFilePicker withSupportFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MaterialFilePicker withPath(String path) {
        this.path = path;
        return this;
    }

    public MaterialFilePicker withFilter(Pattern filter) {
        this.filter = filter;
        return this;
    }

    public MaterialFilePicker withFilterDirectories(boolean filterDirectories) {
        this.filterDirectories = filterDirectories;
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean hiddenFiles) {
        this.hiddenFiles = hiddenFiles;
        return this;
    }

    public MaterialFilePicker withTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    /**
     * Calling this before withSupportFragment fails with a NullPointerException on fragment,
     * whereas the library checks first and throws a RuntimeException asking for an activity or
     * fragment.
     */
    public void start() {
        Intent intent = new Intent(fragment.getActivity(), FilePickerActivity.class)
                .putExtra(FilePickerActivity.ARG_PATH, path)
                .putExtra(FilePickerActivity.ARG_FILTER, filter == null ? null : filter.pattern())
                .putExtra(FilePickerActivity.ARG_FILTER_DIRECTORIES, filterDirectories)
                .putExtra(FilePickerActivity.ARG_HIDDEN, hiddenFiles)
                .putExtra(FilePickerActivity.ARG_TITLE, title);
        fragment.startActivityForResult(intent, requestCode);
    }
}
