/*
 * Runs the client account and loyalty program screens of MainActivity against an AdamBackend
 * started for each test: login, registration, password reset, logout, vouchers and the loyalty
 * card. Accounts are mostly created first by a registration sent straight through AdamClient, and
 * vouchers are added to the backend, so the UI starts from a known account state. The logged-in
 * user is read back from AppPreferences, screens through the fragment in the main container, and
 * dialogs and toasts through Robolectric shadows. Several tests hold the backend's monitor, pause
 * AsyncTask work, stop the backend or recreate the activity, so answers come late, fail or land on
 * a rebuilt screen.
 */
package cz.nordevio.adamviewer.job;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.activity.CardActivity;
import cz.nordevio.adamviewer.activity.MainActivity;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.fragment.ClientFragment;
import cz.nordevio.adamviewer.fragment.ClientFragmentPasswordReset;
import cz.nordevio.adamviewer.fragment.ClientRegistrationFragment;
import cz.nordevio.adamviewer.fragment.LoyaltyProgramFragment;
import cz.nordevio.adamviewer.fragment.NavigationGridMenuFragment;
import cz.nordevio.adamviewer.fragment.VoucherDetailFragment;
import cz.nordevio.adamviewer.fragment.VoucherListFragment;
import cz.nordevio.adamviewer.model.FormRequest;
import cz.nordevio.adamviewer.model.User;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.stub.AdamBackend;
import cz.nordevio.adamviewer.util.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The client account and the loyalty program, as a user runs them from the menu against the ADAM stand-in
 */
@RunWith(RobolectricTestRunner.class)
public class ClientAccountTest {

