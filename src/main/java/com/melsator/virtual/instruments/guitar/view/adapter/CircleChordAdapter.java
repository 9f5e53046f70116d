/*
 * Shows a list of chords as round buttons, splitting each name into a leading letter and a smaller
 * suffix, in one of two modes fixed at construction. In read-only mode a tap stores the chord's id
 * in currentId, reports the chord through CallBack and redraws every row, so only chords with that
 * id get the filled background; setCurrentId moves that highlight from outside without a tap. In
 * editable mode each row with a non-zero id shows a remove button that swaps the chord for an id-0
 * placeholder at the end, so the list keeps its length.
 */
package com.melsator.virtual.instruments.guitar.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.model.object.Chord;

import java.util.ArrayList;
import java.util.List;

public class CircleChordAdapter extends RecyclerView.Adapter<CircleChordAdapter.ViewHolder> {
    private Context context;
    private List<Chord> chordList;
    private CallBack callBack;
    private boolean editable;
    private int layout;
    /**
     * Id of the highlighted chord; the starting -1 matches no chord unless one really has that id.
     */
    private int currentId = -1;

    public CircleChordAdapter(Context context, List<Chord> chordList,int layout, boolean editable, CallBack callBack) {
        this.context = context;
        this.chordList = chordList;
        this.callBack = callBack;
        this.editable = editable;
        this.layout = layout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout comes from the caller, so it must hold the chord_text_1, chord_text_2,
        // chord_remove and chord_bg views that ViewHolder looks up.
        final View view = LayoutInflater.from(context).inflate(layout, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        String chordName = chordList.get(position).getFull();
        // For "Am7" the main text gets "A" and the sub text "m7"; a one-letter name such as "C",
        // or the empty name of a placeholder, goes to the main text alone with the sub text
        // hidden.
        if(chordName.length() > 1){
            String chordNameStart = chordName.substring(0,1);
            String chordNameEnd = chordName.substring(1);
            holder.chordTextMain.setText(chordNameStart);
            holder.chordTextSub.setText(chordNameEnd);
            holder.chordTextSub.setVisibility(View.VISIBLE);
        }
        else{
            holder.chordTextMain.setText(chordName);
            holder.chordTextSub.setVisibility(View.GONE);
        }
        // Id 0 marks the placeholder rows that the remove button appends, which have nothing to
        // remove.
        if(!editable) holder.removeChord.setVisibility(View.GONE);
        else if(chordList.get(position).getId() == 0) holder.removeChord.setVisibility(View.GONE);
        else holder.removeChord.setVisibility(View.VISIBLE);

        // With no braces this if governs the whole if/else below, so the background image is only
        // set in read-only mode.
        if(!editable)
        if(chordList.get(position).getId() == currentId){
            holder.background.setImageResource(R.drawable.background_gradient);
        }
        else{
            holder.background.setImageResource(R.drawable.round_button_gradient_border);
        }
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when the row was bound; the full redraw after
                // each change rebinds every row.
                if(!editable && callBack != null) {
                    currentId = chordList.get(position).getId();
                    if(callBack != null){
                        callBack.onChordClick(chordList.get(position));
                    }
                    notifyDataSetChanged();
                }
            }
        });
        holder.removeChord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing and then appending an id-0 chord leaves getItemCount unchanged and
                // moves later chords up one slot; the list is the caller's own object, so the
                // caller sees the change too.
                chordList.remove(position);
                chordList.add(new Chord(0,"","","","",new ArrayList<>(),new ArrayList<>()));
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return chordList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView chordTextMain;
        TextView chordTextSub;
        ImageView removeChord;
        ImageView background;

        public ViewHolder(View view) {
            super(view);
            chordTextMain = view.findViewById(R.id.chord_text_1);
            chordTextSub = view.findViewById(R.id.chord_text_2);
            removeChord = view.findViewById(R.id.chord_remove);
            background = view.findViewById(R.id.chord_bg);
        }
    }

    /**
     * Moves the highlight without calling CallBack, then redraws every row.
     */
    public void setCurrentId(int currentId){
        this.currentId = currentId;
        notifyDataSetChanged();
    }
    public interface CallBack {
        void onChordClick(Chord chord);
    }
}
