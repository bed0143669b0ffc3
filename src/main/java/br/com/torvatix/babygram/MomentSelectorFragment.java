/*
 * Builds the list of selectable moments from the categories and sub-categories held in Globals and
 * shows it through MomentListAdapter. getMoments first uses getSubCategoryByCategoryMap to group
 * the sub-categories. It then flattens the data into one list in which each category header is
 * followed by its sub-categories, both sorted by their comparators. Tapping a sub-category row
 * returns its id to the hosting activity as SubCategoryId and closes that activity.
 */
package br.com.torvatix.babygram;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.torvatix.babygram.Comparators.CategoryComparator;
import br.com.torvatix.babygram.Comparators.SubCategoryComparator;
import br.com.torvatix.babygram.Helpers.ListItem;
import br.com.torvatix.babygram.Helpers.ListRow;
import br.com.torvatix.babygram.Helpers.ListSection;
import br.com.torvatix.babygram.Model.Category;
import br.com.torvatix.babygram.Model.SubCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Fragment listing the categories and their sub-categories for the user to pick a moment.
 */
public class MomentSelectorFragment extends Fragment {

    Activity activity;
    Globals globals;
    ListView listViewMoments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_moment_selector, container, false);
        activity = getActivity();
        // The application object must be Globals; it supplies the category and sub-category maps
        // read in getMoments.
        globals = (Globals) activity.getApplication();

        setupActionBar();

        ArrayList<ListRow> moments = getMoments();
        MomentListAdapter momentListAdapter = new MomentListAdapter(activity, moments);
        listViewMoments = (ListView) rootView.findViewById(R.id.listViewMoments);
        listViewMoments.setAdapter(momentListAdapter);
        listViewMoments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only a non-section row ends the screen, and its id is the sub-category id given
                // to ListItem in getMoments.
                ListItem item = (ListItem) adapterView.getItemAtPosition(position);
                if(item != null && !item.isSection()){
                    Intent intentMessage = new Intent();
                    intentMessage.putExtra("SubCategoryId", item.getId());
                    activity.setResult(Activity.RESULT_OK, intentMessage);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                }
            }
        });
        return rootView;
    }

    private void setupActionBar(){
    }

    private ArrayList<ListRow> getMoments(){
        ArrayList<ListRow> moments = new ArrayList<>();
        ArrayList<Category> categories = new ArrayList<>(globals.getCategoriesHash().values());
        Collections.sort(categories, new CategoryComparator());

        ArrayList<SubCategory> subCategories = new ArrayList<>(globals.getSubCategoriesHash().values());
        HashMap<Integer, ArrayList<SubCategory>> subCategoriesByCategory = getSubCategoryByCategoryMap(subCategories);
        SubCategoryComparator subCategoryComparator = new SubCategoryComparator();

        // each category becomes a section header followed by its sorted sub-categories
        for(Category category : categories){
            int categoryId = category.getId();
            // A header is added even when the category has no sub-categories, so empty categories
            // still appear as headers.
            moments.add(new ListSection(category.getId(), category.getName()));
            // Sub-categories whose category id matches no category in the map never reach the
            // list.
            ArrayList<SubCategory> currentSubCategories = subCategoriesByCategory.get(categoryId);
            if(currentSubCategories != null){
                // Each group is sorted in place just before it is appended, so the order that
                // grouping produced does not matter.
                Collections.sort(currentSubCategories, subCategoryComparator);
                for(SubCategory subCategory : currentSubCategories){
                    ListItem item = new ListItem(subCategory.getId(), subCategory.getName());
                    moments.add(item);
                }
            }
        }
        return moments;
    }

    /**
     * Groups sub-categories by category id in one pass. For example, sub-categories with category
     * ids 3, 3 and 5 give {3: [first, second], 5: [third]}, each list in the order the values were
     * iterated.
     */
    private HashMap<Integer, ArrayList<SubCategory>> getSubCategoryByCategoryMap(ArrayList<SubCategory> subCategories){
        HashMap<Integer, ArrayList<SubCategory>> hashMap = new HashMap<>();
        for(SubCategory subCategory : subCategories){
            int categoryId = subCategory.getCategory_id();
            if(!hashMap.containsKey(categoryId)){
                ArrayList<SubCategory> list = new ArrayList<>();
                list.add(subCategory);
                hashMap.put(categoryId, list);
            }
            else{
                hashMap.get(categoryId).add(subCategory);
            }
        }
        return hashMap;
    }
}
