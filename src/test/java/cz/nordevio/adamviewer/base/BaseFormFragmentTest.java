/*
 * Tests BaseFormFragment's form building without a real screen. A minimal config with a color
 * schema is put in App, and a bare FragmentActivity hosts a subclass whose view is an empty
 * LinearLayout. Each form item is added into that layout. The tests then read fragment.result,
 * which gets one entry for each item that takes a value, to check the view types, the
 * required-item check with its alert, and clearing with remembered values kept for each form id.
 */
package cz.nordevio.adamviewer.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.model.Config;
import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.view.DropdownButton;
import cz.nordevio.adamviewer.view.EditText;
import cz.nordevio.adamviewer.view.Spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseFormFragmentTest {

    /**
     * The only view is an empty layout for addFormItem to fill.
     */
    public static class TestFormFragment extends BaseFormFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new LinearLayout(getActivity());
        }
    }

    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        MobileApps apps = new MobileApps();
        // org.json accepts the unquoted keys and single-quoted strings. The color schema is there
        // because the form's views read it from App.
        apps.setConfig(Config.parse(new JSONObject("{background:{show:0}, color_schema:{bg_primary:'#103050',"
                + "bg_secondary:'#ffffff', font_primary:'#ffffff', font_secondary:'#202020', font_navigation:'#103050',"
                + "bg_navigation:'#ffffff', bg_action:'#103050', font_action:'#ffffff'}}")));
        App.getInstance().setMobileApps(apps);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private TestFormFragment showForm(Form form, int formId) {
        TestFormFragment fragment = new TestFormFragment();
        // commitNow creates the fragment's view at once, so getView is not null when the items are
        // added.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Starts empty, so result holds only the items of this form.
        fragment.result = new ArrayList<>();
        // Set before the items are added, so remembered values are looked up under this id. The
        // test with id 8 relies on that.
        fragment.setFormId(formId);
        for (Form.Item item : form.getItemList()) {
            fragment.addFormItem(item, (LinearLayout) fragment.getView());
        }
        return fragment;
    }

    private static Form form(String items) throws Exception {
        // Puts the given items into a form with id 7 named Poll.
        return Form.parse(new JSONObject("{id:7, name:'Poll', item:[" + items + "]}"));
    }

    @Test
    public void buildsAViewForEachItemAskingForAValueAndRefusesAnEmptyRequiredItem() throws Exception {
        TestFormFragment fragment = showForm(form(
                "{id:1, label:'About', type:{name:'title'}},"
                        + "{id:2, label:'Name', required:1, type:{name:'text'}},"
                        + "{id:3, label:'Day', type:{name:'date'}},"
                        + "{id:4, label:'Size', type:{name:'select'}, selection:[{id:41,name:'S'},{id:42,name:'L'}]},"
                        + "{id:5, label:'Seat', required:1, type:{name:'radio'}, selection:[{id:51,name:'In'},{id:52,name:'Out'}]},"
                        + "{id:6, label:'Photo', type:{name:'photo'}}"), 7);

        // Six items give five results because the title takes no value. The results keep item
        // order: text, date, select, radio, photo.
        assertEquals(5, fragment.result.size());
        assertTrue(fragment.result.get(0).getObject() instanceof EditText);
        assertTrue(fragment.result.get(1).getObject() instanceof DropdownButton);
        assertTrue(fragment.result.get(2).getObject() instanceof Spinner);
        // The two selections, S and L, become the spinner's two entries.
        assertEquals(2, ((Spinner) fragment.result.get(2).getObject()).getAdapter().getCount());
        RadioGroup seats = (RadioGroup) fragment.result.get(3).getObject();
        assertEquals(2, seats.getChildCount());

        // Name and Seat are both empty. The alert's message is the vocabulary text followed by a
        // line with Name.
        assertFalse(fragment.checkRequiredItems());
        assertEquals(Vocabulary.getFromPreferences(activity).get("other_mandatory_fields") + "\nName",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) fragment.result.get(0).getObject()).setText("Jan");
        // Name is filled, but Seat is still unchecked, so the check still fails.
        assertFalse(fragment.checkRequiredItems());
        // Checking the second button, Out, satisfies the last required item.
        seats.check(seats.getChildAt(1).getId());
        assertTrue(fragment.checkRequiredItems());
    }

    @Test
    public void clearFormEmptiesTheItemsAndKeepsTheRememberedOnesForTheNextTime() throws Exception {
        // Only the e-mail item is remembered.
        Form form = form("{id:1, label:'E-mail', remember:1, type:{name:'email'}},"
                + "{id:2, label:'Note', type:{name:'textarea'}}");
        TestFormFragment fragment = showForm(form, 7);
        ((EditText) fragment.result.get(0).getObject()).setText("jan@example.com");
        ((EditText) fragment.result.get(1).getObject()).setText("hello");

        fragment.clearForm(7);
        // clearForm(7) empties the note.
        assertEquals("", ((EditText) fragment.result.get(1).getObject()).getText().toString());

        TestFormFragment again = showForm(form, 7);
        // A new fragment with the same form id is refilled with the remembered e-mail, while the
        // note stays empty.
        assertEquals("jan@example.com", ((EditText) again.result.get(0).getObject()).getText().toString());
        assertEquals("", ((EditText) again.result.get(1).getObject()).getText().toString());

        TestFormFragment other = showForm(form, 8);
        // Form id 8 has nothing remembered, so the e-mail starts empty.
        assertEquals("", ((EditText) other.result.get(0).getObject()).getText().toString());
    }
}
