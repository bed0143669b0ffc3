package br.com.torvatix.babygram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.KidRow;
import br.com.torvatix.babygram.Model.Kid;

import java.util.ArrayList;

/**
 * Dialog for picking kids. It lists the current user's kids plus an untag row. With no kids it
 * offers to create one instead. Both buttons are reported to the target fragment.
 */
public class KidSelectorDialogFragment extends DialogFragment {

    /**
     * The CurrentUserInfo instance.
     */
    private static CurrentUserInfo mCurrentUserInfo;

    /**
     * The Dialog's TextView element.
     */
    private TextView mKidSelectorEmptyListText;

    /**
     * The Dialog's ListView element.
     */
    private ListView mDialogKidSelectorList;

    private KidDialogAdapter mAdapter;

    /*
     * The target fragment of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    public interface KidSelectorDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    KidSelectorDialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Verify that the target fragment implements the callback interface
        try {
            // A target fragment that does not implement the listener fails here, when the dialog
            // is created, instead of on the first click.
            mListener = (KidSelectorDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The target fragment doesn't implement the interface, throw exception
            throw new ClassCastException("Calling fragment must implement KidSelectorDialogListener interface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Get the layout inflater
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflate the custom view layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_kid_selector, null);

        mKidSelectorEmptyListText = (TextView) view.findViewById(R.id.kidSelectorEmptyListText);
        mDialogKidSelectorList = (ListView) view.findViewById(R.id.dialogKidSelectorList);

        mCurrentUserInfo = Globals.getCurrentUserInfo();
        ArrayList<Kid> kids = mCurrentUserInfo.getKids();

        // A null kid list and an empty one both take the no-kids branch.
        if (kids != null && kids.size() > 0) {

            ArrayList<KidRow> rows = new ArrayList<>();
            KidRow row;
            for (Kid kid: kids) {
                row = KidRow.fromKid(kid, activity);
                rows.add(row);
            }

            // Add an Untag option at the end
            row = new KidRow();
            // KidDialogAdapter recognizes the untag row by kid id 0, so this row's default id must
            // be 0. It is always the last row.
            row.setKidName(getString(R.string.dialog_kid_selector_untag_kids));
            rows.add(row);

            mAdapter = new KidDialogAdapter(activity, rows);
            mDialogKidSelectorList.setAdapter(mAdapter);

            ViewGroup.LayoutParams params = mDialogKidSelectorList.getLayoutParams();
            // The list height is fixed to rows times item height so every row is shown. For
            // example, 2 kids plus untag at 150 px each gives 450 px; the cast drops any fraction.
            params.height = (int) (rows.size() * getResources().getDimension(R.dimen.dialog_kid_selector_item_height));
            mDialogKidSelectorList.setLayoutParams(params);

            mKidSelectorEmptyListText.setVisibility(View.GONE);
            mDialogKidSelectorList.setVisibility(View.VISIBLE);

            // Set the layout for the dialog and add action buttons
            builder.setView(view)
                    .setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
                        // The positive callback means select here but create a new kid in the
                        // no-kids branch. There no adapter is made, so getSelectedKidIdList
                        // returns an empty list.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Send the positive button event back to the host fragment
                            mListener.onDialogPositiveClick(KidSelectorDialogFragment.this);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Send the negative button event back to the host fragment
                            mListener.onDialogNegativeClick(KidSelectorDialogFragment.this);
                        }
                    })
            ;

        } else {

            mKidSelectorEmptyListText.setVisibility(View.VISIBLE);
            mDialogKidSelectorList.setVisibility(View.GONE);

            // Add action buttons
            builder.setView(view)
                    .setPositiveButton(R.string.dialog_kid_selector_new_kid, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Send the positive button event back to the host fragment
                            mListener.onDialogPositiveClick(KidSelectorDialogFragment.this);
                        }
                    })
                    .setNegativeButton(R.string.dialog_kid_selector_not_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Send the negative button event back to the host fragment
                            mListener.onDialogNegativeClick(KidSelectorDialogFragment.this);
                        }
                    });
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Ids come back in list order. When untag is checked, the list holds 0 and no id above 0,
     * since checking it deselects every kid row.
     */
    public ArrayList<Integer> getSelectedKidIdList() {
        ArrayList<Integer> selectedKidIdList = new ArrayList<>();
        if (mAdapter != null) {
            ArrayList<KidRow> items = mAdapter.getItems();
            for (KidRow row: items) {
                if (row.isSelected()) selectedKidIdList.add(row.getKidId());
            }
        }

        return selectedKidIdList;
    }


}
