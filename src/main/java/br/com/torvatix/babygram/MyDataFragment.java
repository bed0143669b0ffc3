/*
 * Builds the my-data menu and sends each of its four buttons to a MainActivity open method,
 * passing only null and false as arguments. Every time the fragment resumes it sets the action bar
 * title and clears the subtitle.
 */
package br.com.torvatix.babygram;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.torvatix.babygram.Helpers.ActionBarHelper;

/**
 * The drawer's "my data": the hub that opens the user's own screens, my profile, my kids, my
 * invites and my friends, through MainActivity.
 */
public class MyDataFragment extends Fragment {

    private MainActivity mMainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_data, container, false);

        // The cast means the host must be MainActivity, or this throws ClassCastException; the
        // click listeners and onResume both use this field.
        mMainActivity = (MainActivity) getActivity();

        view.findViewById(R.id.btMyDataProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.openMyProfileFragment(null, null, false);
            }
        });

        view.findViewById(R.id.btMyDataKids).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.openKidSelectorFragment(null);
            }
        });

        view.findViewById(R.id.btMyDataInvites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.openRelationshipsFragment(null, false);
            }
        });

        view.findViewById(R.id.btMyDataFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.openFriendsFragment(null);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume rather than onCreateView, so the title comes back each time this
        // fragment resumes. The subtitle is cleared so none left by another screen stays shown.
        ActionBarHelper.setActionBarTitle(mMainActivity, getString(R.string.title_section_my_data));
        ActionBarHelper.setActionBarSubtitle(mMainActivity, null);
    }
}
