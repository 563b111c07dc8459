/*
 * Tells DiffUtil how two theme lists differ, so a RecyclerView can animate the changes instead of
 * redrawing everything. Identity is the title and content is the preview string. Positions passed
 * in always index the old and new lists in that order, even though the constructor takes them the
 * other way round.
 */
package ru.tortador.lab.thememanager.adapters;

import android.support.v7.util.DiffUtil;

import java.util.List;

import ru.tortador.lab.thememanager.Classes.ThemesGson;

/**
 * DiffUtil callback for theme lists. Two rows are the same item when their titles match, and
 * their contents are equal when their previews match too.
 */
public class ThemeDiffCallback extends DiffUtil.Callback {
    private List<ThemesGson> oldItems;
    private List<ThemesGson> newItems;

    /**
     * The argument order is new list first, then old list.
     */
    public ThemeDiffCallback(List<ThemesGson> newItems, List<ThemesGson> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // The new item's title is the receiver of equals, so it must not be null.
        return newItems.get(newItemPosition).title.equals(oldItems.get(oldItemPosition).title);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        String newScreen = newItems.get(newItemPosition).screen;
        // A null new preview never counts as equal, even to a null old one, so that row is always
        // rebound.
        return newScreen != null && newScreen.equals(oldItems.get(oldItemPosition).screen);
    }
}
