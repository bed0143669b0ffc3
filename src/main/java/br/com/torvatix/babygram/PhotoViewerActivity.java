package br.com.torvatix.babygram;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Full-screen pager over a list of photo Uris (ARG_URI_LIST), opened at ARG_POSITION. A null Uri
 * keeps its page, which then shows no photo.
 */
public class PhotoViewerActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_viewer);

        ArrayList<Uri> uriList = getIntent().getParcelableArrayListExtra("ARG_URI_LIST");
        int position = getIntent().getIntExtra("ARG_POSITION", 0);

        ViewPager photoViewerPager = (ViewPager) findViewById(R.id.photoViewerPager);
        photoViewerPager.setAdapter(new PhotoViewerPagerAdapter(this, getSupportFragmentManager(), uriList));
        // Callers pass -1 when the chosen photo was not found; the pager then starts at the first.
        photoViewerPager.setCurrentItem(position);
    }
}
