package br.com.torvatix.babygram;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import br.com.torvatix.babygram.Helpers.CurrentUserInfo;
import br.com.torvatix.babygram.Helpers.FileHelper;
import br.com.torvatix.babygram.Helpers.ImageHelper;
import br.com.torvatix.babygram.Helpers.NetworkHelper;
import br.com.torvatix.babygram.Helpers.PostHelper;
import br.com.torvatix.babygram.Model.Post;
import br.com.torvatix.babygram.Model.PrintOrder;

import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;
import com.tonicartos.superslim.SectionLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's print orders, loaded in the background, and shares an order's photos. Sharing
 * first downloads each photo into a temporary local file and deletes those files when the next
 * share starts or the screen is destroyed.
 */
public class PrintHistoryFragment extends Fragment {

    private View layoutContent, layoutEmptyContent;
    private TextView txtPrintHistoryEmptyMessage, txtPrintHistoryEmptyCallToAction;
    private Button btGoToPrint;

    /**
     * These fields are static, so each new onCreateView or onPostExecute overwrites them for every
     * instance of this fragment.
     */
    private static FragmentActivity mActivity;
    private static ProgressBar mIndeterminateProgressBar;
    private static RecyclerView mRecyclerView;
    private static PrintHistoryAdapter mAdapter;
    private CurrentUserInfo mCurrentUserInfo;
    private ArrayList<PrintHistoryBaseItem> mItemList;
    private LinkedHashMap<Integer, Post> mPostsMap;

    private ViewHolder mViews;

    private static ProgressDialog progressDialog;
    /**
     * The share chooser's request codes. They only need to differ from each other and from other
     * request codes this fragment uses.
     */
    private static final int RESULT_SHARE = 1, RESULT_SHARE_MULTIPLE = 2;
    /**
     * Written by RunnableSharePhotos on its worker thread. It is emptied by
     * deteleLocalFilesToShare when the next share starts, when the screen is destroyed, or when
     * the share is cancelled or fails.
     */
    private ArrayList<Uri> mLocalUrisToShare;

    /**
     * Static and public, so other classes can reach the listeners. They are recreated on each
     * onCreateView, and the latest instance's listeners win.
     */
    public static View.OnClickListener myOnClickListener, onViewPrintOrderPicturesClickListener, onSharePrintOrderClickListener;
    public static View.OnLongClickListener myOnLongClickListener;

    public PrintHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_print_history, container, false);
        setHasOptionsMenu(true);
        mActivity = getActivity();
        mCurrentUserInfo = Globals.getCurrentUserInfo();

        ActionBarHelper.setActionBarTitle((ActionBarActivity) mActivity, getString(R.string.title_section_print_orders));
        ActionBarHelper.setActionBarSubtitle((ActionBarActivity) mActivity, null);

        myOnClickListener = new MyOnClickListener();
        myOnLongClickListener = new MyOnLongClickListener();
        onViewPrintOrderPicturesClickListener = new OnViewPrintOrderPicturesClickListener();
        onSharePrintOrderClickListener = new OnSharePrintOrderClickListener();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);

        mIndeterminateProgressBar = (ProgressBar) view.findViewById(R.id.indeterminateProgressBar);
        layoutContent = view.findViewById(R.id.layoutContent);

        layoutEmptyContent = view.findViewById(R.id.layoutEmptyContent);
        txtPrintHistoryEmptyMessage = (TextView) view.findViewById(R.id.txtPrintHistoryEmptyMessage);
        txtPrintHistoryEmptyCallToAction = (TextView) view.findViewById(R.id.txtPrintHistoryEmptyCallToAction);
        btGoToPrint = (Button) view.findViewById(R.id.btGoToPrint);

        btGoToPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open GroupedTimelineFragment
                AnimationParams animationParams = new AnimationParams(TransitionAnimationEnum.DownToUp);
                // Opens the grouped timeline in print mode, sliding in from the bottom.
                Globals.getInstance().openGroupedTimelineFragmentOnPrintMode(animationParams, false);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Prepare layout manager and grid of items
        LayoutManager lm = new LayoutManager(mActivity);
        SectionLayoutManager linearSectionLayoutManager = new LinearSLM(lm);
        // The LinearSLM is registered under the key "0" so the layout manager can look it up by
        // that key.
        lm.addSlm("0", linearSectionLayoutManager);
        // Holds its own reference to the same recycler view, found again by id.
        mViews = new ViewHolder(view);
        mViews.initViews(lm);

        // Set controls font type
        setControlsTypeFace();

        // Async load and show print orders
        loadPrintOrders();
    }

    private void setControlsTypeFace() {
        Typeface fontDosis = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Dosis-Regular.ttf");
        txtPrintHistoryEmptyMessage.setTypeface(fontDosis);
        txtPrintHistoryEmptyCallToAction.setTypeface(fontDosis);
        btGoToPrint.setTypeface(fontDosis);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.print, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void loadPrintOrders() {
        // Each call starts a new task, which replaces mItemList and mPostsMap and builds a new
        // adapter.
        new LoadPostsAsync().execute();
    }

    /**
     * Called only from onProgressUpdate on the UI thread. Items keep the order in which they were
     * published.
     */
    private void addPost(PrintHistoryBaseItem... value) {
        for (PrintHistoryBaseItem item : value) {
            mItemList.add(item);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }

    }

    private class MyOnLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    private class OnViewPrintOrderPicturesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Verificar conexão com a internet antes de qualquer operação
            if (!NetworkHelper.isOnline(mActivity)) {
                Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                PrintHistoryGridItem gridItem = null;

                // The view's tag holds the adapter position as text. If the tag does not parse,
                // position stays -1.
                int position = -1;
                try {
                    position = Integer.parseInt(String.valueOf(v.getTag()));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                if (mAdapter != null) {
                    // The cast requires every adapter item to be a PrintHistoryGridItem.
                    gridItem = (PrintHistoryGridItem) mAdapter.getItem(position);
                }

                // If any link in this chain is null, the click does nothing.
                if (gridItem != null && gridItem.printHistoryBaseItem != null && gridItem.printHistoryBaseItem.getPrintOrder() != null) {
                    // Abrir fragment para visualização das fotos do pedido
                    AnimationParams animationParams = new AnimationParams(TransitionAnimationEnum.LeftToRight);
                    Globals.getInstance().openPrintOrderViewerFragment(animationParams, gridItem.printHistoryBaseItem.getPrintOrder(), true);
                }
            }
        }
    }

    private class OnSharePrintOrderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Verificar conexão com a internet antes de qualquer operação
            if (!NetworkHelper.isOnline(mActivity)) {
                Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                PrintHistoryGridItem gridItem = null;

                int position = -1;
                try {
                    position = Integer.parseInt(String.valueOf(v.getTag()));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                if (mAdapter != null) {
                    gridItem = (PrintHistoryGridItem) mAdapter.getItem(position);
                }

                if (gridItem != null && gridItem.printHistoryBaseItem != null && gridItem.printHistoryBaseItem.getPrintOrder() != null) {
                    // Abrir a tela de compartilhamento do Android do pedido

                    ArrayList<Uri> urisToShare = new ArrayList<>();

                    // Empty links are skipped, and links that throw while being parsed are logged
                    // and skipped. The remaining Uris keep the order of the order's photo links.
                    String[] photosLinks = gridItem.printHistoryBaseItem.getPrintOrder().getPhotos_links();
                    if (photosLinks != null && photosLinks.length > 0) {
                        for (String photoLink : photosLinks) {
                            if (!TextUtils.isEmpty(photoLink)) {
                                try {
                                    // Preparar Uri da foto a ser compartilhada
                                    Uri externalUri = Uri.parse(photoLink);
                                    if (externalUri != null) {
                                        // Adicionar Uri a lista
                                        urisToShare.add(externalUri);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Abrir intent para compartilhamento das fotos
                    sharePhotos(urisToShare);
                }
            }
        }

    }

    /**
     * Loads the print orders in the background and shows them in the list
     */
    class LoadPostsAsync extends AsyncTask<Object, PrintHistoryBaseItem, Object> {

        @Override
        protected void onPreExecute() {
            // Hides the content and shows the spinner until onPostExecute decides between the
            // content and the empty layout.
            if (layoutContent != null) {
                layoutContent.setVisibility(View.GONE);
            }

            if (mIndeterminateProgressBar != null) {
                mIndeterminateProgressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs off the UI thread. mItemList is replaced here, but items are appended only through
         * publishProgress, so the appends happen in onProgressUpdate on the UI thread.
         */
        @Override
        protected Object doInBackground(Object... params) {

            // Preparar lista de itens que compoem a grade da fragment
            mItemList = new ArrayList<>();

            // Preparar lista de posts salvos
            mPostsMap = PostHelper.getPostsMap();


            // Preparar lista de pedidos de impressao
            ArrayList<PrintOrder> printOrders = DbManager.getPrintOrders(1, Integer.MAX_VALUE);
            // A null result adds no items, so onPostExecute shows the empty layout.
            if (printOrders != null) {

                // Preparando itens dos pedidos
                for (PrintOrder printOrder : printOrders) {
                    // Preparar objeto do pedido
                    PrintHistoryBaseItem printHistoryBaseItem = new PrintHistoryBaseItem(printOrder);

                    // Adicionar pedido a lista
                    publishProgress(printHistoryBaseItem);
                }
            }

            return null;
        }

        @Override
        public void onProgressUpdate(PrintHistoryBaseItem... value) {
            // Adicionar posts a grade da fragment
            addPost(value);

        }

        @Override
        protected void onPostExecute(Object result) {

            // Display type of header
            int defaultHeaderDisplay = 17;

            // AsyncTask delivers every onProgressUpdate before onPostExecute, so mItemList already
            // holds all published orders when the adapter is built.
            mAdapter = new PrintHistoryAdapter(mActivity, defaultHeaderDisplay, mItemList, mPostsMap);
            mAdapter.setMarginsFixed(false);
            mAdapter.setHeaderDisplay(defaultHeaderDisplay);

            mViews.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            // Verificar posts salvos
            if (mItemList.size() == 0) {
                // Exibir mensagem de nenhum post exibido

                if (layoutEmptyContent != null) {
                    layoutEmptyContent.setVisibility(View.VISIBLE);
                }

                if (layoutContent != null) {
                    layoutContent.setVisibility(View.GONE);
                }

            } else {

                if (layoutContent != null) {
                    layoutContent.setVisibility(View.VISIBLE);
                }

                if (layoutEmptyContent != null) {
                    layoutEmptyContent.setVisibility(View.GONE);
                }

            }

            if (mIndeterminateProgressBar != null) {
                mIndeterminateProgressBar.setVisibility(View.GONE);
            }

            // Informar usuário quando a conexão está indisponível
            if (!NetworkHelper.isOnline(mActivity)) {
                Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openSharePhotoIntent(Uri photoUri) {
        // A null Uri opens nothing and tracks nothing.
        if (photoUri != null) {
            // Preparar Intent
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_photo_subtitle));
            intent.putExtra(Intent.EXTRA_STREAM, photoUri);
            intent.setType("image/*");

            // Grant read permission on the shared Uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Compartilhar conteudo com outros aplicativos
            startActivityForResult(Intent.createChooser(intent, getResources().getText(R.string.share_intent_via)), RESULT_SHARE);


            // Rastrear compartilhamento de fotos
            trackSharePhotos(1);
        }
    }

    private void openShareMultiplePhotosIntent(ArrayList<Uri> externalUris) {
        // A null or empty list opens nothing and tracks nothing.
        if (externalUris != null && externalUris.size() != 0) {
            // Preparar Intent
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_photo_subtitle));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, externalUris);
            intent.setType("image/*");

            // Grant read permission on the shared Uris
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Compartilhar conteudo com outros aplicativos
            startActivityForResult(Intent.createChooser(intent, getString(R.string.share_intent_via)), RESULT_SHARE_MULTIPLE);


            // Rastrear compartilhamento para varias fotos
            trackSharePhotos(externalUris.size());
        }
    }

    /**
     * If building the JSON fails, the error is logged and the event is not sent.
     */
    private void trackSharePhotos(int count) {
        try {
            JSONObject dados = new JSONObject();
            dados.put("SharedPhotos", count);
            AnalyticsHelper.trackEvent("Share Photos", "PrintOrdersPage", dados);

        } catch (JSONException jse) {
            jse.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread after a share attempt. It closes the progress dialog and tells the
     * user only when the attempt was cancelled.
     */
    private class RunnableFinishSharePhotos implements Runnable {

        private boolean wasCancelled;

        public RunnableFinishSharePhotos(boolean wasCancelled) {
            this.wasCancelled = wasCancelled;
        }

        @Override
        public void run() {
            // Escondendo progressDialog
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Verifica se operacao foi cancelada
            if (wasCancelled) {
                // Informar ao usuário que a operação foi cancelada
                Toast.makeText(mActivity, getString(R.string.grouped_timeline_share_photos_cancelled_by_user), Toast.LENGTH_SHORT).show();

            }
        }
    }

    // Thread para compartilhar fotos com outros aplicativos (FBook, Insta, etc...)
    private class RunnableSharePhotos implements Runnable {

        // Set on the UI thread and read by the worker.
        volatile boolean wasCancelled;
        ArrayList<Uri> externalUris;

        /**
         * The constructor creates and shows the dialog, so it must run on the UI thread.
         * sharePhotos builds this object from a click handler before starting the worker thread.
         */
        public RunnableSharePhotos(ArrayList<Uri> externalUris) {
            this.externalUris = externalUris;

            // Exibindo progressDialog
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);

            // Estilizar cores
            progressDialog.setIndeterminateDrawable(mActivity.getResources().getDrawable(R.drawable.progress));

            // Setar mensagem e estilo
            progressDialog.setMessage(getString(R.string.grouped_timeline_preparing_to_share));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);

            // Desenhar progressDialog
            progressDialog.show();

            // Implementar listener para cancelar operação
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // This only sets a flag that the loop checks between downloads. A download
                    // already in progress is not interrupted.
                    wasCancelled = true;
                }
            });
            wasCancelled = false;
        }

        @Override
        public void run() {

            try {
                // Apagar os arquivos de um compartilhamento anterior, já lidos pelo app escolhido
                deteleLocalFilesToShare();
                // Preparar lista de Uri locais das fotos para compartilhar
                mLocalUrisToShare = new ArrayList<>();

                if (externalUris != null) {
                    for (Uri externalUri : externalUris) {

                        // Sair do foreach ao informar que a operacao foi cancelada
                        if (wasCancelled) break;

                        // Recuperar Uri local do arquivo remoto a ser compartilhado
                        if (externalUri != null) {
                            // Preparar objeto do bitmap a ser compartilhado
                            Bitmap bitmapToShare = ImageHelper.getBitmapFromUrl(externalUri.toString());

                            // Preparar objeto com o diretorio local da foto a ser compartilhada
                            Uri localUri = FileHelper.getTempLocalBitmapUri(bitmapToShare);

                            // Adicionar Uri local a lista
                            if (localUri != null) {
                                mLocalUrisToShare.add(localUri);
                            }
                        }
                    }

                    // Verificar se operacao foi cancelada antes de realmente realizar o compartilhamento
                    if (wasCancelled) {
                        // Apagar arquivos temporários
                        deteleLocalFilesToShare();
                    } else {

                        // Abrir Intent para compartilhar caminho(s) das fotos
                        if (mLocalUrisToShare.size() == 1) {

                            // Compartilhar uma foto
                            Uri uriToShare = mLocalUrisToShare.get(0);
                            openSharePhotoIntent(uriToShare);

                        } else if (mLocalUrisToShare.size() > 1) {
                            // Compartilhar varias fotos
                            openShareMultiplePhotosIntent(mLocalUrisToShare);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Apagar arquivos temporários
                deteleLocalFilesToShare();
            }

            // Esconde o progressDialog
            if (mActivity != null) {
                RunnableFinishSharePhotos runnableFinishSharePhotos = new RunnableFinishSharePhotos(wasCancelled);
                mActivity.runOnUiThread(runnableFinishSharePhotos);
            }
        }

    }

    private void sharePhotos(ArrayList<Uri> externalUris) {

        // Verificar conexão com a internet antes de qualquer operação
        if (!NetworkHelper.isOnline(mActivity)) {
            Toast.makeText(mActivity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } else {

            // A null or empty list starts no thread and shows no dialog.
            if (externalUris != null && externalUris.size() != 0) {
                // Executar thread de compartilhamento das fotos
                RunnableSharePhotos runnableSharePhotos = new RunnableSharePhotos(externalUris);
                new Thread(runnableSharePhotos).start();
            }
        }
    }

    /**
     * Deletes each local file by its Uri path and then empties the list. Any exception is logged
     * rather than thrown.
     */
    private void deteleLocalFilesToShare() {

        try {
            if (mLocalUrisToShare != null && mLocalUrisToShare.size() > 0) {
                for (Uri uri : mLocalUrisToShare) {
                    if (uri != null) {
                        File file = new File(uri.getPath());

                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                // Limpar lista de arquivos compartilhados
                mLocalUrisToShare.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recycler view setup (layout manager, adapter)
     */

    private static class ViewHolder {
        private final RecyclerView mRecyclerView;

        public ViewHolder(View view) {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        }

        public void initViews(LayoutManager lm) {
            mRecyclerView.setLayoutManager(lm);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }

        public void invalidate() {
            mRecyclerView.invalidate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Apagar arquivos temporários
        // Not on the chooser's answer: it comes as soon as a target is picked, before that app
        // has read the temporary files.
        deteleLocalFilesToShare();
        super.onDestroy();
    }
}
