// Stand-in for MaterialFilePicker's screen: lists a folder (folders first, then the files that
// match the filter), opens folders on a tap and answers a tapped file's path.
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity {
    static final String ARG_PATH = "arg_start_path";
    static final String ARG_FILTER = "arg_filter";
    static final String ARG_FILTER_DIRECTORIES = "arg_filter_directories";
    static final String ARG_HIDDEN = "arg_show_hidden";
    static final String ARG_TITLE = "arg_title";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Pattern filter;
    private boolean filterDirectories;
    private boolean hidden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String pattern = intent.getStringExtra(ARG_FILTER);
        // The filter arrives as a regex string. The real picker receives a serialized filter
        // object made by its MaterialFilePicker builder.
        filter = pattern == null ? null : Pattern.compile(pattern);
        filterDirectories = intent.getBooleanExtra(ARG_FILTER_DIRECTORIES, true);
        hidden = intent.getBooleanExtra(ARG_HIDDEN, false);
        CharSequence title = intent.getCharSequenceExtra(ARG_TITLE);
        if (title != null) {
            setTitle(title);
        }
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(entries.get(position)));
        setContentView(list);
        // With no start path the listing begins at the root folder.
        String path = intent.getStringExtra(ARG_PATH);
        show(new File(path == null ? "/" : path));
    }

    private void open(File file) {
        if (file.isDirectory()) {
            show(file);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getPath()));
            finish();
        }
    }

    private void show(File dir) {
        entries.clear();
        // Listings are flat, with no way back up, whereas the real picker returns to the previous
        // folder on back.
        adapter.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                if (!hidden && file.isHidden()) continue;
                boolean filtered = !file.isDirectory() || filterDirectories;
                if (filtered && filter != null && !filter.matcher(file.getName()).matches()) continue;
                entries.add(file);
                adapter.add(file.getName());
            }
        }
    }
}
