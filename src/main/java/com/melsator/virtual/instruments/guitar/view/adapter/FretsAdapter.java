/*
 * Renders a small chord-diagram card for each chord name, showing the name, mute and open markers
 * per string, numbered finger circles on a four-row grid, a bridge bar and fret numbers beside the
 * rows. onCreateViewHolder sizes each card and fetches the ChordDatabase that onBindViewHolder
 * queries with getChordByFull, so every bind relies on a create having run first. Only the first
 * returned Chord is drawn. Its frets list (-1 muted, 0 open, n pressed) and its fingers list are
 * read at the same index. View ids are built as strings and resolved with getIdentifier on every
 * bind.
 */
package com.melsator.virtual.instruments.guitar.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.model.database.ChordDatabase;
import com.melsator.virtual.instruments.guitar.model.object.Chord;

import java.util.List;

public class FretsAdapter extends RecyclerView.Adapter<FretsAdapter.ViewHolder> {
    private Context context;
    private List<String> chordNameList;

    public FretsAdapter(Context context, List<String> chordNameList) {
        this.context = context;
        this.chordNameList = chordNameList;
    }

    /**
     * Assigned in onCreateViewHolder rather than in the constructor, so it stays null until the
     * first holder is created.
     */
    private ChordDatabase chordDatabase;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chord_frets_small, parent, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MySetting.dpTopx(100), MySetting.dpTopx(120));
        view.setLayoutParams(params);
        chordDatabase = ChordDatabase.getInstance(context);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.iv_add_chord.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MySetting.dpTopx(65),MySetting.dpTopx(11));
        params.leftMargin = MySetting.dpTopx(13);
        holder.lnIndicator.setLayoutParams(params);
        holder.chordName.setText(chordNameList.get(position));
        List<Chord> chords = chordDatabase.getChordByFull(chordNameList.get(position));
        // When no chord matches, only the name and indicator are updated, and the diagram views
        // keep whatever they last showed.
        if(!chords.isEmpty()){
            Chord chord = chords.get(0);
            List<Integer> fingers = chord.getFingers();
            List<Integer> frets = chord.getFrets();
            //muted string
            for(int i=0; i<frets.size();i++){
                // String numbers run opposite to list index, so with six frets, index 0 maps to
                // string 6 and index 5 maps to string 1.
                int idMute1 = context.getResources().getIdentifier("mute_str_" + (frets.size() - i) + "_1", "id", context.getPackageName());
                View lnMute1 = holder.itemView.findViewById(idMute1);
                int idMute2 = context.getResources().getIdentifier("mute_str_" + (frets.size() - i) + "_2", "id", context.getPackageName());
                View lnMute2 = holder.itemView.findViewById(idMute2);
                // clear what a recycled row showed for its earlier chord
                lnMute1.setVisibility(View.VISIBLE);
                lnMute2.setVisibility(View.VISIBLE);
                for(int j=0;j<4;j++){
                    int idStr = context.getResources().getIdentifier("str_" + (j+1) + "_" +(6 - i), "id", context.getPackageName());
                    holder.itemView.findViewById(idStr).setBackgroundColor(context.getResources().getColor(R.color.colorGray));
                    int idCircle = context.getResources().getIdentifier("circle_str" + (frets.size() - i) + "_" + (j+1), "id", context.getPackageName());
                    holder.itemView.findViewById(idCircle).setVisibility(View.INVISIBLE);
                }

                // Marker 1 stays only on a muted string (-1), whose four segments are also painted
                // red. Marker 2 stays only on an open string (0).
                if(frets.get(i) != -1){
                    lnMute1.setVisibility(View.GONE);
                }else{
                    for(int j=0;j<4;j++){
                        int idStr = context.getResources().getIdentifier("str_" + (j+1) + "_" +(6 - i), "id", context.getPackageName());
                        ImageView iStr = holder.itemView.findViewById(idStr);
                        iStr.setBackgroundColor(context.getResources().getColor(R.color.colorRed));
                    }
                }

                if(frets.get(i) != 0){
                    lnMute2.setVisibility(View.GONE);
                }
            }
            boolean[] fretPressed = new boolean[17];
            // Grid row (1 to 4) on which the circles for the current fret are drawn; the branches
            // after the inner loop decide when it advances.
            int currentRow = 1;
            //Draw FingerHovers
            for(int row = 1; row <= 16; row++){
                for(int i=frets.size();i>0;i--){
                    // i counts down from frets.size(), so list index frets.size() - i pairs with
                    // circle_str{i}, matching the string numbering used for the mute markers.
                    if(frets.get(frets.size()-i) == row){
                        fretPressed[row] = true;

                        int idTextCircle = context.getResources().getIdentifier("circle_str" + (i) + "_" +(currentRow), "id", context.getPackageName());
                        final TextView tv_circle = holder.itemView.findViewById(idTextCircle);
                        tv_circle.setVisibility(View.VISIBLE);
                        tv_circle.setText(String.valueOf(fingers.get(frets.size() - i)));
                        // make the finger circle square once its width is known
                        tv_circle.post(new Runnable() {
                            @Override
                            public void run() {
                                tv_circle.setHeight(tv_circle.getWidth());
                                tv_circle.getLayoutParams().height = tv_circle.getWidth();
                            }
                        });
                    }
                }
                // A chord with an open string always spends grid row 1 on fret 1. A chord without
                // one waits for its lowest pressed fret. After that, each fret advances the grid
                // while it or the fret before it was pressed, up to row 4. For frets -1,3,2,0,1,0,
                // frets 1, 2 and 3 land on grid rows 1, 2 and 3. For 3,5,5,4,3,3, frets 3, 4 and 5
                // land on grid rows 1, 2 and 3.
                if(row == 1 && getMin(frets) == 0){
                    currentRow++;
                }
                else if(currentRow == 1 && getMin(frets) > 0){
                    if(fretPressed[row]){
                        currentRow++;
                    }
                }
                else{
                    if((fretPressed[row] || fretPressed[row - 1]) && currentRow < 4){
                        currentRow++;
                    }
                }
            }
            //Draw Bridge, Row Text
            int min = getMin(frets);
            // A lowest pressed fret above 1 means the diagram starts up the neck, so the bridge is
            // drawn as a thin gray line instead of the 6 dp white bar.
            if(min > 1){
                LinearLayout lnBridge = holder.itemView.findViewById(R.id.bridge);
                lnBridge.getLayoutParams().height =  MySetting.dpTopx(3);
                lnBridge.setBackgroundColor(context.getResources().getColor(R.color.colorGray));
            }else{
                LinearLayout lnBridge = holder.itemView.findViewById(R.id.bridge);
                lnBridge.getLayoutParams().height =  MySetting.dpTopx(6);
                lnBridge.setBackgroundColor(context.getResources().getColor(R.color.colorTextWhite));
            }
            // Row labels start at the lowest pressed fret, or at 1 when the chord has an open
            // string. For frets 3,5,5,4,3,3 the four rows read 3, 4, 5 and 6.
            if(min < 1){
                min = 1;
            }
            for(int i=1;i<=4;i++){
                int idText = context.getResources().getIdentifier("text_row_" + i, "id", context.getPackageName());
                TextView tvText = holder.itemView.findViewById(idText);
                tvText.setText(String.valueOf(min));
                min++;
            }
        }
    }
    /**
     * Returns the smallest fret, ignoring -1 (muted) entries. It returns Integer.MAX_VALUE when
     * the list is empty or every string is muted.
     */
    private int getMin(List<Integer> values){
        int min = Integer.MAX_VALUE;
        for (int i : values) {
            if(i != -1){
                if (Float.compare(i, min) < 0) {
                    min = i;
                }
            }
        }
        return min;
    }

    @Override
    public int getItemCount() {
        return chordNameList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_add_chord;
        LinearLayout lnIndicator;
        /**
         * Keeps its own reference to the row view, which the bind code uses to find diagram views
         * by their generated ids.
         */
        View itemView;
        TextView chordName;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_add_chord = itemView.findViewById(R.id.chord_add);
            lnIndicator = itemView.findViewById(R.id.dialog_chord_indicator);
            this.itemView= itemView;
            chordName = itemView.findViewById(R.id.chord_name);
        }
    }
}
