/*
 * Supplies pages to a view pager, building one PhotoViewerItemFragment per Uri on demand from its
 * position. FragmentStatePagerAdapter saves and destroys pages that leave the screen and calls
 * getItem again when they return.
 */
package br.com.torvatix.babygram;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import java.util.ArrayList;

public class PhotoViewerPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private FragmentManager fm;
    private ArrayList<Uri> mItemList;

    public PhotoViewerPagerAdapter(Context context, FragmentManager fm, ArrayList<Uri> items) {
        super(fm);
        this.fm = fm;
        this.context = context;
        // The caller's list is kept by reference, so getCount and getItem follow any later changes
        // the caller makes to it.
        mItemList = items;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("position", String.valueOf(position));
        // The position must be within the list, or get throws IndexOutOfBoundsException.
        return PhotoViewerItemFragment.newInstance(context, position, mItemList.get(position));
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }
}
