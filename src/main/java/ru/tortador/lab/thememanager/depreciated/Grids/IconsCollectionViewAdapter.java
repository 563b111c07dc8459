/*
 * Icon-collection variant of IconsViewAdapter: it inherits the whole cell-building path and only
 * swaps the image step, using its own placeholder drawable and fitting the image to the ImageView
 * bounds.
 */
package ru.tortador.lab.thememanager.depreciated.Grids;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;
import ru.tortador.lab.thememanager.R;

@Deprecated
public class IconsCollectionViewAdapter extends IconsViewAdapter
{
    public IconsCollectionViewAdapter(Context context, List<ThemesGson> gridViewString, String contextOfActivity_)
    {
        super(context, gridViewString, contextOfActivity_);
    }

    @Override
    protected void loadIgm(String url, ImageView imageViewAndroid) {
        picasso.load(url).placeholder(R.drawable.icons_collection_place).fit().into(imageViewAndroid);
    }
}
