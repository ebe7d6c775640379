/*
 * Feeds a RecyclerView with one row per ItemRadio in the list it was given, inflating item_radio
 * for each row and showing the station name. Taps on a row's overflow button go to a listener set
 * from outside. The list is kept as passed, so getItemCount and onBindViewHolder read whatever it
 * holds when they run.
 */
package com.jalretra.radioglobal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalretra.radioglobal.R;
import com.jalretra.radioglobal.models.ItemRadio;

import java.util.List;

public class AdapterRadio extends RecyclerView.Adapter<AdapterRadio.ViewHolder> {

    private final Context context;
    private final List<ItemRadio> items;
    /**
     * Stays null until setOnItemOverflowClickListener is called, and until then a tap on an
     * overflow button does nothing.
     */
    private OnItemClickListener onItemOverflowClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio obj, int position);
    }

    public AdapterRadio(Context context, List<ItemRadio> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemOverflowClickListener(OnItemClickListener listener) {
        this.onItemOverflowClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so that the row's layout params come from it.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_radio, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ItemRadio item = items.get(position);
        holder.radio_name.setText(item.getRadio_name());
        // Each bind sets a new listener that replaces the one from the holder's previous item, so
        // a recycled row reports the item and position it now shows. The outer listener is read at
        // click time, so one that is set after binding still takes effect.
        holder.btn_overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemOverflowClickListener != null) {
                    onItemOverflowClickListener.onItemClick(view, item, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the name and overflow views once per inflated row, so that binds never search the
     * view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView radio_name;
        Button btn_overflow;

        ViewHolder(View view) {
            super(view);
            radio_name = view.findViewById(R.id.radio_name);
            btn_overflow = view.findViewById(R.id.btn_overflow);
        }
    }
}
