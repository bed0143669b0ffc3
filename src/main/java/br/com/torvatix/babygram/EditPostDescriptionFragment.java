package br.com.torvatix.babygram;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.torvatix.babygram.Helpers.AnalyticsHelper;
import br.com.torvatix.babygram.Model.Post;

/**
 * Edits the description of the post given as ARG_POST, inside PicturePreviewActivity. Saving goes
 * back as the activity's Back does, to the preview.
 */
public class EditPostDescriptionFragment extends Fragment {

    private Activity mActivity;
    private Post mPost;

    EditText txtEditPostDescription;
    Button btEditPostDescriptionSave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_post_description, container, false);

        mActivity = getActivity();
        mPost = getArguments().getParcelable("ARG_POST");

        txtEditPostDescription = (EditText) view.findViewById(R.id.txtEditPostDescription);
        btEditPostDescriptionSave = (Button) view.findViewById(R.id.btEditPostDescriptionSave);

        txtEditPostDescription.setText(mPost.getDescription());

        btEditPostDescriptionSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDescription();
            }
        });

        AnalyticsHelper.trackScreenOpening(AnalyticsHelper.STR_ANALYTICS_PAGE_EDIT_POST_DESCRIPTION);

        return view;
    }

    private void saveDescription() {
        mPost.setDescription(txtEditPostDescription.getText().toString().trim());
        btEditPostDescriptionSave.setEnabled(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Post savedPost = DbManager.savePost(mPost, false);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btEditPostDescriptionSave.setEnabled(true);
                        if (savedPost != null) {
                            AnalyticsHelper.trackEvent(AnalyticsHelper.STR_ANALYTICS_EVENT_EDIT_POST_DESCRIPTION,
                                    AnalyticsHelper.STR_ANALYTICS_PAGE_EDIT_POST_DESCRIPTION);
                            Toast.makeText(mActivity, mActivity.getString(R.string.edit_post_description_saved), Toast.LENGTH_SHORT).show();
                            mActivity.onBackPressed();
                        } else {
                            Toast.makeText(mActivity, mActivity.getString(R.string.edit_post_description_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
