package cz.nordevio.adamviewer.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import cz.nordevio.adamviewer.R;

/**
 * Base of the app's activities: alert dialogs and the fragment container (R.id.container)
 */
public class BaseFragmentActivity extends AppCompatActivity {

    public void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, null);
    }

    public void showAlertDialog(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton("OK", listener)
                .show();
    }

    /**
     * Shows the fragment in the activity's container, optionally remembered in the back stack under its tag
     */
    public void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }
}
