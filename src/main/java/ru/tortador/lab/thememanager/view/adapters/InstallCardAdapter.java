/*
 * Adapts a list of CardItem into RecyclerView cards inflated from the given layout, filling each
 * card's text and image from its item. Taps go to the current CardClickListener with the tapped
 * view and its adapter position.
 */
package ru.tortador.lab.thememanager.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.tortador.lab.thememanager.R;

/**
 * Cards of the install steps, each a text with its picture. A tap goes to the card click listener.
 */
public class InstallCardAdapter extends RecyclerView.Adapter<InstallCardAdapter.CardViewHolder> {

    private Context context;
    private List<CardItem> items;
    private int layoutRes;
    private CardClickListener cardClickListener;

    /**
     * Fields are package-private so onBindViewHolder reads them directly; drawableRes must be a
     * drawable resource id.
     */
    public static class CardItem {
        String text;
        int drawableRes;

        public CardItem(String text, int drawableRes) {
            this.text = text;
            this.drawableRes = drawableRes;
        }
    }

    public interface CardClickListener {
        void onCardClick(View view, int position);
    }

    public InstallCardAdapter(Context context, List<CardItem> items, int layoutRes) {
        this.context = context;
        // The list is kept by reference, so the caller's later changes show up after the usual
        // notify calls.
        this.items = items;
        this.layoutRes = layoutRes;
    }

    public void setOnCardClickListener(CardClickListener listener) {
        this.cardClickListener = listener;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout must contain install_card_text and install_card_image, or the holder's views
        // are null and binding fails.
        return new CardViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        holder.text.setText(items.get(position).text);
        holder.image.setImageResource(items.get(position).drawableRes);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView image;

        CardViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.install_card_text);
            image = (ImageView) view.findViewById(R.id.install_card_image);
            view.setOnClickListener(v -> {
                // The listener is read at tap time, so it may be set after rows exist; the
                // position may be NO_POSITION (-1) while a row is being removed.
                if (cardClickListener != null) cardClickListener.onCardClick(v, getAdapterPosition());
            });
        }
    }
}
