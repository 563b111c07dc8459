/*
 * Builds a RecyclerView list from a shared map of colour tables, one row per key, with an optional
 * leading header row. Positions shift by one while the header shows, and offset() is the single
 * place that decides this. Both binding and click handling subtract offset() to turn a position
 * into a key index. The sorted key list is copied once, in the constructor. Colour edits go
 * through updateColor, which writes into the same ColorTable objects the caller passed in and then
 * redraws one row.
 */
package ru.tortador.lab.thememanager.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ColorTable;
import ru.tortador.lab.thememanager.R;

/**
 * One row per colour group, sorted by key, each with its picture, title and current colour; an
 * optional first row tells what to do.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; getItemViewType returns TYPE_HEADER only for positions below offset(), so
     * at most one header row appears.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    public interface OnColorClickListener {
        void onColorClick(View view, int position, String key);
    }

    private final Context context;
    /**
     * Not copied: updateColor writes into these ColorTable objects, so the caller's map sees the
     * new colours.
     */
    private final Hashtable<String, ColorTable> tables;
    private final List<String> keys;
    private final int layoutResId;
    private boolean headerVisible;
    private OnColorClickListener listener;

    public ColorAdapter(Context context, Hashtable<String, ColorTable> tables, int layoutResId) {
        this.context = context;
        this.tables = tables;
        this.layoutResId = layoutResId;
        // The keys are fixed at construction, in natural String order; keys added to the map later
        // never get a row.
        this.keys = new ArrayList<>(tables.keySet());
        Collections.sort(keys);
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    /**
     * The key must be present in the map. The position is the adapter position, header included.
     * For example, with the header showing, the second key is at position 2.
     */
    public void updateColor(String key, String hex, int position) {
        tables.get(key).colorHex = hex;
        notifyItemChanged(position);
    }

    /**
     * Returns 1 while the header shows, else 0. Example: 3 keys with the header give getItemCount
     * 4, and position 2 binds keys.get(1).
     */
    private int offset() {
        return headerVisible ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset() ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public int getItemCount() {
        return keys.size() + offset();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            TextView header = new TextView(context);
            header.setText(R.string.notif_header);
            header.setPadding(32, 32, 32, 32);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the header TextView.
            return new RecyclerView.ViewHolder(header) {};
        }
        return new RowHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RowHolder) {
            // Header holders are skipped by the instanceof check, so position minus offset() here
            // is always a valid key index.
            ColorTable table = tables.get(keys.get(position - offset()));
            RowHolder row = (RowHolder) holder;
            row.title.setText(table.title);
            row.image.setImageResource(table.igmDraw);
            // colorHex must be a string Color.parseColor accepts, such as #RRGGBB. Otherwise
            // parseColor throws IllegalArgumentException during binding.
            row.color.setBackgroundColor(Color.parseColor(table.colorHex));
        }
    }

    private class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;
        final View color;

        RowHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.notif_card_title);
            image = (ImageView) itemView.findViewById(R.id.notif_card_image);
            color = itemView.findViewById(R.id.notif_card_color);
            itemView.setOnClickListener(v -> {
                // getAdapterPosition can be NO_POSITION (-1) while a layout is pending. The check
                // below turns away that value, along with taps on the header.
                int position = getAdapterPosition();
                if (listener != null && position >= offset()) {
                    listener.onColorClick(v, position, keys.get(position - offset()));
                }
            });
        }
    }
}
