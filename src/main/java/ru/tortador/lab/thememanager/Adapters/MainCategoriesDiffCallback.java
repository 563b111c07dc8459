/*
 * Tells DiffUtil how two MainCategories lists differ, for CategoryAdapter.updateCategories. A row
 * keeps its identity when its "eng" title is unchanged, and its content counts as unchanged only
 * when both theme lists are non-null and the same size. The constructor takes the new list first,
 * then the old.
 */
package ru.tortador.lab.thememanager.adapters;

import android.support.v7.util.DiffUtil;

import java.util.List;

import ru.tortador.lab.thememanager.Classes.MainCategories;
import ru.tortador.lab.thememanager.Classes.ThemesGson;

public class MainCategoriesDiffCallback extends DiffUtil.Callback {
    private List<MainCategories> oldItems;
    private List<MainCategories> newItems;

    public MainCategoriesDiffCallback(List<MainCategories> newItems, List<MainCategories> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity uses the English title whatever the device language, so two categories with
        // equal English titles match.
        return newItems.get(newItemPosition).getLocTitle("eng").equals(oldItems.get(oldItemPosition).getLocTitle("eng"));
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        List<ThemesGson> newThemes = newItems.get(newItemPosition).getThemesList();
        // A null list on either side counts as changed, so the row is rebound. Only sizes are
        // compared: old 4 themes and new 4 different themes count as the same.
        if(newThemes == null) return false;
        if(oldItems.get(oldItemPosition).getThemesList() == null) return false;
        return newItems.get(newItemPosition).getThemesList().size() == oldItems.get(oldItemPosition).getThemesList().size();
    }
}
