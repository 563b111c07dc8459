/*
 * Base for RecyclerView adapters over preview images. It inflates layoutRes for every row and
 * hands the view to the subclass's onCreateHolder. Binding, the item count and replacing items
 * through setItems are left to subclasses.
 */
package ru.tortador.lab.thememanager.recycler.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ru.tortador.lab.thememanager.R;

/**
 * Strip of preview images. Subclasses hold the items (T) and bind them; a tap on a preview goes to
 * the preview click listener with its position.
 */
public abstract class ThemePreviewAdapter<T, I> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    /**
     * Kept as given, with no copy; subclasses read and replace it.
     */
    protected T items;
    private int layoutRes;
    private OnPreviewClickListener previewClickListener;

    public interface OnPreviewClickListener {
        void onPreviewClick(int pos);
    }

    public ThemePreviewAdapter(Context context, T items, int layoutRes) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
    }

    /**
     * Receives the already inflated layoutRes view; returning the inner ViewHolder brings in the
     * click handling.
     */
    public abstract RecyclerView.ViewHolder onCreateHolder(View view, int viewType);

    public abstract void setItems(T items);

    public void setOnPreviewClickListener(OnPreviewClickListener listener) {
        this.previewClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false), viewType);
    }

    /**
     * Inner, not static, so a tap reads the adapter's listener as it is at that moment; layoutRes
     * must contain preview_image.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.preview_image);
            view.setOnClickListener(v -> {
                // With no listener the tap is dropped; the position can be
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                if (previewClickListener != null) previewClickListener.onPreviewClick(getAdapterPosition());
            });
        }
    }
}
