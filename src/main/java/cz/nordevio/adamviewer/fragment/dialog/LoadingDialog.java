/*
 * A blocking dialog that shows only the loading layout.
 */
package cz.nordevio.adamviewer.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.base.BaseDialogFragment;

/**
 * Progress dialog shown while a request is running
 */
public class LoadingDialog extends BaseDialogFragment {

    public static final String TAG = LoadingDialog.class.getSimpleName();

    public static LoadingDialog newInstance() {
        LoadingDialog dialog = new LoadingDialog();
        // Not cancelable, so neither the back button nor an outside tap closes it; the code that
        // shows it must also dismiss it.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

}
