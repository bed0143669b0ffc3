/*
 * Displays the posts received in the fragment arguments as a scrolling list and lets the user
 * continue to order confirmation. onCreateView reads the list, finds the views and wires the
 * continue button. onViewCreated then builds the sectioned layout manager, fills the adapter list
 * through loadPhotos and schedules a notification message. onPause records whether that
 * notification was showing and hides it, so onResume can show it again. onStop turns off the back
 * button on the activity menu and onResume turns it back on.
 */
package br.com.torvatix.babygram;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.ActionBarHelper;
import br.com.torvatix.babygram.Helpers.AnalyticsHelper;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.NetworkHelper;
import br.com.torvatix.babygram.Model.Post;

import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;
import com.tonicartos.superslim.SectionLayoutManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows the posts passed in "ARG_POST_LIST" as a final preview before order confirmation.
 */
public class OrderPreviewFragment extends Fragment {

    /**
     * Created in onViewCreated and used only to delay the first notification message by 300 ms.
     */
    private Handler mHandler;
    /**
     * Stays null when the arguments lack "ARG_POST_LIST", so each reader checks for null before
     * using it.
     */
    private ArrayList<Post> mPostList;

    private TextView txtEmptyMessage, txtEmptyCallToAction;
    private View viewEmptyContent;
    private Button btContinue;

    /**
     * Written in onPause and read in onResume; it starts false, so the first resume does not
     * repeat the delayed message.
     */
    private boolean mWasInternalNotificationVisible;
    private MainActivity mMainActivity;

    /**
     * Static and replaced on each onCreateView; OrderPreviewItemViewHolder reads it when a holder
     * is built, so it must be set before loadPhotos creates the adapter. Its onClick does nothing.
     */
    public static View.OnClickListener myOnClickListener;

    private ProgressBar mIndeterminateProgressBar;
    private RecyclerView mRecyclerView;
    private OrderPreviewAdapter mAdapter;
    private SectionLayoutManager mLinearSectionLayoutManager;
    /**
     * Backing list of the adapter; loadPhotos appends mPostList to it.
     */
    private ArrayList<Post> mItemList;
    private ViewHolder mViews;

