/*
 * Supplies grid cells for theme entries, using the generic gridview layout with a title and a
 * preview image. It matches the NewGridView fallback branch for the "MAIN" tag, with the same
 * layout, title and placeholder, but skips the tag checks.
 */
package ru.tortador.lab.thememanager.depreciated.Grids;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.R;

@Deprecated
public class ThemesGridViewAdapter extends NewGridView {
    public ThemesGridViewAdapter(Context context, List<ThemesGson> gridViewString)
    {
        super(context, gridViewString, "MAIN");
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridViewAndroid;

        // A new cell is inflated on each call; the recycled view argument is not used.
        gridViewAndroid = inflater.inflate(R.layout.gridview, null);

        TextView androidTxt = (TextView) gridViewAndroid
                .findViewById(R.id.android_gridview_text);
        androidTxt.setText(gridViewString.get(i).title);

        ImageView androidImage = (ImageView) gridViewAndroid
                .findViewById(R.id.android_gridview_image);

        String url = getItem(i);
        // fit() scales the image to the ImageView's measured size, and layglow is shown until the
        // image arrives.
        picasso.load(url).placeholder(R.drawable.layglow).fit().into(androidImage);

       return gridViewAndroid;
    }
}
