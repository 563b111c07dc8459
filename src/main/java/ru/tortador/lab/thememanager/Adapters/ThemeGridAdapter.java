/*
 * Binds a list of ThemesGson to tiles inflated from the layout id given at construction, each
 * showing a title and a screenshot loaded through Picasso. The adapter keeps its own copy of the
 * data; updateThemes diffs through ThemeDiffCallback and then replaces the contents. While
 * animateItems is true, a slide-in animation plays only for positions beyond lastAnimatedPosition,
 * and onViewDetachedFromWindow clears any running animation. Tapping a tile passes the view and
 * its adapter position to the OnItemClickListener.
 */
package ru.tortador.lab.thememanager.adapters;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Network.ApiConfig;
import ru.tortador.lab.thememanager.R;

public class ThemeGridAdapter extends RecyclerView.Adapter<ThemeGridAdapter.GridViewHolder> {

    protected Context context;
    private OnItemClickListener itemClickListener;

    private LayoutInflater inflater;

    protected int layoutResId;

    protected Picasso picasso;
    protected List<ThemesGson> themes;

    /**
     * Highest position animated so far, -1 meaning none. With 0 to 5 shown, scrolling back to 3
     * does not animate but reaching 6 does. Nothing here resets it, updateThemes included.
     */
    private int lastAnimatedPosition = -1;
    private boolean animateItems = true;

    public ThemeGridAdapter(Context context, List<ThemesGson> data, int layoutResId) {
        this.context = context;
        initialize(context, layoutResId);
        // A copy, so later changes to the caller's list do not reach this adapter without
        // updateThemes.
        this.themes = new ArrayList<>();
        themes.addAll(data);
    }

    private void initialize(Context context, int layoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.picasso = Picasso.with(context);
        this.layoutResId = layoutResId;
    }

    public ThemesGson getItem(int position) {
        return themes.get(position);
    }

    /**
     * viewType is ignored; every tile uses layoutResId.
     */
    public GridViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(this.layoutResId, parent, false);
        return new GridViewHolder(view);
    }

    // Animates each position only the first time it appears
    protected void runEntranceAnimation(final View view, final int position) {
        if (position <= lastAnimatedPosition) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        view.startAnimation(animation);
        lastAnimatedPosition = position;
    }

    public void updateThemes(List<ThemesGson> newList) {
        // The diff is computed before clear(), because the callback holds the themes list as its
        // old list. Passing the themes list itself as newList would empty it.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ThemeDiffCallback(newList, themes));
        themes.clear();
        themes.addAll(newList);
        diffResult.dispatchUpdatesTo(this);
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void cancelAnimation(GridViewHolder holder) {
        holder.clearAnimation();
    }

    public void bindItem(GridViewHolder holder, int position) {
        ThemesGson pojo = getItem(position);
        holder.titleView.setText(pojo.title);
        Picasso.with(context).load(ApiConfig.baseUrl + pojo.screen).placeholder(R.drawable.layglow).fit().into(holder.thumbnail);
        if (animateItems) {
            runEntranceAnimation(holder.itemView, position);
        }
    }

    public void setAnimateItems(boolean animateItems) {
        this.animateItems = animateItems;
    }

    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbnail;
        public TextView titleView;

        public GridViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.android_gridview_image);
            titleView = (TextView) itemView.findViewById(R.id.android_gridview_text);
            itemView.setOnClickListener(this);
        }

        public void clearAnimation() {
            itemView.clearAnimation();
        }

        @Override
        public void onClick(View v) {
            if(itemClickListener != null) {
                // During a pending layout update this can be RecyclerView.NO_POSITION (-1), which
                // is passed on unchanged.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(ThemeGridAdapter.GridViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ThemeGridAdapter.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onViewDetachedFromWindow(ThemeGridAdapter.GridViewHolder holder) {
        // Clears the slide-in on views leaving the window, so a recycled view does not carry a
        // running animation into its next position.
        cancelAnimation(holder);
    }
}
