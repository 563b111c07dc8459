/*
 * RecyclerView adapter that shows ThemesGson items as rows, each with a title and a preview image
 * loaded by Picasso, using a layout the caller chooses. The public constructor copies the given
 * items into the adapter's own list. refreshItems replaces that list's contents and rebinds every
 * row. Row clicks go through ViewHolder to an optional ItemClickListener along with the adapter
 * position. The deprecated protected constructor leaves themesGsonList null for a subclass to fill
 * in.
 */
package ru.tortador.lab.thememanager.Adapters.Recyclers;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.RunnableManager;
import ru.tortador.lab.thememanager.R;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    /**
     * When built through the public constructor this is the adapter's own ArrayList, never the
     * caller's list.
     */
    protected List<ThemesGson> themesGsonList;

    protected LayoutInflater mInflater;
    protected ItemClickListener mClickListener;
    protected Picasso picasso;
    /**
     * ViewHolder looks up views with ids android_gridview_image and android_gridview_text inside
     * this layout.
     */
    @LayoutRes
    protected int layout;

    // data is passed into the constructor
    public RecyclerAdapter(Context context, List<ThemesGson> data, @LayoutRes int layout) {
        initVars(context, layout);

        themesGsonList = new ArrayList<>();
        // Because the items are copied, later changes to the caller's list only show after
        // refreshItems; a null data list throws NullPointerException here.
        themesGsonList.addAll(data);
    }

    @Deprecated
    protected RecyclerAdapter(Context context, @LayoutRes int layout) {
        initVars(context, layout);
    }

    private void initVars(Context context, @LayoutRes int layout) {
        this.mInflater = LayoutInflater.from(context);
        this.picasso = Picasso.with(context);
        this.layout = layout;
    }

    //inflates the row layout from xml when needed
    @Override
    public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // binds the title and preview image in each row
    @Override
    public void onBindViewHolder(RecyclerAdapter.ViewHolder holder, int position) {
        ThemesGson t = getItem(position);

        holder.title.setText(t.title);
        // The screen value is turned into a URL by RunnableManager.getCurrentUrl. The layglow
        // drawable shows until the image arrives, and fit() scales the image to the ImageView's
        // size.
        picasso.load(RunnableManager.getCurrentUrl(t.screen)).placeholder(R.drawable.layglow).fit().into(holder.preview);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return themesGsonList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView preview;
        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            preview = (ImageView) itemView.findViewById(R.id.android_gridview_image);
            title = (TextView) itemView.findViewById(R.id.android_gridview_text);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
            // removed; it is passed on as is.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public ThemesGson getItem(int id) {
        return themesGsonList.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void refreshItems(List<ThemesGson> list) {
        // The new items are copied into the existing list rather than kept, and
        // notifyDataSetChanged rebinds every row.
        this.themesGsonList.clear();
        this.themesGsonList.addAll(list);
        this.notifyDataSetChanged();
    }
}
