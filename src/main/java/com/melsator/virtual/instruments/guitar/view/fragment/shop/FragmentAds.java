/*
 * Builds one slide for a floating promotion strip from an argument bundle that holds a drawable
 * id, a text and an is-ad flag. When the flag is false it shows the icon and the text split across
 * two text views, and a tap opens the VIP dialog. When the flag is true it loads a native banner
 * into the lnNative container instead. Both branches return the same inflated layout.
 */
package com.melsator.virtual.instruments.guitar.view.fragment.shop;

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
import com.melsator.virtual.instruments.guitar.ads.Ads;

public class FragmentAds extends Fragment {
    private int adIconId;
    private String text;
    private boolean isAd, isCreated;

    /**
     * Lets the system recreate the fragment, in which case the values come back from the retained
     * arguments bundle rather than from fields.
     */
    public FragmentAds() {
    }

    public FragmentAds(int id, String text, boolean isAd) {
        Bundle args = new Bundle();
        args.putInt("ad_icon_id", id);
        args.putString("text", text);
        args.putBoolean("is_ad", isAd);
        setArguments(args);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        adIconId = getArguments().getInt("ad_icon_id");
        text = getArguments().getString("text");
        isAd = getArguments().getBoolean("is_ad");
        View view = inflater.inflate(R.layout.view_floating_ads, null);
        ImageView adIcon = view.findViewById(R.id.ad_icon);
        LinearLayout lnNative = view.findViewById(R.id.lnNative);
        TextView adText1 = view.findViewById(R.id.ad_text_1);
        TextView adText2 = view.findViewById(R.id.ad_text_2);
        if(!isAd) {
                // Prepares the VIP dialog that a tap shows. A failure is only printed, and the
                // view is still built.
                try {
                    Ads.initVipDialog(getActivity(),false);
                } catch (Exception e) {
                    e.printStackTrace();
                    }
            String s1 = "", s2 = "";
            // Splits at the first space: "Remove ads" gives "Remove" and " ads", with the space
            // kept in the second part. Text without a space leaves both views empty.
            for (int i = 0; i < text.length(); i++) {
                if (String.valueOf(text.charAt(i)).equals(" ")) {
                    s1 = text.substring(0, i);
                    s2 = text.substring(i);
                    break;
                }
            }
            adText1.setText(s1);
            adText2.setText(s2);
            adIcon.setImageDrawable(getResources().getDrawable(adIconId));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ads.showVipDialog();
                }
            });

            return view;
        }
        else{
            Ads.initSlideNativeBannerFB(lnNative,getActivity(),true);
            return view;
        }
    }
}
