/*
 * Content provider whose SQLite tables ProviGen generates from the four contract classes listed in
 * initProvider. onCreate first fills the static authority, base URI and contract list, which the
 * contracts read to build their own URIs, and then hands over to the superclass. The database
 * helper is created lazily, once per provider instance, and applyBatch runs a whole batch of
 * operations inside one transaction on its writable database.
 */
package eu.sollatix.sdk.data;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.tjeannin.provigen.ProviGenOpenHelper;
import com.tjeannin.provigen.ProviGenProvider;

import eu.sollatix.sdk.tools.Logger;

import java.util.ArrayList;

public class LimeProvider extends ProviGenProvider {

    private static final String TAG = LimeProvider.class.getSimpleName();
    private static final String DATABASE_NAME = "limeSdk";
    public static final int DB_VERSION = 2;

    public static String AUTHORITY ;
    static Uri CONTENT_URI;

    private static Class[] contracts;

    private static void initProvider(Context context) {
        // The authority is built from the host app's package name, e.g. package com.example.app
        // gives com.example.app.limeprovider, so two apps on one device get different authorities.
        AUTHORITY = context.getApplicationContext().getPackageName() + ".limeprovider";
        CONTENT_URI = Uri.parse("content://" + AUTHORITY);
        contracts = new Class[]{
            RegionContract.class,
            RuleContract.class,
                BeaconContract.class,
                AnalyticsContract.class
        };
    }


    // Provider's underlying database.
    private SQLiteOpenHelper mSQLiteOpenHelper;

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = openHelper(getContext()).getWritableDatabase();
        db.beginTransaction();
        try {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction in
            // the finally block rolls the whole batch back.
            ContentProviderResult[] result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean onCreate() {
        // Runs before super.onCreate so the static fields already hold values when the superclass
        // setup runs and when any contract class is first initialized.
        initProvider(getContext());
        Logger.i(TAG, "onCreate instance:"+this.toString()+"; Application instance:"+getContext().getApplicationContext().toString());
        return super.onCreate();
    }

    @Override
    public SQLiteOpenHelper openHelper(Context context) {
        // The context argument is not used; the provider's own context builds the helper, and
        // DB_VERSION is handed to ProviGenOpenHelper.
        if (mSQLiteOpenHelper == null) {
            mSQLiteOpenHelper = new ProviGenOpenHelper(getContext(),
                    DATABASE_NAME, null, DB_VERSION, contracts);
        }
        return mSQLiteOpenHelper;
    }

    @Override
    public Class[] contractClasses() {
        return contracts;
    }
}
