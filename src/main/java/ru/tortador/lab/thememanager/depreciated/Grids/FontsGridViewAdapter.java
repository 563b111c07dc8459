/*
 * Supplies grid cells for font entries, each showing the entry's title and a preview image that
 * Picasso loads from the URL the inherited getItem derives from the entry's screen field.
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
public class FontsGridViewAdapter extends NewGridView {

    public FontsGridViewAdapter(Context context, List<ThemesGson> gridViewString)
    {
        // The "FONT" tag is stored by NewGridView, but this class's own getView never reads it.
        super(context, gridViewString, "FONT");
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridViewAndroid;

        gridViewAndroid = inflater.inflate(R.layout.gridviewfonts2, null);

        TextView androidTxt = (TextView) gridViewAndroid
                .findViewById(R.id.android_gridview_text);

        ImageView androidImage = (ImageView) gridViewAndroid
                .findViewById(R.id.android_gridview_image);

        androidTxt.setText(gridViewString.get(i).title);


        String url = getItem(i);
        // Unlike the sibling adapters there is no fit() call here, so Picasso does not scale the
        // image to the ImageView's size.
        picasso.load(url).placeholder(R.drawable.layglow).into(androidImage);

        return gridViewAndroid;
    }
}