    private AdamBackend backend;
    /**
     * Reassigned by restart and by tests that start the app again, so helpers always use the
     * latest instance.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AdamBackend.start(18765);
        // Each test starts from the app's main menu.
        activity = TestStart.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void logInFromTheLoyaltyProgramTab() throws Exception {
        logInAsAnna();

        assertTrue(shown() instanceof NavigationGridMenuFragment);
        // Logged in, the grid offers the card and vouchers; items returns both texts, each
        // indented and ended by a line break.
        assertEquals("  Card\n  Vouchers\n", items((AdapterView<?>) shown().getView().findViewById(R.id.grid), null));
        assertTrue(EntrySteps.popup(activity, null).contains("Logout"));
        // A login kept on the device has no expiry.
        assertNull(user().getValidUntil());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back returns to the main grid with an empty back stack, where the loyalty program item
        // is offered again.
        waitForShown(NavigationGridMenuFragment.class);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(items((AdapterView<?>) shown().getView().findViewById(R.id.grid), null).contains("Loyalty program"));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndALoginNotKeptIsValidThreeMinutes() throws Exception {
        register("anna@example.com", "secret");
        // A wrong password keeps the login screen, shows the server's message and stores no user.
        logIn("anna@example.com", "wrong", false);
        assertEquals("Wrong e-mail or password", dialogMessage());
        assertTrue(shown() instanceof ClientFragment);
        assertNull(user());

        logIn("anna@example.com", "secret", false);
        // A login not kept expires 180 s after it was made; the lower bound allows 10 s for the
        // test's own run, so a left of 178500 ms passes.
        long left = user().getValidUntil().getTime() - System.currentTimeMillis();
        assertTrue(String.valueOf(left), left > 170000 && left <= 180000);
    }

    @Test
    public void registerThroughTheClientFormThenLoggedIn() throws Exception {
        fillRegistration("Anna", "anna@example.com", "secret");
        // Captured to notice when the stored apps object is replaced; identity, not equality, is
        // compared.
        final Object before = AppPreferences.getApps();
        TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppPreferences.getApps() != before && ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertEquals("Your account has been created", dialogMessage());
        // The neutral button closes the success dialog and leads to the menu grid.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitForShown(NavigationGridMenuFragment.class);

        // The name typed in the first form field is sent under i71, the same key the register
        // helper uses.
        Map<String, String> sent = backend.received("register").get(0);
        assertEquals("Anna", sent.get("i71"));
        assertEquals("anna@example.com", sent.get("email"));
        assertTrue(EntrySteps.popup(activity, null).contains("Logout"));
    }

    @Test
    public void registeringATakenEmailShowsTheServersError() throws Exception {
        register("anna@example.com", "secret");
        fillRegistration("Anna", "anna@example.com", "other");
        assertEquals("This e-mail is already registered", dialogMessage());
        assertTrue(shown() instanceof ClientRegistrationFragment);
        // The backend has recorded just one registration, the helper's.
        assertEquals(1, backend.received("register").size());
    }

    @Test
    public void resetPasswordOfAKnownAndAnUnknownEmail() throws Exception {
        register("anna@example.com", "secret");
        // Reset is reached from the login screen of the loyalty program.
        openLoyaltyProgram().getView().findViewById(R.id.passwordResetButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment reset = shown();
        assertTrue(reset instanceof ClientFragmentPasswordReset);

        assertEquals("A new password has been sent to anna@example.com", resetAnswer(reset, "anna@example.com"));
        assertEquals("No account with this e-mail", resetAnswer(reset, "bob@example.com"));
        // The backend has recorded one password request over both attempts.
        assertEquals(1, backend.received("password").size());
    }

    @Test
    public void logOutFromThePopup() throws Exception {
        logInAsAnna();
        TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.loading).getVisibility() == View.GONE;
            }
        });

        EntrySteps.popup(activity, "Logout");
        waitForShown(NavigationGridMenuFragment.class);
        // Logout clears the back stack and the stored user and takes Logout out of the popup, and
        // a toast confirms it.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Byl jste odhlášen", ShadowToast.getTextOfLatestToast());
        assertNull(user());
        assertFalse(EntrySteps.popup(activity, null).contains("Logout"));
    }

    @Test
    public void vouchersOfTheLoyaltyProgramOpenTheOneTapped() throws Exception {
        register("anna@example.com", "secret");
        backend.addVoucher("anna@example.com", voucher(1, "Free coffee"));
        backend.addVoucher("anna@example.com", voucher(2, "Cake -20 %"));
        logIn("anna@example.com", "secret", true);

        items((AdapterView<?>) shown().getView().findViewById(R.id.grid), "Vouchers");
        final LoyaltyProgramFragment vouchers = (LoyaltyProgramFragment) waitForShown(LoyaltyProgramFragment.class);
        final ListView list = (ListView) vouchers.getView().findViewById(R.id.list);
        TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        String rows = items(list, null);
        // The list starts with a rules row before the vouchers.
        assertTrue(rows, rows.startsWith("  Voucher main rules") && rows.contains("Cake -20 %"));

        // Position 0 is the rules row, so position 2 is the second voucher.
        list.performItemClick(null, 2, 0);
        assertTrue(TestStart.screen(waitForShown(VoucherDetailFragment.class).getView()).contains("Cake -20 %"));
    }

    @Test
    public void noVoucherShowsTheMessageAndOneOpensStraightToItsDetail() throws Exception {
        logInAsAnna();

        // With no vouchers the popup item shows a toast and opens no screen.
        EntrySteps.popup(activity, "Voucher");
        assertEquals("Voucher you dont have any vouchers", TestStart.waitFor(new Callable<CharSequence>() {
            public CharSequence call() {
                return ShadowToast.getTextOfLatestToast();
            }
        }));

        backend.addVoucher("anna@example.com", voucher(1, "Free coffee"));
        // With exactly one voucher the popup opens its detail directly, skipping the list.
        EntrySteps.popup(activity, "Voucher");
        assertTrue(TestStart.screen(waitForShown(VoucherDetailFragment.class).getView()).contains("Free coffee"));
    }

    @Test
    public void theVoucherListLogsOutWhenTheServerNoLongerKnowsTheLogin() throws Exception {
        openAVoucherThenLoseTheLogin();
        // Back from the detail reloads the list with the expired token, and the app ends on the
        // main grid with no user and an empty back stack.
        activity.onBackPressed();
        TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return user() == null && shown() instanceof NavigationGridMenuFragment && shown().getView() != null;
            }
        });
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(items((AdapterView<?>) shown().getView().findViewById(R.id.grid), null).contains("Loyalty program"));
    }

    @Test
    public void aVoucherListThatFailsAfterTheUserLeftItIsLetGo() throws Exception {
        openAVoucherThenLoseTheLogin();
        // Holding the backend makes the list's request answer only after the user has left both
        // screens; the request count from before the backs goes to EntrySteps.answered once the
        // hold ends.
        int sent = EntrySteps.requests();
        synchronized (backend) {
            ReadingMoves.back(activity);
            ReadingMoves.back(activity);
        }
        EntrySteps.answered(sent);
        // The late failure must not move the user off the main grid.
        assertTrue(shown() instanceof NavigationGridMenuFragment);
    }

    @Test
    public void theLoyaltyCardOfTheClientOpensFromThePopup() throws Exception {
        logInAsAnna();

        EntrySteps.popup(activity, "Loyalty card");
        // The popup starts CardActivity, which is then built from that same intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), started.getComponent().getClassName());
        CardActivity card = Robolectric.buildActivity(CardActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String screen = TestStart.screen(card.findViewById(R.id.container));
        // The card shows a number made of this prefix and the user's id, and the e-mail.
        assertTrue(screen, screen.contains("8590000" + user().getId()));
        assertTrue(screen, screen.contains("anna@example.com"));
    }

    @Test
    public void withoutTheServerLoginAndRegistrationSayThereIsNoInternet() throws Exception {
        openLoyaltyProgram();
        // Stopped after the login screen is open, so only the login request fails.
        backend.stop();
        logIn("anna@example.com", "secret", true);
        EntrySteps.idle();
        String fragments = activity.getSupportFragmentManager().getFragments().toString();
        // No loading dialog may be left behind after the failure.
        assertFalse(fragments, fragments.contains("LoadingDialog"));
        assertEquals("No internet connection", dialogMessage());

        // Reset so the next dialogMessage waits for a new dialog, not the login's.
        ShadowAlertDialog.reset();
        shown().getView().findViewById(R.id.registrationButton).performClick();
        View form = waitForShown(ClientRegistrationFragment.class).getView();
        ((EditText) form.findViewById(R.id.login_edit)).setText("anna@example.com");
        ((EditText) form.findViewById(R.id.login_password_edit)).setText("secret");
        form.findViewById(R.id.login_confirm).performClick();
        assertEquals("No internet connection", dialogMessage());
        // Started again so tearDown has a running backend to stop.
        backend = AdamBackend.start(18765);
    }

    @Test
    public void theLoginAndPasswordResetScreensComeBackWhenTheSystemStartsTheAppAgain() throws Exception {
        openLoyaltyProgram();
        // restart drops the app data held in memory and recreates, so the login screen must come
        // back from saved state.
        restart();
        final View reset = waitForShown(ClientFragment.class).getView().findViewById(R.id.passwordResetButton);
        // The reset button works only once its listener is set again.
        TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reset.hasOnClickListeners();
            }
        });
        reset.performClick();
        EntrySteps.idle();
        // A second restart, now on the reset screen, which must show its button text again.
        restart();
        final TextView button = (TextView) waitForShown(ClientFragmentPasswordReset.class).getView().findViewById(R.id.passwordResetButton);
        assertEquals("Password reset button", TestStart.waitFor(new Callable<String>() {
            public String call() {
                return button.hasOnClickListeners() ? button.getText().toString() : null;
            }
        }));
    }

    @Test
    public void vouchersAnsweredAfterTheUserLeftAreShownWhenTheyComeBack() throws Exception {
        register("anna@example.com", "secret");
        backend.addVoucher("anna@example.com", voucher(1, "Free coffee"));
        logIn("anna@example.com", "secret", true);
        // the stand-in answers one request at a time: while it is held, the vouchers wait for it
        synchronized (backend) {
            items((AdapterView<?>) shown().getView().findViewById(R.id.grid), "Vouchers");
            activity.onBackPressed();
        }
        // Once the hold ends, the answer arrives for a screen already left.
        EntrySteps.idle();
        // Opened again, the vouchers list still shows the voucher.
        items((AdapterView<?>) shown().getView().findViewById(R.id.grid), "Vouchers");
        final ListView list = (ListView) waitForShown(LoyaltyProgramFragment.class).getView().findViewById(R.id.list);
        TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertTrue(items(list, null).contains("Free coffee"));
    }

    @Test
    public void registrationAnsweredAfterTheUserLeftIsDropped() throws Exception {
        register("anna@example.com", "secret");
        PausedExecutorService tasks = new PausedExecutorService();
        // AsyncTasks now queue until runAll, so the registration answer comes after the back
        // press.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        fillRegistration("Anna", "anna@example.com", "other");
        activity.onBackPressed();
        tasks.runAll();
        EntrySteps.idle();
        // The late error for the taken e-mail shows no dialog and does not move the user off the
        // login screen.
        assertTrue(shown() instanceof ClientFragment);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theRegistrationSendsItsPhotoUnlessTheCameraSavedNone() throws Exception {
        JSONObject app = TestStart.sample();
        // A photo item is added to the sample's registration form, and the backend serves this app
        // before the app starts again.
        app.getJSONObject("client").getJSONObject("form").getJSONArray("item")
                .put(new JSONObject("{id: 73, label: Photo, type: {id: 10, name: photo}}"));
        backend.define("100", app);
        activity = TestStart.start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openLoyaltyProgram().getView().findViewById(R.id.registrationButton).performClick();
        View form = waitForShown(ClientRegistrationFragment.class).getView();
        // First the camera saves nothing, then it saves the sample image; the second photo is the
        // one sent.
        takePhoto(form, null);
        takePhoto(form, "stubs/cz/nordevio/adamviewer/stub/data/img/sample.png");
        ((EditText) ((ViewGroup) form.findViewById(R.id.content)).getFocusables(View.FOCUS_DOWN).get(0)).setText("Anna");
        ((EditText) form.findViewById(R.id.login_edit)).setText("anna@example.com");
        ((EditText) form.findViewById(R.id.login_password_edit)).setText("secret");
        // Reset so the dialog checked is the answer to this submit.
        ShadowAlertDialog.reset();
        form.findViewById(R.id.login_confirm).performClick();
        assertEquals("Your account has been created", dialogMessage());
        Map<String, String> sent = backend.received("register").get(0);
        // The photo field is sent under photo plus the item key, with a value that starts with
        // upload/.
        assertTrue(sent.toString(), String.valueOf(sent.get("photoi73")).startsWith("upload/"));
    }

    /**
     * Creates the account on the backend through AdamClient, without the UI, and fails unless the
     * answer's status is ok.
     */
    private void register(String email, String password) throws Exception {
        FormRequest request = new FormRequest();
        request.setId(7);
        request.setKey("client-key");
        HashMap<String, String> params = new HashMap<>();
        params.put("i71", "Anna");
        params.put("email", email);
        params.put("password", password);
        request.setParams(params);
        assertEquals("ok", new JSONObject(AdamClient.getInstance().sendRegistrationMultipartRequest(request)).getString("status"));
    }

