/*
 * Adapts a list of ThemesGson for a Spinner. Each row shows the item's title and a picture that
 * Picasso fetches from ApiConfig.baseUrl joined with the item's screen path. Positions double as
 * ids. The list is read live, so replaceItems changes what later getCount and getView calls see.
 */
package ru.tortador.lab.thememanager.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Network.ApiConfig;
import ru.tortador.lab.thememanager.R;

/**
 * Spinner rows of items with their picture and title.
 */
public class ThemeSpinnerAdapter extends BaseAdapter {

    private final Context context;
    private List<ThemesGson> items;

    public ThemeSpinnerAdapter(Context context, List<ThemesGson> items) {
        this.context = context;
        this.items = items;
    }

    public void replaceItems(List<ThemesGson> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ThemesGson getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only when there is none is a fresh one inflated from
        // spinner_icon_holder.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.spinner_icon_holder, parent, false);
        ((TextView) view.findViewById(R.id.android_gridview_text)).setText(getItem(position).title);
        // The picture loads asynchronously; a screen of "a/b.png" becomes baseUrl + "a/b.png", so
        // screen must be a relative path.
        Picasso.with(context).load(ApiConfig.baseUrl + getItem(position).screen).into((ImageView) view.findViewById(R.id.android_gridview_image));
        return view;
    }
}
