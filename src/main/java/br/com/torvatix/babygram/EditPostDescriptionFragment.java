package br.com.torvatix.babygram;

import android.support.v4.app.Fragment;

/**
 * The post description editor that PicturePreviewActivity looks for among its fragments. Nothing
 * opens it.
 */
public class EditPostDescriptionFragment extends Fragment {
}
