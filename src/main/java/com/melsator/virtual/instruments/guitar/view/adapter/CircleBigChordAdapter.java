/*
 * Shows chord ids, stored as strings, as tappable chord-name cells with one entry highlighted.
 * Each bind parses the id and looks up its name in the ChordDatabase that the ViewHolder opened.
 * It then styles the cell by comparing that name with selected. Tapping a cell stores its name,
 * rebinds the list and reports the id through clickBigChord. Tapping the add icon, which is
 * visible only on the selected cell, reports the id through addBigChord.
 */
package com.melsator.virtual.instruments.guitar.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.model.database.ChordDatabase;

import java.util.List;

public class CircleBigChordAdapter extends RecyclerView.Adapter<CircleBigChordAdapter.ViewHolder> {
    private Context context;
    /**
     * Holds the highlighted chord's name and starts empty. It is matched against the displayed
     * name text, not the position, so every cell showing that same name is styled as selected.
     */
    private String selected = "";
    private List<String> chordList;
    private CallBack callBack;

    public CircleBigChordAdapter(Context context, List<String> chordList, CallBack callBack) {
        this.context = context;
        this.chordList = chordList;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chord_circle_big, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return chordList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Each list entry must parse as an integer, because a non-numeric entry makes
        // Integer.parseInt throw during binding.
        final String chordName = holder.chordDatabase.getChordById(Integer.parseInt(chordList.get(position)));
        holder.tvName.setText(chordName);
        holder.tvName.setPadding(0,0,0,0);
        holder.tvName.setGravity(Gravity.CENTER);
        holder.tvName.setTextSize(14f);
        // Padding, gravity, text size and the hidden add icon are reset on every bind, because a
        // recycled holder may still carry the selected styling of another chord.
        holder.ivAdd.setVisibility(View.GONE);
        if (holder.tvName.getText().equals(selected)) {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.colorText));
            holder.tvName.setBackground(context.getResources().getDrawable(R.drawable.bg_big_chord_slt));
            holder.ivAdd.setVisibility(View.VISIBLE);
        } else {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.colorTextGray));
            holder.tvName.setBackground(context.getResources().getDrawable(R.drawable.bg_big_chord_unslt));
            holder.ivAdd.setVisibility(View.GONE);
        }
        holder.lnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = chordName;
                // Rebinding every row is what removes the highlight from the previously selected
                // cell.
                notifyDataSetChanged();
                if(callBack != null){
                    callBack.clickBigChord(Integer.parseInt(chordList.get(position)));
                }
            }
        });
        holder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = chordName;
                if(callBack != null){
                    callBack.addBigChord(Integer.parseInt(chordList.get(position)));
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivAdd;
        ChordDatabase chordDatabase;
        LinearLayout lnMain;

        public ViewHolder(View view) {
            super(view);
            // Each holder fetches the shared instance from getInstance and opens it, so the name
            // lookups in onBindViewHolder run against an open database.
            chordDatabase = ChordDatabase.getInstance(context);
            chordDatabase.open();
            tvName = view.findViewById(R.id.item_style_chord_text);
            ivAdd = view.findViewById(R.id.item_style_chord_add);
            lnMain = view.findViewById(R.id.item_style_chord_main);
        }
    }

    /**
     * Both callbacks receive the parsed chord id. With a null callBack, taps still change the
     * selection but report nothing.
     */
    public interface CallBack {
        void clickBigChord(int id);

        void addBigChord(int id);
    }
}
