/*
 * Shows a row of TopMenuItem shortcuts, each bound to a title and an icon. The adapter never reads
 * an item's type or target; a tap reports only the position to the click listener.
 */
package ru.tortador.lab.thememanager.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.tortador.lab.thememanager.R;

/**
 * The row of shortcuts on top of the main screen. The click listener gets the tapped position.
 */
public class TopMenuAdapter extends RecyclerView.Adapter<TopMenuAdapter.ItemHolder> {

    /**
     * Made once from the context and reused for every row.
     */
    private final LayoutInflater inflater;
    private final List<TopMenuItem> items;
    private final int layoutResId;
    private OnItemClickListener itemClickListener;

    public TopMenuAdapter(Context context, List<TopMenuItem> items, int layoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutResId = layoutResId;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        TopMenuItem item = items.get(position);
        // title and iconRes are private to TopMenuItem but readable here because it is nested in
        // this class.
        holder.title.setText(item.title);
        holder.icon.setImageResource(item.iconRes);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner, so a tap reads itemClickListener as it is set now; a tap with none set is ignored.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.top_menu_icon);
            title = (TextView) itemView.findViewById(R.id.top_menu_title);
            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // May be RecyclerView.NO_POSITION (-1) if the row is being removed.
                    itemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * A shortcut: it opens an activity, the drawer menu, or the premium offer.
     */
    public static class TopMenuItem {
        /**
         * These are the values getType returns.
         */
        public static final int ACTIVITY = 0;
        public static final int MENU = 1;
        public static final int PRO = 2;

        private final String title;
        private final int iconRes;
        private final int type;
        private final Class<?> target;

        /**
         * For MENU or PRO items; target stays null, and passing ACTIVITY here gives an activity
         * item with no target.
         */
        public TopMenuItem(String title, int iconRes, int type) {
            this.title = title;
            this.iconRes = iconRes;
            this.type = type;
            this.target = null;
        }

        /**
         * Always an ACTIVITY item aimed at the given class.
         */
        public TopMenuItem(String title, int iconRes, Class<?> target) {
            this.title = title;
            this.iconRes = iconRes;
            this.type = ACTIVITY;
            this.target = target;
        }

        public int getType() {
            return type;
        }

        public Class<?> getTarget() {
            return target;
        }
    }
}
