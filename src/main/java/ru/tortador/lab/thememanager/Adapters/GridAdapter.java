/*
 * A RecyclerView adapter base that inflates the same row layout for every view type and leaves the
 * rest to subclasses. A subclass supplies the holder through createHolder, the count and the
 * per-row binding, and swaps the data through bindItem. The data object is held as a plain field
 * that subclasses replace or read.
 */
package ru.tortador.lab.thememanager.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.tortador.lab.thememanager.R;

/**
 * A list adapter over data of any shape: the subclass counts, binds and swaps the data.
 */
public abstract class GridAdapter<D, I> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected D data;

    private final LayoutInflater inflater;
    private final int layoutResId;

    public GridAdapter(Context context, D data, int layoutResId) {
        this.context = context;
        this.data = data;
        this.layoutResId = layoutResId;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Gets a freshly inflated row, not yet attached to the parent, and returns the holder to use
     * for it; GridHolder fits the default layout.
     */
    public abstract RecyclerView.ViewHolder createHolder(View layout);

    public abstract void bindItem(D data);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses layoutResId.
        return createHolder(inflater.inflate(layoutResId, parent, false));
    }

    /**
     * An inner, non-static class, so each holder belongs to one adapter instance. Subclasses
     * create it from createHolder.
     */
    public class GridHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public ImageView imageView;

        public GridHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.android_gridview_text);
            imageView = (ImageView) itemView.findViewById(R.id.android_gridview_image);
        }
    }
}
