/*
 * Lets the user browse guitar chords three ways (by root and mode, by expression, or by genre) and
 * fill a fixed set of slots with chosen chords, which are saved through MySetting. onCreate opens
 * ChordDatabase, builds a 6-string by 17-fret grid of marker images in code, loads the saved slots
 * and shows the Root tab. Each tab handler sets tab_select, refills the left sub-list and the
 * pager, and redraws the board. Fragments and the sub-list report back through the three CallBack
 * interfaces. The board shows plain dots or finger numbers depending on isHandSet, and both
 * drawing methods read tab_select to decide whether their index is a list position or a chord id.
 */
package com.melsator.virtual.instruments.guitar.view.activity.playchord;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.dataset.Helper;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.dataset.MyUtils;
import com.melsator.virtual.instruments.guitar.model.database.ChordDatabase;
import com.melsator.virtual.instruments.guitar.model.object.Chord;
import com.melsator.virtual.instruments.guitar.view.adapter.CircleChordAdapter;
import com.melsator.virtual.instruments.guitar.view.adapter.DropDownListAdapter;
import com.melsator.virtual.instruments.guitar.view.adapter.FragmentAdapter;
import com.melsator.virtual.instruments.guitar.view.adapter.PopupMenuAdapter;
import com.melsator.virtual.instruments.guitar.view.fragment.selectchord.FragmentRoot;
import com.melsator.virtual.instruments.guitar.view.fragment.selectchord.FragmentStyle;
import com.jinqiu.view.scaleviewpager.ScaleViewPager;

import java.util.ArrayList;
import java.util.List;

