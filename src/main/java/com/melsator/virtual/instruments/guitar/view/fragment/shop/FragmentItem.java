/*
 * Fills one shop tab with either gem packs or packages, depending on the type passed to initItem
 * before onCreateView. Both lists are built in code, with amounts parsed from string resources,
 * and shown in a one-row horizontal RecyclerView. Only the gem adapter receives the
 * BillingProcessor. Creating the view also asks Ads to load a purchase interstitial.
 */
package com.melsator.virtual.instruments.guitar.view.fragment.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.melsator.virtual.instruments.guitar.R;
import com.melsator.virtual.instruments.guitar.ads.Ads;
import com.melsator.virtual.instruments.guitar.model.object.Gem;
import com.melsator.virtual.instruments.guitar.model.object.ShopPackage;
import com.melsator.virtual.instruments.guitar.view.adapter.GemAdapter;
import com.melsator.virtual.instruments.guitar.view.adapter.PackageAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentItem extends Fragment {
    /**
     * The two values initItem accepts. Any other type leaves the list without an adapter, so the
     * tab stays empty.
     */
    public static final int TYPE_GEM = 1;
    public static final int TYPE_PACKAGE = 2;
    private int type;
    private BillingProcessor billingProcessor;

    public void initItem(int type, BillingProcessor billingProcessor) {
        this.type = type;
        this.billingProcessor = billingProcessor;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_item, null);
        RecyclerView listItem = view.findViewById(R.id.shop_list_item);
        // Runs on every view creation, whichever type is shown, using the R.string.INTER_G value.
        Ads.loadIntersPurchaseAd(getActivity(), getString(R.string.INTER_G));

        if (type == TYPE_GEM) {
            List<Gem> gems = new ArrayList<>();
            // The first entry takes 0 for its first two arguments and 1 as its count. The other
            // six take 1 and pair floats rising from 0.99 to 14.99 with counts from GEM_PACK_1 to
            // GEM_PACK_6.
            gems.add(new Gem(0, 0, 1));
            // Integer.parseInt throws NumberFormatException if a resource is not a plain integer,
            // which would abort view creation.
            gems.add(new Gem(1, 0.99f, Integer.parseInt(getString(R.string.GEM_PACK_1))));
            gems.add(new Gem(1, 2.99f, Integer.parseInt(getString(R.string.GEM_PACK_2))));
            gems.add(new Gem(1, 4.99f, Integer.parseInt(getString(R.string.GEM_PACK_3))));
            gems.add(new Gem(1, 9.99f, Integer.parseInt(getString(R.string.GEM_PACK_4))));
            gems.add(new Gem(1, 11.99f, Integer.parseInt(getString(R.string.GEM_PACK_5))));
            gems.add(new Gem(1, 14.99f, Integer.parseInt(getString(R.string.GEM_PACK_6))));

            GemAdapter gemAdapter = new GemAdapter(gems, getActivity(), billingProcessor);
            listItem.setAdapter(gemAdapter);
            listItem.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
        } else if (type == TYPE_PACKAGE) {

            List<ShopPackage> packages = new ArrayList<>();
            // Packages get ids 1 to 4, with amounts from the GEM_GAME_CHORD, GEM_GAME_RHYTHM,
            // GEM_TRAIN and GEM_RECORD resources.
            packages.add(new ShopPackage(1, Integer.parseInt(getString(R.string.GEM_GAME_CHORD))));
            packages.add(new ShopPackage(2, Integer.parseInt(getString(R.string.GEM_GAME_RHYTHM))));
            packages.add(new ShopPackage(3, Integer.parseInt(getString(R.string.GEM_TRAIN))));
            packages.add(new ShopPackage(4, Integer.parseInt(getString(R.string.GEM_RECORD))));

            PackageAdapter packageAdapter = new PackageAdapter(packages, getActivity());
            listItem.setAdapter(packageAdapter);
            listItem.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));

        }
        return view;
    }
}
