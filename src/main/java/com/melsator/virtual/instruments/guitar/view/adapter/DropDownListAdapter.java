/*
 * Shows a list of strings as centred rows and marks the row equal to selected with the highlighted
 * colour and background. A tap on a row's text stores that string as selected, redraws every row
 * so the highlight moves, and then passes the string to CallBack if one is set.
 */
package com.melsator.virtual.instruments.guitar.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsator.virtual.instruments.guitar.R;

import java.util.List;

public class DropDownListAdapter extends RecyclerView.Adapter<DropDownListAdapter.ViewHolder> {
    private Context context;
    private List<String> chordList;
    private CallBack callBack;
    /**
     * Starting highlight given by the caller; a value that matches no row leaves every row
     * unhighlighted.
     */
    private String selected;

    public DropDownListAdapter(Context context, List<String> chordList, CallBack callBack,String selected) {
        this.context = context;
        this.chordList = chordList;
        this.callBack = callBack;
        this.selected = selected;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_simple_drop_text, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.tv.setText(chordList.get(position));
        // Padding, gravity and text size are set on each bind, overriding whatever the item layout
        // declares.
        holder.tv.setPadding(0,0,0,0);
        holder.tv.setGravity(Gravity.CENTER);
        holder.tv.setTextSize(14f);
        // Rows are matched by their text, so equal strings in the list are highlighted together.
        if(holder.tv.getText().equals(selected)) {
            holder.tv.setTextColor(context.getResources().getColor(R.color.colorText));
            holder.iv.setBackground(context.getResources().getDrawable(R.drawable.background_round_select));
        }
        else {
            holder.tv.setTextColor(context.getResources().getColor(R.color.colorTextGray));
            holder.iv.setBackground(context.getResources().getDrawable(R.drawable.background_round_unselect));
        }
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new selection is stored and the redraw requested before the callback runs,
                // and the callback gets the tapped string.
                selected = chordList.get(position);
                notifyDataSetChanged();
                if(callBack != null){
                    callBack.onSubListClick(selected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chordList.size();
    }

    /**
     * Holds the text view that takes the clicks and the image view whose background shows whether
     * the row is selected.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView iv;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.simple_text);
            iv = itemView.findViewById(R.id.simple_background);
        }
    }

    /**
     * Receives the string of the tapped row.
     */
    public interface CallBack {
        void onSubListClick(String name);
    }
}
