/*
 * Supplies the fragments and titles of a tab pager: position 1 maps to WorkList, position 2 to
 * FinishWorkList and every other position to Enrollemnt. The page count and the titles both come
 * from the tab_name string array, so they stay in step. Each new fragment gets a "message"
 * argument naming its one-based page.
 */
package com.milalor.prer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.milalor.prer.util.Debug;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public ViewPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Debug.getInstance().e("getItem() : " + position);
        // One-based page, e.g. position 0 becomes page 1 and falls to the last branch.
        int page = position + 1;

        Bundle bundle = new Bundle();
        bundle.putString("message", "Fragment :" + page);

        if (page == 2) {
            WorkList tab2 = new WorkList();
            tab2.setArguments(bundle);
            return tab2;
        } else if (page == 3) {
            FinishWorkList tab3 = new FinishWorkList();
            tab3.setArguments(bundle);
            return tab3;
        } else {
            Enrollemnt tab1 = new Enrollemnt();
            tab1.setArguments(bundle);
            return tab1;
        }
    }

    @Override
    public int getCount() {
        return context.getResources().getStringArray(R.array.tab_name).length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A position at or past getCount() throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.tab_name)[position];
    }
}
