/*
 * Shows a dialog that lists the relationships passed in its arguments so the user can pick one.
 * When that list is missing or empty, it shows an invitation prompt instead. onCreate takes its
 * listener from the target fragment, so the caller must set a target fragment before showing the
 * dialog. A picked row goes straight back to that target through onActivityResult with the target
 * request code. The invite and not-now buttons exist only in the empty case, and they call the
 * listener.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torvatix.babygram.Model.Relationship;

import java.util.ArrayList;

public class FriendSelectorDialogFragment extends DialogFragment {

    private Activity mActivity;
    private ListView mDialogFriendSelectorList;
    private FriendDialogAdapter mAdapter;
    private TextView mFriendSelectorEmptyListText;
    private ArrayList<Relationship> mItemList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A null target fragment passes this cast and leaves mListener null; only a target of
            // another type throws here.
            mListener = (FriendSelectorDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement FriendSelectorDialogListener interface");
        }
    }

    /**
     * Implemented by the target fragment; it receives the two button clicks of the empty-list
     * dialog, each with this dialog as its argument.
     */
    public interface FriendSelectorDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);

        public void onDialogNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    FriendSelectorDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mActivity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Get the layout inflater
        LayoutInflater inflater = mActivity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.dialog_friend_selector, null);

        mFriendSelectorEmptyListText = (TextView) dialogView.findViewById(R.id.friendSelectorEmptyListText);
        mDialogFriendSelectorList = (ListView) dialogView.findViewById(R.id.dialogFriendSelectorList);
        mDialogFriendSelectorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mItemList directly, which holds because the adapter is built
                // over that same list.
                Relationship selectedRelationship = mItemList.get(position);
                Intent intent = new Intent(mActivity, MainActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra("ARG_RELATIONSHIP", selectedRelationship);
                // The selected Relationship travels as the "ARG_RELATIONSHIP" extra of an
                // ACTION_SEND intent addressed to MainActivity, with result code 0. Calling the
                // target directly needs getTargetFragment to be non-null here.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
                dismiss();
            }
        });

        Bundle arguments = getArguments();
        // Without arguments, or without the key, the list is null and the empty branch runs.
        if (arguments != null && arguments.containsKey("ARG_RELATIONSHIPS")) {
            mItemList = arguments.getParcelableArrayList("ARG_RELATIONSHIPS");
        } else {
            mItemList = null;
        }

        if (mItemList != null && mItemList.size() > 0) {
            mAdapter = new FriendDialogAdapter(mActivity, mItemList);
            mDialogFriendSelectorList.setAdapter(mAdapter);
            ViewGroup.LayoutParams params = mDialogFriendSelectorList.getLayoutParams();

            // show the list of shared relationships
            float itemHeight = mActivity.getResources().getDimension(R.dimen.dialog_friend_selector_item_height);
            // Sizes the list to fit every row exactly: with an item height of 56 px and 3
            // relationships, the list is 168 px tall. The int cast drops any fraction.
            params.height = (int) (itemHeight * mItemList.size());

            mDialogFriendSelectorList.setLayoutParams(params);
            mFriendSelectorEmptyListText.setVisibility(View.GONE);
            mDialogFriendSelectorList.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            // This branch adds no buttons, so picking a row is the only action offered inside the
            // dialog.
            builder.setView(dialogView);
        } else {
            // show the empty content to invite friend
            mFriendSelectorEmptyListText.setVisibility(View.VISIBLE);
            mDialogFriendSelectorList.setVisibility(View.GONE);

            // The empty layout gets the invite and not-now buttons, and each forwards its click to
            // the listener taken from the target fragment.
            builder.setView(dialogView)
                    // Add action buttons
                    .setPositiveButton(R.string.friend_selector_invite, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            mListener.onDialogPositiveClick(FriendSelectorDialogFragment.this);
                        }
                    })
                    .setNegativeButton(R.string.friend_selector_not_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            mListener.onDialogNegativeClick(FriendSelectorDialogFragment.this);
                        }
                    });
        }
        return builder.create();
    }

}