public class SelectChordActivity extends AppCompatActivity implements DropDownListAdapter.CallBack, FragmentRoot.CallBack, FragmentStyle.CallBack {
    private ScaleViewPager scaleViewPager;
    private TabLayout tabLayout;
    private FragmentAdapter fragmentAdapter;
    private RecyclerView bot_chord_list, left_mod_list;
    private ImageView back, ivShowFinger, ivShowFret;
    private ChordDatabase chordDatabase;
    private LinearLayout lnFretBoard, lnLeftRootList;
    private CircleChordAdapter selectedCircleChordAdapter;
    /**
     * selectedChord holds exactly MyUtils.MAX_CHORD slots once setSelectedChord has run, with id 0
     * marking an empty slot; selectingChord is the Root-tab list the pager pages map onto.
     */
    private List<Chord> selectedChord, selectingChord;
    /**
     * Current filters for the three tabs; root and mod drive the Root tab, style the Genres tab
     * and expression the Expression tab, and each keeps its value when the user switches tabs.
     */
    private String root = "C";
    private String mod = "Major";
    private String style = "50's progression";
    private String expression = "Ballad";
    private TextView textLeftRoot;
    private List<String> rootList;
    private TextView tabExpression, tabRoot, tabGenres;
    /**
     * Leading digits of every fret-marker view id, shared by createFretBoard and the lookups that
     * build names from this prefix, string number and fret number.
     */
    private String prefixId = "8888";
    /**
     * Index of the chord drawn on the board: a position in getChordByRootMod(root, mod) when
     * tab_select is 2, otherwise a chord id passed to getChord.
     */
    private int currentValueFretBoard;
    /**
     * 1 is Expression, 2 is Root, 3 is Genres; the board-drawing methods and onSubListClick branch
     * on this value.
     */
    private int tab_select = 2; //default is Root
    /**
     * False draws plain dots (setFretBoard), true draws finger numbers (setHandBoard); every
     * redraw checks it.
     */
    private boolean isHandSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means no saved state is handed to the
        // superclass, so the pager and board are always rebuilt from the database below.
        super.onCreate(null);
        setContentView(R.layout.activity_select_chord);
        initView();
        Helper.pushEventFirebase(this, "edit_chord_play_chord");
        chordDatabase = ChordDatabase.getInstance(this);
        // The database must be opened before any query below; every later handler also reads from
        // it.
        chordDatabase.open();
        rootList = chordDatabase.getRootChord();
        selectedChord = new ArrayList<>();
        // Must exist before setViewPagerRoot, which clears and fills this adapter.
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        textLeftRoot.setText(root);
        setViewPagerRoot(chordDatabase.getChordByRootMod(root, mod));
        // The marker grid has to be built before setFretBoard(0), because drawing looks up those
        // generated views by id.
        createFretBoard();
        setSelectedChord();
        setFretBoard(0);
        // Needs rootList, loaded above, to fill the popup of roots.
        setSelectRoot();
        setSubList(chordDatabase.getModChord(root));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
                quitActivity();
            }
        });

        tabExpression.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tab_select is set first because setSubList's callbacks and the board redraw
                // below both branch on it.
                tab_select = 1; //Expression
                lnLeftRootList.setVisibility(View.GONE);
                setSubList(chordDatabase.getExpressionName());
                setViewPagerExpression(chordDatabase.getChordByExpression(expression));
                tabExpression.setBackground(getResources().getDrawable(R.drawable.background_gradient));
                tabExpression.setTextColor(getResources().getColor(R.color.colorTextWhite));
                tabRoot.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                tabRoot.setTextColor(getResources().getColor(R.color.colorTextGray));
                tabGenres.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                tabGenres.setTextColor(getResources().getColor(R.color.colorTextGray));
                // After a tab switch the board shows the first chord, in whichever mode (dots or
                // fingers) is active.
                if (!isHandSet)
                    setFretBoard(0);
                else setHandBoard(0);
            }
        });

        tabRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching back to Root reuses the last root and mod instead of resetting them.
                tab_select = 2; //Root
                lnLeftRootList.setVisibility(View.VISIBLE);
                setSubList(chordDatabase.getModChord(root));
                setViewPagerRoot(chordDatabase.getChordByRootMod(root, mod));
                tabRoot.setBackground(getResources().getDrawable(R.drawable.background_gradient));
                tabRoot.setTextColor(getResources().getColor(R.color.colorTextWhite));
                tabExpression.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                tabExpression.setTextColor(getResources().getColor(R.color.colorTextGray));
                tabGenres.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                tabGenres.setTextColor(getResources().getColor(R.color.colorTextGray));
                if (!isHandSet)
                    setFretBoard(0);
                else setHandBoard(0);
            }
        });

        tabGenres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tab_select = 3; //Genres
                lnLeftRootList.setVisibility(View.GONE);
                setSubList(chordDatabase.getStyle());
                setViewPagerGenres(chordDatabase.getChordByStyle(style));
                tabGenres.setBackground(getResources().getDrawable(R.drawable.background_gradient));
                tabGenres.setTextColor(getResources().getColor(R.color.colorTextWhite));
                tabRoot.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                tabRoot.setTextColor(getResources().getColor(R.color.colorTextGray));
                tabExpression.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                tabExpression.setTextColor(getResources().getColor(R.color.colorTextGray));
                if (!isHandSet)
                    setFretBoard(0);
                else setHandBoard(0);
            }
        });

        ivShowFret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts when finger mode is on, so tapping the already-active fret icon does
                // nothing; the current chord is redrawn as dots.
                if (isHandSet) {
                    setFretBoard(currentValueFretBoard);
                    isHandSet = false;
                    ivShowFinger.setImageDrawable(getResources().getDrawable(R.drawable.hand_off));
                    ivShowFret.setImageDrawable(getResources().getDrawable(R.drawable.freet_on));
                }

            }
        });

        ivShowFinger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the fret toggle: redraws the same chord with finger numbers and swaps
                // both icons.
                if (!isHandSet) {
                    setHandBoard(currentValueFretBoard);
                    isHandSet = true;
                    ivShowFinger.setImageDrawable(getResources().getDrawable(R.drawable.hand_on));
                    ivShowFret.setImageDrawable(getResources().getDrawable(R.drawable.freet_off));
                }
            }
        });

    }

    /**
     * Draws the chord with finger numbers instead of plain dots, using the same string and fret
     * grid as setFretBoard.
     */
    private void setHandBoard(int currentValueFretBoard) {
        setInvisibleFretBoard();
        Chord chord_bar = null;
        this.currentValueFretBoard = currentValueFretBoard;
        // In the Root tab the argument is a position in the current root/mod list, otherwise it is
        // a chord id.
        if (tab_select == 2)
            chord_bar = chordDatabase.getChordByRootMod(root, mod).get(currentValueFretBoard);
        else chord_bar = chordDatabase.getChord(currentValueFretBoard);
        // fretCount[f] becomes true when any string is fretted at fret f; index 0 is unused.
        boolean[] fretCount = new boolean[17];
        int bar_at = 1;
        if (chord_bar != null) {
            List<Integer> fret = chord_bar.getFrets();
            List<Integer> finger = chord_bar.getFingers();
            // Frets 1 to 16 are scanned and each string is checked against each fret.
            for (int i = 1; i <= 16; i++) {
                // show finger numbers on this fret
                for (int j = fret.size(); j > 0; j--) {
                    // j runs from the list size down to 1, so list index size - j maps to string
                    // j; for a 6-string list, index 0 is string 6 and index 5 is string 1,
                    // matching setFretBoard.
                    if (fret.get(fret.size() - j) == i) {
                        fretCount[i] = true;
                        // The view name joins prefixId, the string number and the fret number,
                        // e.g. string 5 at fret 3 gives "888853".
                        int res_id = getResources().getIdentifier(prefixId + j + i, "id", getPackageName());
                        ImageView im = findViewById(res_id);
                        im.setVisibility(View.VISIBLE);
                        Drawable drawable = null;
                        // Fingers 1 to 4 pick a numbered image; any other value leaves the
                        // marker's current drawable in place but still shows it.
                        switch (finger.get(fret.size() - j)) {
                            case 1: {
                                drawable = getResources().getDrawable(R.drawable.n1);
                                break;
                            }
                            case 2: {
                                drawable = getResources().getDrawable(R.drawable.n2);
                                break;
                            }
                            case 3: {
                                drawable = getResources().getDrawable(R.drawable.n3);
                                break;
                            }
                            case 4: {
                                drawable = getResources().getDrawable(R.drawable.n4);
                                break;
                            }

                        }
                        if (drawable != null)
                            im.setImageDrawable(drawable);

                    }
                }
                //need to make bar
                if ((i == 1 && getMin(fret) == 0) ||
                        ((bar_at == 1 && getMin(fret) > 0) ? fretCount[i] : (fretCount[i] || fretCount[i - 1]) && bar_at < 4)) {
                    bar_at++;
                }

            }
        }
    }

    /**
     * Returns the lowest fret, skipping -1 entries; if the list is empty or every entry is -1 it
     * returns Integer.MAX_VALUE. For [-1,3,2,0,1,0] the result is 0.
     */
    private int getMin(List<Integer> l) {
        int min = Integer.MAX_VALUE;
        for (Integer i : l) {
            if (i != -1 && Float.compare(i, min) < 0) {
                min = i;
            }

        }
        return min;
    }

    /**
     * Builds 6 rows (strings 6 down to 1), each holding 17 equally weighted cells (frets 17 down
     * to 1), and each cell holds one hidden 12dp oval marker.
     */
    private void createFretBoard() {
        for (int i = 6; i > 0; i--) {
            LinearLayout ln_str = new LinearLayout(this);
            // Row and marker ids are derived from prefixId so later code can find each marker by
            // string and fret without keeping references.
            ln_str.setId(MySetting.joinNumber(prefixId, String.valueOf(i)));
            TableRow.LayoutParams LParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            ln_str.setLayoutParams(LParams);
            for (int j = 17; j > 0; j--) {
                LinearLayout ln_fret = new LinearLayout(this);
                LinearLayout.LayoutParams LParams_fret = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                LParams_fret.gravity = Gravity.CENTER;
                ln_fret.setGravity(Gravity.CENTER);
                ln_fret.setLayoutParams(LParams_fret);
                ImageView im = new ImageView(this);
                im.setId(MySetting.joinNumber(prefixId + i, String.valueOf(j)));
                int size = MySetting.dpTopx(12);
                LinearLayout.LayoutParams LParams_im = new LinearLayout.LayoutParams(size, size);
                LParams_im.gravity = Gravity.CENTER;
                im.setLayoutParams(LParams_im);
                im.setImageDrawable(getResources().getDrawable(R.drawable.background_oval));
                im.setVisibility(View.INVISIBLE);
                ln_fret.addView(im);
                ln_str.addView(ln_fret);
            }
            lnFretBoard.addView(ln_str);

        }
    }

    /**
     * Clears every marker, then shows a dot for each string pressed at a fret above 0; open (0)
     * and muted (-1) strings stay hidden.
     */
    private void setFretBoard(int currentValueFretBoard) {
        setInvisibleFretBoard();
        Chord chord = null;
        // As in setHandBoard, the argument is a list position in the Root tab and a chord id in
        // the other tabs.
        if (tab_select == 2)
            chord = chordDatabase.getChordByRootMod(root, mod).get(currentValueFretBoard);
        else chord = chordDatabase.getChord(currentValueFretBoard);
        this.currentValueFretBoard = currentValueFretBoard;
        if (chord != null) {
            List<Integer> fret = chord.getFrets();
            for (int i = 0; i < fret.size(); i++) {
                if (fret.get(i) > 0) {
                    // fret.size() - i turns list index into string number; for frets
                    // [-1,3,2,0,1,0], index 1 at fret 3 becomes string 5 and the name "888853".
                    int res_id = getResources().getIdentifier(prefixId + (fret.size() - i) + fret.get(i), "id", getPackageName());
                    ImageView im = findViewById(res_id);
                    im.setImageDrawable(getResources().getDrawable(R.drawable.background_oval));
                    im.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hides all 6 x 17 markers; both drawing methods call this first so markers from the previous
     * chord do not linger.
     */
    private void setInvisibleFretBoard() {
        for (int i = 1; i <= 6; i++) {
            for (int j = 1; j <= 17; j++) {
                int res_id = getResources().getIdentifier(prefixId + i + j, "id", getPackageName());
                ImageView im = findViewById(res_id);
                im.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Reads each saved slot from MySetting; slots whose id gives no chord are skipped, so the
     * chords that remain move up to earlier slots.
     */
    private void setSelectedChord() {
        for (int i = 0; i < MyUtils.MAX_CHORD; i++) {
            Chord c = chordDatabase.getChord(MySetting.getChord(this, i));
            if (c != null)
                selectedChord.add(c);
        }

        // Pads with id-0 placeholder chords up to MAX_CHORD so saveData can read every slot index
        // and the add callbacks can find a free slot by id 0.
        if (selectedChord.size() < MyUtils.MAX_CHORD) {
            int addZero = MyUtils.MAX_CHORD - selectedChord.size();
            for (int i = 0; i < addZero; i++) {
                selectedChord.add(new Chord(0, "", "", "", "", new ArrayList<>(), new ArrayList<>()));
            }
        }

        selectedCircleChordAdapter = new CircleChordAdapter(this, selectedChord, R.layout.item_chord_circle_small_white,
                true, null);

        bot_chord_list.setAdapter(selectedCircleChordAdapter);

        // One horizontal row, so the slots scroll sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);

        bot_chord_list.setLayoutManager(gridLayoutManager);
    }

    private void initView() {
        bot_chord_list = findViewById(R.id.bot_chord_list);
        textLeftRoot = findViewById(R.id.left_select_chord);
        left_mod_list = findViewById(R.id.left_mod_list);

        scaleViewPager = findViewById(R.id.select_chord_viewpager);
        tabLayout = findViewById(R.id.select_chord_tab_indicator);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorTransparent));
        back = findViewById(R.id.select_chord_back);
        lnFretBoard = findViewById(R.id.select_chord_frets);
        tabExpression = findViewById(R.id.select_chord_expression);
        tabRoot = findViewById(R.id.select_chord_root);
        tabGenres = findViewById(R.id.select_chord_genres);
        lnLeftRootList = findViewById(R.id.left_root_list);
        ivShowFinger = findViewById(R.id.select_chord_show_finger);
        ivShowFret = findViewById(R.id.select_chord_show_fret);
    }

    /**
     * Builds the popup of roots anchored to the root label; tapping the root area opens it.
     */
    private void setSelectRoot() {
        ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        PopupMenuAdapter popupMenuAdapter = new PopupMenuAdapter(this, R.layout.item_popup_menu_root, R.id.tv_simple_text, rootList);
        listPopupWindow.setAdapter(popupMenuAdapter);
        listPopupWindow.setAnchorView(textLeftRoot);
        listPopupWindow.setWidth(250);
        listPopupWindow.setHeight(MySetting.getWindowHeight(this));
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a root only acts in the Root tab; it resets mod to "Major", returns to
                // the first page and redraws the sub-list, pager and board.
                if (tab_select == 2) {
                    root = popupMenuAdapter.getItem(i);
                    mod = "Major";
                    textLeftRoot.setText(root);
                    listPopupWindow.dismiss();
                    scaleViewPager.setCurrentItem(0);
                    setSubList(chordDatabase.getModChord(root));
                    setViewPagerRoot(chordDatabase.getChordByRootMod(root, mod));
                    if (!isHandSet)
                        setFretBoard(0);
                    else setHandBoard(0);
                }
            }
        });
        lnLeftRootList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listPopupWindow.show();
            }
        });
    }

    /**
     * Rebuilds the left list with a fresh adapter each time; the first entry is passed as the
     * selected item, or "" when the list is empty.
     */
    private void setSubList(List<String> subName) {
        String item_selected = "";
        if (!subName.isEmpty())
            item_selected = subName.get(0);
        DropDownListAdapter adapter = new DropDownListAdapter(this, subName, this, item_selected);
        left_mod_list.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        left_mod_list.setLayoutManager(gridLayoutManager);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the pager with one FragmentRoot per chord of the current root and mod, each given its
     * index so its callbacks refer to the same position as the board.
     */
    private void setViewPagerRoot(List<Chord> chord_list) {
        fragmentAdapter.clearData();
        // Padding is set in a posted task so it uses the laid-out width: a 1000px-wide pager gets
        // 400px left and 275px right padding.
        scaleViewPager.post(new Runnable() {
            @Override
            public void run() {
                scaleViewPager.setPadding(
                        (int) (0.4 * scaleViewPager.getWidth()), 0,
                        (int) (0.275 * scaleViewPager.getWidth()), 0);
            }
        });
        selectingChord = chord_list;
        for (int i = 0; i < selectingChord.size(); i++) {
            FragmentRoot fragmentRoot = new FragmentRoot();
            fragmentRoot.initContent(selectingChord.get(i), this, i);
            fragmentAdapter.addFragment(fragmentRoot, "");
        }
        // The adapter is attached only once; later calls just notify it of the new fragments.
        if (scaleViewPager.getAdapter() == null)
            scaleViewPager.setAdapter(fragmentAdapter);
        else fragmentAdapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(scaleViewPager);
        // The offscreen limit equals the page count, so every fragment stays alive for the
        // visibility loop in onPageSelected.
        scaleViewPager.setOffscreenPageLimit(selectingChord.size());
        scaleViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A swipe redraws the board for the page index, which in the Root tab is the
                // position setFretBoard and setHandBoard expect.
                setInvisibleFretBoard();
                if (!isHandSet)
                    setFretBoard(i);
                else setHandBoard(i);
                // Only the selected page shows its content; every other FragmentRoot is told to
                // hide it.
                for (int pos = 0; pos < selectingChord.size(); pos++) {
                    if (pos == i) {
                        ((FragmentRoot) fragmentAdapter.getItem(pos)).setContentVisibility(true);
                    } else {
                        ((FragmentRoot) fragmentAdapter.getItem(pos)).setContentVisibility(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Splits the nested-list string from getChordByStyle into one FragmentStyle page per inner
     * list.
     */
    private void setViewPagerGenres(String chords) {
        fragmentAdapter.clearData();
        scaleViewPager.post(new Runnable() {
            @Override
            public void run() {
                scaleViewPager.setPadding(0, 0, 50, 0);
            }
        });
        // The string needs at least four characters. The two outer characters at each end are
        // dropped, then ] and [ are rewritten so "],[" becomes "a,b": "[[C,G],[Am,F]]" becomes
        // "C,Ga,bAm,F" and splits into "C,G" and "Am,F".
        chords = chords.substring(2, chords.length() - 2).replaceAll("]", "a").replaceAll("\\[", "b");
        String[] chord_list = chords.split("a,b");
        for (int i = 0; i < chord_list.length; i++) {
            FragmentStyle fragmentStyle = new FragmentStyle();
            fragmentStyle.initContent(chord_list[i], this);
            fragmentAdapter.addFragment(fragmentStyle);
        }
        scaleViewPager.setAdapter(fragmentAdapter);
        scaleViewPager.setOffscreenPageLimit(chord_list.length);
        // Removing the page listeners means swiping these pages no longer redraws the fret board.
        scaleViewPager.clearOnPageChangeListeners();
        fragmentAdapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(scaleViewPager);
    }

    /**
     * Same parsing as setViewPagerGenres, with the expression string and no padding, and the
     * adapter is set only if none is attached yet.
     */
    private void setViewPagerExpression(String chords) {
        fragmentAdapter.clearData();
        scaleViewPager.post(new Runnable() {
            @Override
            public void run() {
                scaleViewPager.setPadding(0, 0, 0, 0);
            }
        });
        chords = chords.substring(2, chords.length() - 2).replaceAll("]", "a").replaceAll("\\[", "b");
        String[] chord_list = chords.split("a,b");
        for (int i = 0; i < chord_list.length; i++) {
            FragmentStyle fragmentStyle = new FragmentStyle();
            fragmentStyle.initContent(chord_list[i], this);
            fragmentAdapter.addFragment(fragmentStyle);
        }
        if (scaleViewPager.getAdapter() == null)
            scaleViewPager.setAdapter(fragmentAdapter);
        else fragmentAdapter.notifyDataSetChanged();
        scaleViewPager.setOffscreenPageLimit(chord_list.length);
        scaleViewPager.clearOnPageChangeListeners();
        fragmentAdapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(scaleViewPager);
    }

    /**
     * Writes the id of every slot, including 0 for empty placeholders, so the saved slot count
     * always equals MAX_CHORD.
     */
    private void saveData() {
        for (int i = 0; i < MyUtils.MAX_CHORD; i++) {
            MySetting.setChord(this, i, selectedChord.get(i).getId());
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Slots are saved before finishing, the same as the back button.
        saveData();
        quitActivity();
    }

    private void quitActivity() {
        finish();
    }

    /**
     * A sub-list pick updates the filter of the active tab and rebuilds the pager from page 0;
     * only the Root tab also redraws the board.
     */
    @Override
    public void onSubListClick(String value) {
        scaleViewPager.setCurrentItem(0);
        if (tab_select == 1) {
            expression = value;
            setViewPagerExpression(chordDatabase.getChordByExpression(expression));
        }
        if (tab_select == 2) {
            mod = value;
            setViewPagerRoot(chordDatabase.getChordByRootMod(root, mod));
            if (!isHandSet)
                setFretBoard(0);
            else setHandBoard(0);
        }
        if (tab_select == 3) {
            style = value;
            setViewPagerGenres(chordDatabase.getChordByStyle(style));
        }
    }


    @Override
    public void onBigChordAdd(int chord_id) {
        boolean isInList = false;
        for (Chord c : selectedChord) {
            if (c.getId() == chord_id) {
                isInList = true;
            }
        }
        if (!isInList) {
            for (int i = 0; i < selectedChord.size(); i++) {
                if (selectedChord.get(i).getId() == 0) {
                    selectedChord.set(i, chordDatabase.getChord(chord_id));
                    break;
                }
            }
            selectedCircleChordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBigChordClick(int chord_id) {
        // Here the argument is a chord id, which the drawing methods treat as a list position when
        // tab_select is 2.
        if (!isHandSet)
            setFretBoard(chord_id);
        else setHandBoard(chord_id);
    }

    /**
     * Same slot filling as onBigChordAdd, but the slots are saved right away, even when the chord
     * was already present.
     */
    @Override
    public void onRootChordClick(int value) {
        boolean isInList = false;
        for (Chord c : selectedChord) {
            if (c.getId() == value) {
                isInList = true;
            }
        }
        if (!isInList) {
            for (int i = 0; i < selectedChord.size(); i++) {
                if (selectedChord.get(i).getId() == 0) {
                    selectedChord.set(i, chordDatabase.getChord(value));
                    break;
                }
            }
            selectedCircleChordAdapter.notifyDataSetChanged();
        }
        saveData();
    }
}
