/*
 * Shows the chord names parsed from a raw string as a one-row horizontal list of large circles and
 * passes taps on to its owner. initContent must supply the raw text and CallBack before
 * onCreateView runs. onCreateView parses the text with MySetting.stringFilter, drops repeated
 * names and binds the result to a CircleBigChordAdapter. The adapter's add and click events go to
 * the CallBack whenever one is set.
 */
package com.melsator.virtual.instruments.guitar.view.fragment.selectchord;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.view.adapter.CircleBigChordAdapter;

import java.util.List;

public class FragmentStyle extends Fragment implements CircleBigChordAdapter.CallBack {

    private CallBack callBack;
    private String rawData;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void initContent(String raw,CallBack callBack) {
        this.callBack = callBack;
        this.rawData = raw;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_list_circle_chord, null);

        List<String> listShowed = MySetting.stringFilter(rawData);
        // remove duplicates
        for(int i=0;i<listShowed.size();i++){
            for(int j=listShowed.size()-1;j>i;j--){
                if(listShowed.get(i).equals(listShowed.get(j))){
                    listShowed.remove(j);
                }
            }
        }

        CircleBigChordAdapter adapter = new CircleBigChordAdapter(context, listShowed, this);
        RecyclerView rv_big_chord = view.findViewById(R.id.rv_big_chord);
        rv_big_chord.setAdapter(adapter);
        // A single row laid out horizontally, so the list scrolls sideways.
        rv_big_chord.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
        adapter.notifyDataSetChanged();
        return view;

    }

    @Override
    public void addBigChord(int chordId) {
        if (callBack != null)
            callBack.onBigChordAdd(chordId);
    }

    @Override
    public void clickBigChord(int chordId) {
        if (callBack != null) {
            callBack.onBigChordClick(chordId);
        }
    }

    public interface CallBack {
        void onBigChordAdd(int chordId);

        void onBigChordClick(int chordId);
    }
}
