/*
 * Shows a RecyclerView of rows built from a MainCategories list, where each item's type picks the
 * layout: 0 is a titled category with its own horizontal ThemeGridAdapter, 1 is a single theme
 * tile, and any other value is an empty view. The list passed to the constructor is held directly,
 * and updateCategories and addThemes both change it in place, so the caller's list changes too.
 * updateCategories diffs through MainCategoriesDiffCallback before replacing the contents, while
 * addThemes appends type-1 rows. Taps on tiles and on nested grid items both reach the single
 * OnThemeClickListener as a ThemesGson.
 */
package ru.tortador.lab.thememanager.adapters;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.tortador.lab.thememanager.Classes.MainCategories;
import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Network.ApiConfig;
import ru.tortador.lab.thememanager.R;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnThemeClickListener themeClickListener = null;
    private List<MainCategories> categories;
    private Context context;
    /**
     * Three-letter ISO 639-2 code, such as "eng" for an English locale, passed to getLocTitle. It
     * is read once in the constructor, so a locale change afterwards is not reflected.
     */
    private String language;

    public interface OnThemeClickListener {
        void onThemeClick(ThemesGson theme);
    }

    public CategoryAdapter(Context context, List<MainCategories> categories) {
        this.categories = categories;
        this.context = context;
        language = Locale.getDefault().getISO3Language();
    }

    private ThemesGson getThemeAt(int pos) {
        // Type-1 rows made by addThemes hold exactly one theme, so index 0 is that theme; a null
        // or empty list here throws.
        return categories.get(pos).getThemesList().get(0);
    }

    public void updateCategories(List<MainCategories> newList) {
        // The diff must be computed before clear(), because the callback holds this same
        // categories list as its old list. If newList is the same object as categories, clear()
        // empties both and the adapter ends with no rows.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MainCategoriesDiffCallback(newList, categories));
        categories.clear();
        categories.addAll(newList);
        diffResult.dispatchUpdatesTo(this);
    }

    public void setOnThemeClickListener(OnThemeClickListener onThemeClickListener) {
        this.themeClickListener = onThemeClickListener;
    }

    // Appends each theme as its own single-theme row (view type 1)
    public void addThemes(List<ThemesGson> newThemes) {
        // The first new row's index; e.g. 5 existing rows plus 3 themes gives
        // notifyItemRangeInserted(5, 3).
        int sizeInit = categories.size();
        for(int i = 0; i < newThemes.size(); i++) {
            List<ThemesGson> t = new ArrayList<>();
            t.add(newThemes.get(i));
            MainCategories m = new MainCategories();
            m.setThemesList(t);
            m.setType(1);
            categories.add(m);
        }
        notifyItemRangeInserted(sizeInit, newThemes.size());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        return categories.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of other view types (EmptyViewHolder) match neither branch and are left unbound.
        int viewType = holder.getItemViewType();
        if(viewType == 0) {
            CategoryViewHolder vh = (CategoryViewHolder) holder;
            vh.titleView.setText(categories.get(position).getLocTitle(language));
            // A null theme list is replaced by an empty one and stored back on the category, so
            // the nested adapter always receives a non-null list to diff.
            if(categories.get(position).getThemesList() == null) categories.get(position).setThemesList(new ArrayList<>());
            // The nested adapter is reused when the holder is rebound, so updateThemes diffs the
            // previous category's themes against this one's.
            vh.themesAdapter.updateThemes(categories.get(position).getThemesList());
        }

        if(viewType == 1) {
            ThemeViewHolder holder1 = (ThemeViewHolder) holder;
            ThemesGson pojo = getThemeAt(position);
            holder1.titleView.setText(pojo.title);
            // The image URL is ApiConfig.baseUrl joined with the theme's screen path; the layglow
            // drawable shows until the image loads, and fit() scales it to the ImageView's size.
            Picasso.with(context).load(ApiConfig.baseUrl + pojo.screen).placeholder(R.drawable.layglow).fit().into(holder1.thumbnail);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rec_vert, parent, false);
            return new CategoryViewHolder(view);
        }
        if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gridview, parent, false);
            return new ThemeViewHolder(view);
        }

        // Any type other than 0 or 1 falls through to the empty layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
        return new EmptyViewHolder(view);
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View v) {
            super(v);
        }
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public TextView titleView;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.android_gridview_image);
            titleView = (TextView) itemView.findViewById(R.id.android_gridview_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // No position while an update is pending: the tap is dropped.
            if(themeClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The row's only theme, the same one getThemeAt returns.
                themeClickListener.onThemeClick(categories.get(getAdapterPosition()).getThemesList().get(0));
            }
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements ThemeGridAdapter.OnItemClickListener {

        private RecyclerView themesRecycler;
        private TextView titleView;
        private ThemeGridAdapter themesAdapter;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            themesRecycler = (RecyclerView) itemView.findViewById(R.id.rec_hor);
            titleView = (TextView) itemView.findViewById(R.id.android_gridview_text);

            // Each category holder owns one nested adapter, starting empty and filled by
            // onBindViewHolder; entrance animation is turned off for it.
            themesAdapter = new ThemeGridAdapter(context, new ArrayList<>(), R.layout.rec_hor_child);
            themesRecycler.setHasFixedSize(true);
            themesAdapter.setAnimateItems(false);

            themesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            themesRecycler.setAdapter(themesAdapter);

            themesAdapter.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(View view, int position) {
            if(themeClickListener != null) {
                // position indexes the nested grid, while the outer getAdapterPosition picks the
                // category; e.g. outer row 2, nested item 4 reports the fifth theme of the third
                // category.
                themeClickListener.onThemeClick(categories.get(getAdapterPosition()).getThemesList().get(position));
            }
        }
    }
}
