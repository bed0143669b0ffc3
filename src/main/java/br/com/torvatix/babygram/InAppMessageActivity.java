/*
 * Shows an InAppMessage by reading it from the launching intent and handing it to a newly added
 * InAppMessageFragment inside R.id.container.
 */
package br.com.torvatix.babygram;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import br.com.torvatix.babygram.notification.InAppMessage;

public class InAppMessageActivity extends ActionBarActivity {


    private FragmentManager mFragmentManager;
    private InAppMessage mInAppMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_message);

        Intent intent = getIntent();
        // A missing intent or extra leaves the message null, and null is still put into the
        // fragment's arguments, so the fragment has to cope with it.
        mInAppMessage = intent != null ? (InAppMessage) intent.getParcelableExtra("ARG_IN_APP_MESSAGE") : null;

        // Set Fragment
        Fragment mInAppMessageFragment = new InAppMessageFragment();
        Bundle args = mInAppMessageFragment.getArguments();
        if(args == null){
            args = new Bundle();
            mInAppMessageFragment.setArguments(args);
        }
        args.putParcelable("ARG_IN_APP_MESSAGE", mInAppMessage);

        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // The fragment is added on each onCreate, tagged with its simple class name so it can be
        // found by tag later.
        ft.add(R.id.container, mInAppMessageFragment, InAppMessageFragment.class.getSimpleName());
        ft.commit();
    }
}
