/*
 * Draws one chord as a fret diagram and plays it when touched. The owner calls initContent before
 * the view is built. onCreateView then inflates the layout, uses drawString to draw mute and open
 * marks, numbered finger circles and fret labels, and dims every position except 0. Tapping the
 * diagram plays the strings one after another through the shared SoundPool, and tapping the add
 * icon passes the chord id to the CallBack.
 */
package com.melsator.virtual.instruments.guitar.view.fragment.selectchord;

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
import com.melsator.virtual.instruments.guitar.view.activity.main.SplashScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentRoot extends Fragment implements View.OnClickListener {
    private Context context;
    private View view;
    private CallBack callBack;
    private Chord chord;
    private ImageView ivAddChord;
    private int position;
    private boolean isCreated;

    /**
     * Must run before onCreateView: with no chord nothing is drawn, and only position 0 starts at
     * full strength.
     */
    public void initContent(Chord chord, CallBack callBack, int position) {
        this.chord = chord;
        this.callBack = callBack;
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
        view = inflater.inflate(R.layout.item_chord_frets_normal, null);
        ivAddChord = view.findViewById(R.id.chord_add);
        if (chord != null)
            drawString();
        ivAddChord.setOnClickListener(this);
        // Set before the visibility call below, because setContentVisibility ignores calls while
        // isCreated is false.
        isCreated = true;
        if (position == 0)
            setContentVisibility(true);
        else
            setContentVisibility(false);
        //play chord when touch root
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playFret(chord.getFrets());
            }
        });
        return view;
    }

    /**
     * Index 0 of the fret list is drawn as string 6. A value of -1 means muted, 0 means open, and
     * a positive value is the fret pressed. Views are found by building resource names and passing
     * them to getIdentifier.
     */
    private void drawString() {
        List<Integer> fingers = chord.getFingers();
        List<Integer> frets = chord.getFrets();
        // mark muted and open strings
        for (int i = 0; i < frets.size(); i++) {
            int mute1 = getResources().getIdentifier("mute_str_" + (frets.size() - i) + "_1", "id", context.getPackageName());
            View imgMute1 = view.findViewById(mute1);

            int mute2 = getResources().getIdentifier("mute_str_" + (frets.size() - i) + "_2", "id", context.getPackageName());
            View imgMute2 = view.findViewById(mute2);

            // A muted string keeps its first mark and gets its four fret cells tinted red. An open
            // string keeps only the second mark.
            if (frets.get(i) != -1)
                imgMute1.setVisibility(View.GONE);
            else {
                for (int j = 0; j < 4; j++) {
                    int resId = getResources().getIdentifier("str_" + (j + 1) + "_" + (6 - i), "id", context.getPackageName());
                    ImageView imgStr = view.findViewById(resId);
                    imgStr.setBackgroundColor(getResources().getColor(R.color.colorRed));
                }
            }

            if (frets.get(i) != 0)
                imgMute2.setVisibility(View.INVISIBLE);
        }

        // finger circles on the pressed frets
        boolean[] used = new boolean[15];
        // used[f] records that some string is pressed at fret f, and cnt is the diagram row, from
        // 1 to 4, where fret f is drawn.
        int cnt = 1;
        for (int i = 1; i <= 14; i++) {
            for (int j = frets.size(); j > 0; j--) {
                if (frets.get(frets.size() - j) == i) {
                    used[i] = true;
                    // Index k maps to j = size - k, so in a six-string open chord index 4 at fret
                    // 1 shows circle_str2_1 with that string's finger number.
                    int circle = getResources().getIdentifier("circle_str" + j + "_" + cnt, "id", context.getPackageName());
                    final TextView tv_circle = view.findViewById(circle);
                    tv_circle.setVisibility(View.VISIBLE);
                    tv_circle.setText(String.valueOf(fingers.get(frets.size() - j)));
                    tv_circle.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_circle.setHeight(tv_circle.getWidth());
                            tv_circle.getLayoutParams().height = tv_circle.getWidth();
                        }
                    });
                }
            }
            // Advances after fret 1 when some string is open, and after any used fret or the first
            // empty fret that follows one, never past row 4. Example: frets -1,3,2,0,1,0 put frets
            // 1, 2 and 3 on rows 1, 2 and 3, while frets 3,5,5,4,3,3 leave cnt at 1 until fret 3.
            if (i == 1 && getMin(frets) == 0 ||
                    (cnt == 1 && getMin(frets) > 0 && used[i]) ||
                    ((!used[i] && used[i - 1]) || used[i]) && cnt < 4) {
                cnt++;
            }
        }

        // thin gray bridge when the chord starts above the first fret
        int min = getMin(frets);
        if (min > 1) {
            LinearLayout lnBridge = view.findViewById(R.id.bridge);
            lnBridge.getLayoutParams().height = MySetting.dpTopx(3);
            lnBridge.setBackgroundColor(getResources().getColor(R.color.colorGray));
        }
        // fret numbers
        if (min < 1) min = 1;
        // Labels the rows with consecutive frets starting from the lowest, clamped to 1, so the
        // open chord above shows 1 to 4 and the barre shows 3 to 6.
        for (int i = 1; i <= 4; i++) {
            int text = getResources().getIdentifier("text_row_" + i, "id", context.getPackageName());
            ((TextView) view.findViewById(text)).setText(String.valueOf(min));
            min++;
        }
    }

    /**
     * Each played string adds its fret to a fixed offset into SplashScreenActivity.idList (0, 5,
     * 10, 15, 19, 24), so fret 3 on index 1 plays entry 8. Muted strings are skipped, except index
     * 2, which falls back to entry 10.
     */
    private void playFret(List<Integer> notes) {
        List<Integer> sounds = new ArrayList<>();
        if (notes.get(0) != -1) {
            sounds.add(SplashScreenActivity.idList.get(notes.get(0)));
        }
        if (notes.get(1) != -1) {
            sounds.add(SplashScreenActivity.idList.get(notes.get(1) + 5));
        }
        if (notes.get(2) != -1) {
            sounds.add(SplashScreenActivity.idList.get(notes.get(2) + 10));
        } else {
            sounds.add(SplashScreenActivity.idList.get(10));
        }
        if (notes.get(3) != -1) {
            sounds.add(SplashScreenActivity.idList.get(notes.get(3) + 15));
        }
        if (notes.get(4) != -1) {
            sounds.add(SplashScreenActivity.idList.get(notes.get(4) + 19));
        }
        if (notes.get(5) != -1) {
            sounds.add(SplashScreenActivity.idList.get(notes.get(5) + 24));
        }

        for (int sound = 0; sound < sounds.size(); sound++) {
            final int soundId = sounds.get(sound);
            // one string every 50 ms, without holding up the screen
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SplashScreenActivity.soundPool.play(
                            soundId,
                            SplashScreenActivity.VOLUME,
                            SplashScreenActivity.VOLUME,
                            SplashScreenActivity.PRIORITY,
                            SplashScreenActivity.LOOP,
                            SplashScreenActivity.RATE);
                }
            }, sound * 50);
        }
    }

    /**
     * Smallest fret other than -1, so open strings give 0. When every string is muted it returns
     * Integer.MAX_VALUE.
     */
    private int getMin(List<Integer> frets) {
        int min = Integer.MAX_VALUE;
        for (int i : frets) {
            if (i != -1 && Float.compare(i, min) < 0) {
                min = i;
            }
        }
        return min;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
    }

    /**
     * Has no effect before onCreateView. After that it switches between alpha 1 with the add icon
     * shown and alpha 0.2 with the icon gone.
     */
    public void setContentVisibility(final boolean isVisible) {
        if (isCreated)
            if (isVisible) {
                view.setAlpha(1);
                ivAddChord.setVisibility(View.VISIBLE);
            } else {
                view.setAlpha(0.2f);
                ivAddChord.setVisibility(View.GONE);
            }
    }

    @Override
    public void onClick(View v) {
        if (callBack != null)
            callBack.onRootChordClick(chord.getId());
    }

    public interface CallBack {
        void onRootChordClick(int id);
    }

    /**
     * Only the base state is saved, so chord, callBack and position exist only in the fields set
     * by initContent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
