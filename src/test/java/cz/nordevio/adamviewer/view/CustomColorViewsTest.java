/*
 * Checks the app's custom-colour views. They must build and lay out even while App holds no
 * configuration. Once the sample is parsed into App they take the background colour of its colour
 * schema. A FixedScaleRelativeLayout measures its children from the screen size. Each test gets a
 * fresh set-up activity as the views' context.
 */
package cz.nordevio.adamviewer.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.nordevio.adamviewer.TestStart;
import cz.nordevio.adamviewer.application.App;
import cz.nordevio.adamviewer.parser.JsonParser;
import cz.nordevio.adamviewer.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CustomColorViewsTest {

    /**
     * JUnit makes a new test instance per test, so each test has its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void loadConfig() throws Exception {
        // The sample definition is parsed and installed in the App singleton, where the custom
        // views read their colours.
        App.getInstance().setMobileApps(JsonParser.getInstance().parse(TestStart.sample()));
    }

    @Test
    public void viewsShownWhileTheConfigurationIsStillLoading() {
        // With no configuration, the views must still build, be added and lay out without
        // throwing.
        App.getInstance().setMobileApps(null);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(new ProgressBar(activity));
        layout.addView(new TextViewCustomColor(activity));
        SquareImageViewCustomColor image = new SquareImageViewCustomColor(activity);
        layout.addView(image);
        activity.setContentView(layout);
        // The layout pass is what is exercised here; the child count only confirms that all three
        // views were added.
        image.layout(0, 0, 100, 100);
        assertEquals(3, layout.getChildCount());
    }

    @Test
    public void squareImageWithoutADrawableIsLaidOut() throws Exception {
        loadConfig();
        SquareImageViewCustomColor image = new SquareImageViewCustomColor(activity);
        image.layout(0, 0, 100, 100);
        // Laying out with no drawable set must not throw; the drawable stays null.
        assertNull(image.getDrawable());
    }

    @Test
    public void layoutTakesTheBackgroundColourOfTheConfiguration() throws Exception {
        loadConfig();
        LinearLayoutCustomColor layout = new LinearLayoutCustomColor(activity);
        layout.layout(0, 0, 100, 100);
        // The background is a plain ColorDrawable holding the schema's secondary background
        // colour.
        assertEquals(App.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondaryInt(),
                ((ColorDrawable) layout.getBackground()).getColor());
    }

    @Test
    public void fixedScaleLayoutMeasuresItsChildrenToItsSize() {
        FixedScaleRelativeLayout layout = new FixedScaleRelativeLayout(activity);
        View child = new View(activity);
        layout.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Measured with zero specs, the child is still sized from the screen: with a 800 px screen
        // height it would be 700 by 700.
        layout.measure(0, 0);
        int size = Utils.getScreenDimensions().y - 100;
        assertEquals(size, child.getMeasuredWidth());
        assertEquals(size, child.getMeasuredHeight());
    }
}
