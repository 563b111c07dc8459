/*
 * Builds icon grid cells from the gridicons_n layout, setting the title and then handing the image
 * load to loadIgm. Subclasses change only loadIgm to pick a different placeholder, as
 * IconsCollectionViewAdapter does, while reusing the rest of getView.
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
public class IconsViewAdapter extends NewGridView
{
    public IconsViewAdapter(Context context, List<ThemesGson> gridViewString, String contextOfActivity_)
    {
        // The tag is passed through from the caller; this class's getView does not read it.
        super(context, gridViewString, contextOfActivity_);
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridViewAndroid;

        gridViewAndroid = inflater.inflate(R.layout.gridicons_n, null);


        TextView androidTxt = (TextView) gridViewAndroid
                .findViewById(R.id.android_gridview_text);
        androidTxt.setText(gridViewString.get(i).title);

        ImageView androidImage = (ImageView) gridViewAndroid
                .findViewById(R.id.android_gridview_image);

        String url = getItem(i);

        loadIgm(url, androidImage);

        return gridViewAndroid;
    }

    /**
     * Hook for subclasses; fit() defers the load until the ImageView is measured and then scales
     * the image to that size.
     */
    protected void loadIgm(String url, ImageView imageViewAndroid)
    {
        picasso.load(url).placeholder(R.drawable.iconsplace250full).fit().into(imageViewAndroid);
    }
}
