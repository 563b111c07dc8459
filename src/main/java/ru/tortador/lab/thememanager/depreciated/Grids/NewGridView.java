/*
 * Base adapter for the deprecated grids: it keeps its own copy of ThemesGson entries, resolves
 * each entry's screen field to an image URL through RunnableManager.getCurrentUrl, and loads that
 * URL into a cell with one shared Picasso instance. Its getView chooses a cell layout from a tag
 * string, while the typed subclasses pass a fixed tag and override getView with a single layout.
 */
package ru.tortador.lab.thememanager.depreciated.Grids;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.Managers.RunnableManager;
import ru.tortador.lab.thememanager.R;

@Deprecated
public class NewGridView extends BaseAdapter {
    protected Context mContext;
    protected List<ThemesGson> gridViewString = new ArrayList<ThemesGson>();
    /**
     * Must not be null, since getView calls equalsIgnoreCase on it.
     */
    protected String contextOfActivity;
    protected Picasso picasso;

    public NewGridView(Context context, List<ThemesGson> gridViewString, String contextOfActivity_) {
        mContext = context;
        // Copies the references into this adapter's own list, so later changes to the caller's
        // list do not show until addNewItems.
        this.gridViewString.addAll(gridViewString);
        this.contextOfActivity = contextOfActivity_;

        picasso = Picasso.with(context);
    }

    /**
     * Replaces all entries rather than appending; the grid redraws only after
     * notifyDataSetChanged, which is not called here.
     */
    public void addNewItems(List<ThemesGson> toadd)
    {
        gridViewString.clear();
        gridViewString.addAll(toadd);
    }

    @Override
    public int getCount() {
        return gridViewString.size();
    }

    @Override
    public String getItem(int position) {
        return RunnableManager.getCurrentUrl(gridViewString.get(position).screen);}

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridViewAndroid;

        // The tag match ignores case, so "walpp" also picks the wallpaper layout; any other tag,
        // such as "MAIN", falls back to gridview.
        if(contextOfActivity.equalsIgnoreCase("FONT")) {
            gridViewAndroid = inflater.inflate(R.layout.gridviewfont, null);
        } else if (contextOfActivity.equalsIgnoreCase("WALPP")) {
            gridViewAndroid = inflater.inflate(R.layout.gridviewwalpp, null);
        } else if (contextOfActivity.equalsIgnoreCase("ICONS")) {
            gridViewAndroid = inflater.inflate(R.layout.gridicons, null);
        } else {
            gridViewAndroid = inflater.inflate(R.layout.gridview, null);
        }


        TextView androidTxt = (TextView) gridViewAndroid
                .findViewById(R.id.android_gridview_text);
        if(!contextOfActivity.equalsIgnoreCase("WALPP")) {
            androidTxt.setText(gridViewString.get(i).title);
        }

        ImageView androidImage = (ImageView) gridViewAndroid
                .findViewById(R.id.android_gridview_image);

        String url = getItem(i);
        picasso.load(url).placeholder(R.drawable.layglow).fit().into(androidImage);

        return gridViewAndroid;
    }
}