    /** Logs in, opens a voucher from the list, then the server no longer knows the saved login */
    private void openAVoucherThenLoseTheLogin() throws Exception {
        register("anna@example.com", "secret");
        backend.addVoucher("anna@example.com", voucher(1, "Free coffee"));
        backend.addVoucher("anna@example.com", voucher(2, "Cake -20 %"));
        logIn("anna@example.com", "secret", true);
        EntrySteps.popup(activity, "Voucher");
        final ListView list = (ListView) waitForShown(VoucherListFragment.class).getView().findViewById(R.id.list);
        TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        list.performItemClick(null, 1, 0);
        waitForShown(VoucherDetailFragment.class);

        // The stored user gets a token the backend does not know and is saved back, so the next
        // request sent with it is turned down.
        User expired = user();
        expired.setAccessToken("expired");
        AppPreferences.setObjectBase64Preferences(activity, AppPreferences.Pref.USER_DATA, expired);
    }

    private void logInAsAnna() throws Exception {
        register("anna@example.com", "secret");
        logIn("anna@example.com", "secret", true);
    }

    private Fragment openLoyaltyProgram() throws Exception {
        // Taps the Loyalty program item of the main grid.
        items((AdapterView<?>) activity.findViewById(R.id.grid), "Loyalty program");
        return waitForShown(ClientFragment.class);
    }

