/*
 * Shows one guitar image in a chooser, picking the drawable by matching the guitar name against
 * localized string resources and rotating and resizing the image when it has focus. initData must
 * run before the view is created, because onCreateView reads guitarName at once. onGuitarFocus
 * ignores calls until the view exists, and the classic guitar starts focused.
 */
package com.melsator.virtual.instruments.guitar.view.fragment.changeguitar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.dataset.MySetting;
import com.melsator.virtual.instruments.guitar.view.activity.main.MainActivity;

public class FragmentGuitar extends Fragment {

    private int resId;
    private String guitarName;
    /**
     * Kept only for callers through the getter and setter; nothing here reads it for display.
     */
    private int lockType;
    private boolean isCreated;
    private ImageView guitarView;

    public void initData(String guitarName, int lockType) {
        this.guitarName = guitarName;
        this.lockType = lockType;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_change_guitar, null);
        guitarView = view.findViewById(R.id.image);

        // Both sides are upper-cased, so the match ignores case in the name and the resource text.
        if (guitarName.toUpperCase().equals(getString(R.string.acoustic).toUpperCase())){
            resId = R.drawable.guitar_acoustic;
        }else if (guitarName.toUpperCase().equals(getString(R.string.classic).toUpperCase())){
            resId = R.drawable.guitar_classic;

        }else if (guitarName.toUpperCase().equals(getString(R.string.electric).toUpperCase())){
            resId = R.drawable.guitar_electric;

        }else if (guitarName.toUpperCase().equals(getString(R.string.coming_soon).toUpperCase())){
            resId = R.drawable.guitar_soon;

        }

        guitarView.setImageDrawable(getResources().getDrawable(resId));
        // Set after guitarView is assigned, so earlier focus calls cannot touch a missing view.
        isCreated = true;

        // Only the classic guitar starts in the focused pose.
        if (guitarName.toUpperCase().equals(getString(R.string.classic).toUpperCase())) {
            onGuitarFocus(true);
        }else {
            onGuitarFocus(false);
        }

        return view;
    }

    public void onGuitarFocus(boolean isFocus){
        if (isCreated) {
            if (isFocus){
                guitarView.setRotation(40f);
                // Width comes from window height and height from window width; with a 1080 width
                // the height is 1080/3.2 = 337.5 focused against 1080/3.4 ≈ 317.6 unfocused,
                // before FloatToInteger.
                guitarView.setLayoutParams(new LinearLayout.LayoutParams(MySetting.FloatToInteger(MainActivity.WINDOW_HEIGHT / 3.1), MySetting.FloatToInteger(MainActivity.WINDOW_WIDTH / 3.2)));
            }else {
                guitarView.setRotation(0f);
                guitarView.setLayoutParams(new LinearLayout.LayoutParams(MySetting.FloatToInteger(MainActivity.WINDOW_HEIGHT / 3.1), MySetting.FloatToInteger(MainActivity.WINDOW_WIDTH / 3.4)));
            }
        }
    }


    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    public int getLockType() {
        return lockType;
    }

    public String getGuitarName() {
        return guitarName;
    }
}
