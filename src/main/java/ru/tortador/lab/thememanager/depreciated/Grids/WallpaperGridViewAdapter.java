/*
 * Supplies image-only grid cells for wallpaper entries from the gridviewwalpp layout; unlike the
 * other adapters it sets no title text, matching the WALPP branch of NewGridView.
 */
package ru.tortador.lab.thememanager.depreciated.Grids;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.R;

@Deprecated
public class WallpaperGridViewAdapter extends NewGridView {

    public WallpaperGridViewAdapter(Context context, List<ThemesGson> gridViewString)
    {
        super(context, gridViewString, "WALPP");
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridViewAndroid;

        gridViewAndroid = inflater.inflate(R.layout.gridviewwalpp, null);

        ImageView androidImage = (ImageView) gridViewAndroid
                .findViewById(R.id.android_gridview_image);

        // getItem turns the entry's screen field into the URL via RunnableManager.getCurrentUrl,
        // so the position must be within getCount.
        String url = getItem(i);

        picasso.load(url).placeholder(R.drawable.layglow).fit().into(androidImage);


        return gridViewAndroid;
    }
}
