/*
 * Hosts a three-page ViewPager and passes ad visibility changes down to whichever page fragments
 * currently exist. onViewCreated builds a MyPagerAdapter over the child fragment manager. The
 * adapter reads its page count and titles from TITLES and records the live page fragments, which
 * enableNativeAds then walks, acting on each one according to its concrete type.
 */
package com.belremex.ielts.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belremex.ielts.R;
import com.belremex.ielts.utils.KunKunLog;

public class MainTabFragment2 extends BaseFragment {
    /**
     * Its length sets the adapter's page count, and its entries are the tab titles for positions
     * 0, 1 and 2 in order.
     */
    final String[] TITLES = new String[]{"New", "Topics", "Category"};
    public static final String TAG = MainTabFragment2.class.getSimpleName();
    private MyPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so this fragment starts with ads marked hidden; with
        // setRetainInstance the instance and its fields survive configuration changes.
        isAdsHidden = true;
        setRetainInstance(true);
    }

    public static MainTabFragment2 newInstance() {
        return new MainTabFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tab2, container, false);
        // The inflated layout is handed to the base class as its container, and what the base
        // returns, not the raw layout, becomes this fragment's view.
        View baseView = super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
        KunKunLog.e("PhucNT4", "main tab fragment on creatview");
        logEvent("");
        return baseView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        adapter = new MyPagerAdapter(this, getChildFragmentManager());
        // A new adapter is built on each view creation, so fragments registered with a previous
        // view's adapter are not carried over.
        viewPager.setAdapter(adapter);
    }

    /**
     * Must run after onViewCreated, since that is the only place adapter is assigned. Passing true
     * hides ads; false calls initNativeAds on the video pages, while the home page gets the flag
     * and a banner reload either way.
     */
    public void enableNativeAds(boolean hidden) {
        // Skips the pages whose fragment is not live
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getRegisteredFragment(i) != null) {
                BaseFragment frag = (BaseFragment) adapter.getRegisteredFragment(i);
                if (frag instanceof TopVideoFragment) {
                    TopVideoFragment videoFrag = (TopVideoFragment) frag;
                    if (hidden) {
                        videoFrag.goneNativeAds();
                    } else {
                        videoFrag.initNativeAds();
                    }
                } else if (frag instanceof TabHomeFragment) {
                    TabHomeFragment homeFrag = (TabHomeFragment) frag;
                    homeFrag.isAdsHidden = hidden;
                    homeFrag.loadFBBannerAd(homeFrag.getView());
                } else if (frag instanceof VideosByCatFragment) {
                    VideosByCatFragment catVideoFrag = (VideosByCatFragment) frag;
                    if (hidden) {
                        catVideoFrag.goneNativeAds();
                    } else {
                        catVideoFrag.initNativeAds();
                    }
                }
            }
        }
    }
}