    private void logIn(String email, String password, boolean stay) throws Exception {
        // Clears the last dialog so the wait below sees only one this login shows.
        ShadowAlertDialog.reset();
        // Reuses the login screen when it is shown, else opens it from the menu.
        final Fragment login = shown() instanceof ClientFragment ? shown() : openLoyaltyProgram();
        ((EditText) login.getView().findViewById(R.id.login_edit)).setText(email);
        ((EditText) login.getView().findViewById(R.id.login_password_edit)).setText(password);
        ((CheckBox) login.getView().findViewById(R.id.checkbox_autologin)).setChecked(stay);
        login.getView().findViewById(R.id.login_confirm).performClick();
        // Done once the screen changed or a dialog appeared, which covers both success and
        // failure.
        TestStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown() != login || ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
    }

    /** The system ends the app in the background, then starts its screen again from the state it saved */
    private void restart() {
        // Dropping the app data kept in memory makes the recreated activity rely on the state it
        // saved.
        App.getInstance().setMobileApps(null);
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        activity = (MainActivity) controller.recreate().get();
    }

    /** Takes a photo for the form's photo item: the camera app saves this image there, or nothing */
    private void takePhoto(View form, String image) throws Exception {
        // Taps every text view reading Photo, which opens the picker dialog; item 0 is the camera.
        for (TextView button : TestStart.find(form, TextView.class, new ArrayList<TextView>())) {
            if (button.getText().toString().equals("Photo")) {
                button.performClick();
            }
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (image != null) {
            // The file is named after the item key; without a replace option, a file already there
            // makes the copy throw.
            Files.copy(Paths.get(image), new File(Environment.getExternalStorageDirectory(), "photo_i73.jpg").toPath());
        }
        // RESULT_OK is delivered either way, so the null case is a camera that reports success
        // without a file.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        EntrySteps.idle();
    }

    private void fillRegistration(String name, String email, String password) throws Exception {
        openLoyaltyProgram().getView().findViewById(R.id.registrationButton).performClick();
        View form = waitForShown(ClientRegistrationFragment.class).getView();
        ((EditText) ((ViewGroup) form.findViewById(R.id.content)).getFocusables(View.FOCUS_DOWN).get(0)).setText(name);
        ((EditText) form.findViewById(R.id.login_edit)).setText(email);
        ((EditText) form.findViewById(R.id.login_password_edit)).setText(password);
        // The first focusable in the content group is the name field; the submit does not wait for
        // an answer.
        form.findViewById(R.id.login_confirm).performClick();
    }

    private String resetAnswer(Fragment reset, String email) throws Exception {
        // Cleared so dialogMessage returns the answer to this reset, not an earlier one.
        ShadowAlertDialog.reset();
        ((EditText) reset.getView().findViewById(R.id.login_edit)).setText(email);
        reset.getView().findViewById(R.id.passwordResetButton).performClick();
        return dialogMessage();
    }

    /** The texts of the menu's items; taps the item holding the text given (if any). */
    private static String items(AdapterView<?> menu, String tap) {
        // Each item's text is appended as TestStart.screen renders it; for the logged-in grid the
        // result is "  Card\n  Vouchers\n".
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            String item = TestStart.screen(menu.getAdapter().getView(i, null, menu));
            items.append(item);
            // Tapping stops the scan at the first item holding the text, and the returned texts
            // end with that item.
            if (tap != null && item.contains(tap)) {
                menu.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return items.toString();
            }
        }
        // Fails with the texts collected when a tap was asked for but no item held it; passes when
        // tap is null.
        assertNull(items.toString(), tap);
        return items.toString();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Fragment waitForShown(final Class<?> type) throws Exception {
        Fragment fragment = TestStart.waitFor(new Callable<Fragment>() {
            public Fragment call() {
                // Non-null only when the container holds this type and its view exists.
                return type.isInstance(shown()) && shown().getView() != null ? shown() : null;
            }
        });
        assertTrue(type.getSimpleName() + " not shown but " + shown(), fragment != null);
        return fragment;
    }

    /** The message of the alert dialog shown (waits for it). */
    private static String dialogMessage() throws Exception {
        AlertDialog dialog = TestStart.waitFor(new Callable<AlertDialog>() {
            public AlertDialog call() {
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        });
        return shadowOf(dialog).getMessage().toString();
    }

    private static User user() {
        // Null when no user is stored, as after logout or a failed login.
        return (User) AppPreferences.getObjectBase64Preferences(App.getInstance(), AppPreferences.Pref.USER_DATA, User.class);
    }

    /**
     * A voucher in the JSON form the backend serves; only id and name vary between calls.
     */
    private static JSONObject voucher(int id, String name) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("repeat", 0).put("subtitle", "For loyal clients")
                .put("expiration_to", "2030-6-1 18:0:0").put("html", "<p>Show at the counter</p>");
    }
}