    public OrderPreviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_preview, container, false);

        // Set the Action Bar items
        mMainActivity = (MainActivity) getActivity();

        mMainActivity.enableBackOnMenu(true);

        // Reset first so that a view recreated without the argument does not keep an older list.
        mPostList = null;
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("ARG_POST_LIST")) {
                mPostList = args.getParcelableArrayList("ARG_POST_LIST");
            }
        }

        viewEmptyContent = view.findViewById(R.id.viewEmptyContent);
        txtEmptyMessage = (TextView) view.findViewById(R.id.txtEmptyMessage);
        txtEmptyCallToAction = (TextView) view.findViewById(R.id.txtEmptyCallToAction);
        btContinue = (Button) view.findViewById(R.id.btContinue);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        registerForContextMenu(mRecyclerView);
        // Assigned here, before onViewCreated runs loadPhotos, so holders built by the adapter
        // find a non-null listener.
        myOnClickListener = new MyOnClickListener();

        mIndeterminateProgressBar = (ProgressBar) view.findViewById(R.id.indeterminateProgressBar);

        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty list shows a toast and opens nothing.
                if (mPostList != null && mPostList.size() != 0) {

                    // Tracking is wrapped so that a JSON or analytics failure is printed and
                    // navigation to confirmation still happens.
                    try {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("SelectedPhotos", mPostList.size());
                        AnalyticsHelper.trackEvent("Open Order Review Screen", "OrderPreviewPage", jsonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AnimationParams animationParams = new AnimationParams(TransitionAnimationEnum.DownToUp);
                    // The same list object that arrived in the arguments is handed on.
                    Globals.getInstance().openOrderConfirmationFragment(animationParams, mPostList, true);
                } else {
                    Toast.makeText(mMainActivity, getString(R.string.order_preview_empty_list), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the RecyclerView with a clean layout manager
        LayoutManager lm = new LayoutManager(mMainActivity);
        mLinearSectionLayoutManager = new LinearSLM(lm);
        lm.addSlm("0", mLinearSectionLayoutManager);
        // A new empty list on each view creation keeps loadPhotos from appending the posts a
        // second time onto an older list.
        mItemList = new ArrayList<Post>();
        mViews = new ViewHolder(view);
        mViews.initViews(lm);

        setControlsTypeFace();

        // Loads the photos
        loadPhotos();

        // Shows the preview message some milliseconds after the screen is opened.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The runnable fires 300 ms later; if the fragment was detached by then, getString
                // would throw, so the message is skipped.
                if (isAdded()) {
                    String message = getString(R.string.order_preview_message);
                    mMainActivity.showInternalNotification(message, true);
                }
            }
        }, 300L);
    }

    private void setControlsTypeFace() {
        // Each call loads the typeface from assets again.
        txtEmptyMessage.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        txtEmptyCallToAction.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Dosis-Regular.ttf"));
        btContinue.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "fonts/Chewy.ttf"));
    }

    @Override
    public void onPause() {
        if (mMainActivity != null) {
            // Read before hiding, because hiding would make the activity report the notification
            // as not visible.
            mWasInternalNotificationVisible = mMainActivity.isInternalNotificationVisible();
            mMainActivity.showInternalNotification(null, false);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        if (mMainActivity != null) {
            // onResume turns it back on when the fragment returns.
            mMainActivity.enableBackOnMenu(false);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMainActivity != null) {
            mMainActivity.enableBackOnMenu(true);
            // The title is set again on each resume rather than once at creation.
            ActionBarHelper.setActionBarTitle(mMainActivity, getString(R.string.title_section_order_preview));

            if (mWasInternalNotificationVisible) {
                String message = getString(R.string.order_preview_message);
                if (!TextUtils.isEmpty(message)) {
                    mMainActivity.showInternalNotification(message, true);
                }
            }
        }
    }

    /**
     * Shows the progress bar, appends mPostList to mItemList, attaches a new adapter and switches
     * between the list and the empty view. It appends rather than replaces, so it relies on
     * onViewCreated having just created an empty mItemList. Example: 3 posts show the list; 0
     * posts while offline show the empty view, a network toast, and hide the progress bar.
     */
    public void loadPhotos() {
        //Apresenta o ProgressBar indeterminado
        if (mIndeterminateProgressBar != null) {
            mIndeterminateProgressBar.setVisibility(View.VISIBLE);
        }

        if (mPostList != null && mPostList.size() > 0) {
            mItemList.addAll(mPostList);
        }

        // A new adapter is created and attached on every call.
        mAdapter = new OrderPreviewAdapter(mMainActivity, mItemList);
        mViews.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Apresenta a mensagem de erro da lista vazia e se disponível a mensagem de Infomação de Rede Indisponível
        if (mItemList.size() == 0) {
            // With no posts the empty view replaces the list, whether or not the network is up.
            viewEmptyContent.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);

            // Se a rede não estiver disponível
            if (!NetworkHelper.isOnline(mMainActivity)) {
                // The network toast is shown only when the list is empty.
                Toast.makeText(mMainActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                // This return skips the step below, so the progress bar is hidden here.
                if (mIndeterminateProgressBar != null) {
                    mIndeterminateProgressBar.setVisibility(View.GONE);
                }
                return;
            }
        } else {
            // At least one post: the list is shown and the empty view hidden.
            mRecyclerView.setVisibility(View.VISIBLE);
            viewEmptyContent.setVisibility(View.GONE);
        }

        // Esconde o ProgressBar indeterminado, se estiver sendo apresentado
        if (mIndeterminateProgressBar != null) {
            mIndeterminateProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the same RecyclerView as the fragment's mRecyclerView field; this file calls only
     * initViews and setAdapter.
     */
    private static class ViewHolder {
        private final RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        }

        public void initViews(LayoutManager lm) {
            mRecyclerView.setLayoutManager(lm);
        }

        public void scrollToPosition(int position) {
            mRecyclerView.scrollToPosition(position);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void smoothScrollToPosition(int position) {
            mRecyclerView.smoothScrollToPosition(position);
        }

        public void invalidate() {
            mRecyclerView.invalidate();
        }
    }

    /**
     * The instance held in myOnClickListener; its onClick is empty.
     */
    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
}
