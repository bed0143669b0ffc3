/*
 * Lists the current user's kids, marks the one whose id matches the user's selected kid, and opens
 * the edit-kid screen through Globals. A tapped kid opens with its id, and the add button opens
 * with id 0 for a new kid. The list is built once in onCreateView from CurrentUserInfo, so it
 * shows the data as it was when the view was created. The add button shows a toast and opens
 * nothing once the user already has three kids.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.KidRow;
import br.com.torvatix.babygram.Model.Kid;

import java.util.ArrayList;

public class KidSelectorFragment extends Fragment {

    /**
     * activity and fragmentActivity both hold the same getActivity() result, typed differently.
     */
    Activity activity;
    FragmentActivity fragmentActivity;
    CurrentUserInfo currentUserInfo;
    Globals globals;

    ListView listViewKids;
    Button btKidSelectorAddNew;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_kid_selector, container, false);

        activity = getActivity();
        fragmentActivity = getActivity();

        // The application object must be a Globals, and navigation goes through it.
        globals = (Globals) activity.getApplication();

        currentUserInfo = Globals.getCurrentUserInfo();

        // Change the Action Bar title
        ((ActionBarActivity) activity).getSupportActionBar().setTitle(getString(R.string.title_section_my_kids));

        setupActionBar();

        btKidSelectorAddNew = (Button) rootView.findViewById(R.id.btKidSelectorAddNew);

        //Get the Mothers ID
        int motherId = currentUserInfo.getMotherId();

        //Build the kids rows
        ArrayList<KidRow> kids = getKidsByMotherId(motherId);

        //Set selected Kid
        setSelectedKidState(kids);

        //Adapter for the kids list
        KidListAdapter adapter = new KidListAdapter(activity, kids);

        // Row selection was set before the adapter was made, so each row already gets its proper
        // layout on the first draw.
        listViewKids = (ListView) rootView.findViewById(R.id.listViewKids);
        listViewKids.setAdapter(adapter);
        listViewKids.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's KidRow for the tapped position gives the kid id passed to the
                // editor.
                KidRow info;
                int currentKidId;
                info = (KidRow) parent.getItemAtPosition(position);
                if (info != null) {
                    currentKidId = info.getKidId();
                    goToEditKidPage(currentKidId);
                }
            }
        });

        btKidSelectorAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<Kid> kids = currentUserInfo.getKids();

                // Counts the kids in CurrentUserInfo, not the rows shown. With 3 kids the toast
                // shows and nothing opens, and with 2 the editor opens with id 0.
                if (kids.size() >= 3){
                    Toast.makeText(activity, getString(R.string.kid_selector_limit_reached), Toast.LENGTH_SHORT).show();
                } else {
                    // New Kid
                    goToEditKidPage(0);
                }

            }
        });

        return rootView;
    }

    private void setupActionBar() {
    }

    /**
     * Only sets selection and never clears it, so if no kid matches the selected id, every row
     * keeps the unselected layout.
     */
    private void setSelectedKidState(ArrayList<KidRow> kids) {
        for (KidRow kid : kids) {
            if (kid.getKidId() == currentUserInfo.getSelectedKidId()) {
                kid.setSelected(true);
            }
        }
    }

    /**
     * Id 0 means a new kid, as the add button uses it. Every call uses the left-to-right
     * transition.
     */
    private void goToEditKidPage(int kidId) {

        // Go to the Edit Kid Page
        AnimationParams animationParams = new AnimationParams(TransitionAnimationEnum.LeftToRight);
        globals.openEditKidFragment(kidId, animationParams);
    }

    /**
     * Returns an empty list when motherId is not positive; otherwise the kids are read from
     * CurrentUserInfo, and motherId only gates that read. A failure shows an error toast and
     * returns the rows built so far.
     */
    private ArrayList<KidRow> getKidsByMotherId(int motherId) {

        ArrayList<KidRow> list = new ArrayList<>();

        if (motherId > 0) {
            try {

                ArrayList<Kid> kids = currentUserInfo.getKids();
                for (Kid kid: kids) {
                    KidRow row = KidRow.fromKid(kid, activity);
                    list.add(row);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(activity, getString(R.string.kid_selector_error_loading), Toast.LENGTH_SHORT).show();
            }
        }

        return list;
    }
}
