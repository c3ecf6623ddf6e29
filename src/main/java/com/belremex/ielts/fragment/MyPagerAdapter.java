/*
 * Supplies the three page fragments for MainTabFragment2's ViewPager and keeps a position-keyed
 * record of the ones currently instantiated. The pager calls instantiateItem and destroyItem as
 * pages come and go, and these keep registeredFragments in step, so getRegisteredFragment returns
 * null for any page that is not live.
 */
package com.belremex.ielts.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.belremex.ielts.utils.KunKunLog;

public class MyPagerAdapter extends FragmentStatePagerAdapter {
        final MainTabFragment2 mainFragment;
        /**
         * Holds a fragment for a position only between its instantiateItem and destroyItem calls;
         * SparseArray.get yields null for absent keys.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        @Override
        public Fragment getItem(int i) {
            KunKunLog.e(KunKunLog.LOG_TAG, "MyPagerAdapter getItem " + i);
            if (i == 0) {
                return TopVideoFragment.getInstance(new Bundle());
            } else if (i == 1) {
                return TabHomeFragment.getInstance(new Bundle());
            } else {
                return VideosByCatFragment.getInstance(new Bundle());
            }
        }

        public MyPagerAdapter(MainTabFragment2 fragment, FragmentManager fm) {
            super(fm);
            this.mainFragment = fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            KunKunLog.e(KunKunLog.LOG_TAG, "MyPagerAdapter instantiateItem " + position);
            // The superclass may return a restored fragment without calling getItem, so recording
            // the fragment here covers both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // With three titles the pager shows positions 0 to 2.
            return mainFragment.TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mainFragment.TITLES[position];
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }
