package br.com.torvatix.babygram;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import br.com.torvatix.babygram.Enums.TransitionAnimationEnum;
import br.com.torvatix.babygram.Helpers.AnimationParams;
import br.com.torvatix.babygram.Helpers.FragmentBackStackHelper;
import br.com.torvatix.babygram.Model.Post;

/**
 * Hosts PostPreviewFragment for either a Post or an image Uri taken from the launching intent.
 */
public class PicturePreviewActivity extends ActionBarActivity {

    /**
     * Static so onBackPressed can reopen the preview with the same post. It goes into the saved
     * instance state with the edit flag, since a restored process starts with it null.
     */
    private static Post mCurrentPost;

    private boolean mCanEditPost;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);

        // Obtém o gerenciador de fragmentos
        mFragmentManager = getSupportFragmentManager();

        // Opens the fragment only on first creation. After recreation the fragment manager
        // restores the fragment that was showing.
        if (savedInstanceState == null) {

            Intent intent = getIntent();
            if (intent != null) {

                mCanEditPost = intent.getBooleanExtra("ARG_CAN_EDIT_POST", false);
                // A Post extra takes precedence over the intent data.
                mCurrentPost = intent.getParcelableExtra("ARG_POST");
                if (mCurrentPost != null) {
                    // Abre o preview com o objeto post passado
                    openPostPreviewFragment("ARG_POST", mCurrentPost, mCanEditPost, null);
                } else {
                    // Without a post, the data Uri, which may be null, is passed under
                    // "ARG_PICTURE_URI".
                    Uri pictureUri = intent.getData();
                    // Abre o preview com o Uri do arquivo de imagem passado, ou null
                    openPostPreviewFragment("ARG_PICTURE_URI", pictureUri, mCanEditPost, null);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("canEditPost", mCanEditPost);
        outState.putParcelable("currentPost", mCurrentPost);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCanEditPost = savedInstanceState.getBoolean("canEditPost", false);
        mCurrentPost = savedInstanceState.getParcelable("currentPost");
    }

    public boolean getCanEditPost() {
        return mCanEditPost;
    }

    private void openPostPreviewFragment(String argKey, Parcelable argument, boolean canEditPost, AnimationParams animationParams) {
        // Cria uma instância de fragmento PostPreviewFragment
        PostPreviewFragment fragment = new PostPreviewFragment();
        // A newly constructed fragment has no arguments yet, so a Bundle is created and attached.
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            fragment.setArguments(arguments);
        }
        arguments.putBoolean("ARG_CAN_EDIT_POST", canEditPost);
        arguments.putParcelable(argKey, argument);
        // Not added to the back stack, and the stack is cleared, so Back from the preview leaves
        // the activity.
        openFragment(fragment, fragment.getClass().getSimpleName(), animationParams, false);
    }

    /***
     * Chama a transação do gerenciamento de fragmentos para substituir o fragmento que atualmente
     * está no container e, se pedido, a adiciona à pilha de back.
     *
     * @param fragment   Uma instância de um fragmento
     * @param fragmentId A tag do fragmento
     */
    public void openFragment(Fragment fragment, String fragmentId, AnimationParams animationParams, boolean shouldAddToBackStack) {

        //Efetua a transação de fragmentos, substituindo o fragmento atual
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // Defini a animação
        if (animationParams != null) {
            transaction.setCustomAnimations(animationParams.getAnimEnter(), animationParams.getAnimExit(), animationParams.getAnimPopEnter(), animationParams.getAnimPopExit());
        }

        // onBackPressed finds the current fragment through this same container id.
        transaction.replace(R.id.container, fragment, fragmentId);

        // Adiciona ou limpa os fragmentos da pilha de 'back stack'
        if (shouldAddToBackStack) {
            // Adiciona a transação à pilha de back de forma que o usuário pode navegar para trás
            transaction.addToBackStack(null);
        } else {
            // Limpa toda a pilha de back
            FragmentBackStackHelper.clearFragmentManagerBackStack(mFragmentManager);
        }

        // Commita a transação
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_picture_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Obtém o fragmento atual da tela
        Fragment currentFragment = mFragmentManager.findFragmentById(R.id.container);
        // Back from the description editor reopens the preview with a DownToUp animation. The back
        // stack was cleared, so popping would not return to the preview.
        if (currentFragment instanceof EditPostDescriptionFragment) {
            // Cria os parâmetros de animação
            AnimationParams animationParams = new AnimationParams(TransitionAnimationEnum.DownToUp);

            // Abre a tela de preview novamente
            openPostPreviewFragment("ARG_POST", mCurrentPost, mCanEditPost, animationParams);
        } else {
            super.onBackPressed();
        }
    }
}
