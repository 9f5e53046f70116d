/*
 * Draws one chord diagram card. The caller passes a Chord and its position through inflateData
 * before the view is built, and onCreateView lays out mute marks, open-string marks, finger
 * circles and fret-row numbers from the chord's frets and fingers. After creation,
 * setContentVisibility dims or restores the card and glowBackground toggles a highlight; both do
 * nothing before the view exists. The card at position 0 starts fully opaque, and the others start
 * at 0.2 alpha.
 */
package com.melsator.virtual.instruments.guitar.view.fragment.game;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.model.object.Chord;

import java.util.List;

public class ItemFragmentTrain extends Fragment {
    private View mainView;
    private Chord chord;
    private ImageView glowBg;
    private boolean isCreated;
    private Context context;

    private int position;

    /**
     * Must be called before onCreateView; if chord is still null then, no diagram is drawn.
     */
    public void inflateData(Chord chord, int position) {
        this.chord = chord;
        this.position = position;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_chord_frets_big, null);
        mainView = view;
        glowBg = view.findViewById(R.id.glow_bg);
        if (chord != null)
            createChord();
        isCreated = true;
        if (position == 0) {
            setContentVisibility(true);
        } else {
            setContentVisibility(false);
        }
        return view;
    }

    private void createChord() {
        List<Integer> fingers = chord.getFingers();
        List<Integer> frets = chord.getFrets();
        // For fret index i the view ids use string number size - i, so with six frets index 0 is
        // string 6. A fret of -1 keeps the mute icon and paints that string's four bar cells red,
        // 0 keeps the open-string text, and any other value hides both.
        for (int i = 0; i < frets.size(); i++) {
            int muteId = context.getResources().getIdentifier("mute_str_" + (frets.size() - i) + "_1", "id", context.getPackageName());
            ImageView mute = mainView.findViewById(muteId);
            mute.setVisibility(View.VISIBLE);

            int muteTextId = context.getResources().getIdentifier("mute_str_" + (frets.size() - i) + "_2", "id", context.getPackageName());
            TextView muteText = mainView.findViewById(muteTextId);
            muteText.setTextColor(context.getResources().getColor(R.color.colorTextWhite));
            muteText.setVisibility(View.VISIBLE);

            if (frets.get(i) != -1) {
                mute.setVisibility(View.GONE);
            } else {
                for (int j = 0; j < 4; j++) {
                    int strId = context.getResources().getIdentifier("str_" + (j + 1) + "_" + (6 - i), "id", context.getPackageName());
                    ImageView bar = mainView.findViewById(strId);
                    bar.setBackgroundColor(context.getResources().getColor(R.color.colorRed));
                }
            }

            if (frets.get(i) != 0) {
                muteText.setVisibility(View.GONE);
            }
        }


        // Flags the fret numbers 1 to 14 that hold a finger; the size of 15 keeps
        // checkNumberFret[i - 1] in range at i = 1, and frets above 14 are never drawn.
        boolean[] checkNumberFret = new boolean[15];
        for (int i = 1; i <= 6; i++) {
            for (int j = 1; j <= 4; j++) {
                int circleId = context.getResources().getIdentifier("circle_str" + i + "_" + j, "id", context.getPackageName());
                TextView tv_circle = mainView.findViewById(circleId);
                tv_circle.setVisibility(View.INVISIBLE);
            }
        }

        // The row (1 to 4) of the circle grid where circles for the current fret number are
        // placed.
        int indexCircleHeight = 1;

        // For each fret number, every string pressed at that fret gets its circle on the current
        // row, labelled with the matching finger.
        for (int i = 1; i <= 14; i++) {
            for (int j = frets.size(); j > 0; j--) {
                if (frets.get(frets.size() - j) == i) {
                    checkNumberFret[i] = true;
                    int circleId = context.getResources().getIdentifier("circle_str" + j + "_" + indexCircleHeight, "id", context.getPackageName());
                    final TextView tv_circle = mainView.findViewById(circleId);
                    tv_circle.setVisibility(View.VISIBLE);
                    // Posted so that it runs after layout, when the width is known, making the
                    // circle square.
                    tv_circle.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_circle.setHeight(tv_circle.getWidth());
                            tv_circle.getLayoutParams().height = tv_circle.getWidth();
                        }
                    });
                    tv_circle.setText(String.valueOf(fingers.get(frets.size() - j)));
                    tv_circle.setTextSize(12);
                }
            }
            // For C-shape frets -1, 3, 2, 0, 1, 0 the lowest fret is 0. Fret 1 goes on row 1, then
            // the row becomes 2; fret 2 goes on row 2, and the row becomes 3 because that fret was
            // used; fret 3 goes on row 3 and the row stops at 4. With a lowest fret of 5, frets 1
            // to 4 leave the row at 1, so fret 5 lands on row 1.
            if ((i == 1 && getMin(frets) == 0) ||
                    (indexCircleHeight == 1 && getMin(frets) > 0 ? checkNumberFret[i] : (checkNumberFret[i] || checkNumberFret[i - 1]) && indexCircleHeight < 4)) {
                indexCircleHeight++;
            }

        }

        int tempMin = getMin(frets);

        // When the lowest fret is above 1, the bridge shrinks to 3 dp and takes the fret
        // background colour.
        if (tempMin > 1) {
            LinearLayout bridge = mainView.findViewById(R.id.bridge);
            bridge.getLayoutParams().height = MySetting.dpTopx(3);
            bridge.setBackgroundColor(context.getResources().getColor(R.color.colorBgBigFrets));
        }

        // Row labels start at the lowest fret, or at 1 if it is 0: a lowest fret of 5 gives 5, 6,
        // 7, 8, and 0 gives 1, 2, 3, 4.
        int textRule = tempMin < 1 ? 1 : tempMin;
        for (int i = 1; i <= 4; i++) {
            int iResId = context.getResources().getIdentifier("text_row_" + i, "id", context.getPackageName());
            TextView iTxtChord = mainView.findViewById(iResId);
            iTxtChord.setText(String.valueOf(textRule));
            iTxtChord.setTextColor(context.getResources().getColor(R.color.colorTextWhite));
            textRule++;
        }
    }

    /**
     * Returns the lowest fret, ignoring muted -1 entries, or Integer.MAX_VALUE if every entry is
     * -1 or the list is empty.
     */
    private int getMin(List<Integer> arr) {
        int min = Integer.MAX_VALUE;

        for (int i : arr) {
            if (i != -1) {
                if (Float.compare(i, min) < 0) {
                    min = i;
                }
            }
        }

        return min;
    }

    public void setContentVisibility(boolean isVisible) {
        if (isCreated) {
            if (isVisible) {
                mainView.setAlpha(1.0f);
            } else {
                mainView.setAlpha(0.2f);
            }
        }
    }

    public void glowBackground(boolean isGlow) {
        if (!isCreated)
            return;
        if (isGlow) {
            glowBg.setVisibility(View.VISIBLE);
        } else {
            glowBg.setVisibility(View.INVISIBLE);
        }
    }
}
