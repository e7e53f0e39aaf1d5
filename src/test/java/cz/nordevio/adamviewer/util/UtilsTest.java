/*
 * Covers helpers in the util package. Utils.getImageUrl picks an image URL from a Page and falls
 * back to img_url. AppPreferences stores a list and reads it back. Helper builds a pressed/normal
 * button selector and fades text. The page builder fills only the parts each case needs, so every
 * fallback step of getImageUrl is reached.
 */
package cz.nordevio.adamviewer.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.model.Image;
import cz.nordevio.adamviewer.model.Page;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * With smallUrl null no Image is attached, so only img_url remains. Otherwise the medium URL
     * is left blank so that a medium request exercises the fallback.
     */
    private static Page page(String smallUrl, String fullUrl, String imgUrl) {
        Page page = new Page();
        if (smallUrl != null) {
            Image image = new Image();
            Image.Small small = new Image.Small();
            small.setUrl(smallUrl);
            Image.Medium medium = new Image.Medium();
            medium.setUrl("");
            Image.Full full = new Image.Full();
            full.setUrl(fullUrl);
            image.setSmall(small);
            image.setMedium(medium);
            image.setFull(full);
            page.setImage(image);
        }
        page.setImg_url(imgUrl);
        return page;
    }

    @Test
    public void imageUrlTakesTheSizeAskedThenTheImgUrlElseNone() {
        Page page = page(" http://img.example/s.jpg ", "http://img.example/f.jpg", "http://img.example/other.jpg");
        // Spaces around the stored URL are trimmed.
        assertEquals("http://img.example/s.jpg", Utils.getImageUrl(page, Utils.ImageSize.small));
        assertEquals("http://img.example/f.jpg", Utils.getImageUrl(page, Utils.ImageSize.full));
        // A blank medium URL falls back to img_url rather than to another size.
        assertEquals("http://img.example/other.jpg", Utils.getImageUrl(page, Utils.ImageSize.medium));

        // With no Image at all, img_url is used for any size.
        assertEquals("http://img.example/other.jpg", Utils.getImageUrl(page(null, null, "http://img.example/other.jpg"), Utils.ImageSize.small));
        // When img_url is blank too, the result is null.
        assertNull(Utils.getImageUrl(page(null, null, ""), Utils.ImageSize.full));
    }

    @Test
    public void aSavedListIsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // The list is written under LANGUAGES and read back in the same order.
        AppPreferences.setPreferences(context, AppPreferences.Pref.LANGUAGES, new ArrayList<>(Arrays.asList("cs", "en")));
        assertEquals(Arrays.asList("cs", "en"), AppPreferences.getArrayPreferences(context, AppPreferences.Pref.LANGUAGES));
    }

    @Test
    public void aButtonIsDarkerWhenPressedAndLeavesTheSharedDrawableAlone() {
        Context context = RuntimeEnvironment.getApplication();
        // A selector built from the base colour rgb(200, 100, 50).
        StateListDrawable button = Helper.createButtonSelector(context, Color.rgb(200, 100, 50));
        button.setState(new int[]{android.R.attr.state_pressed});
        // The pressed state shows the colour Helper.darkerColor derives from the base.
        assertEquals(Helper.darkerColor(Color.rgb(200, 100, 50)), ((GradientDrawable) button.getCurrent()).getColor().getDefaultColor());
        // With no state set, the plain base colour is shown.
        button.setState(new int[]{});
        assertEquals(Color.rgb(200, 100, 50), ((GradientDrawable) button.getCurrent()).getColor().getDefaultColor());
        // The adam_button resource, loaded afresh, still has its grey 0xFF757575, so building the
        // selector did not recolour the drawable the resources hand out.
        GradientDrawable plain = (GradientDrawable) context.getResources().getDrawable(R.drawable.adam_button);
        assertEquals(0xFF757575, plain.getColor().getDefaultColor());
    }

    @Test
    public void almostTransparentTextKeepsItsColourWhenFaded() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // Alpha 0x0A is nearly transparent; the colour part is 0x336699.
        text.setTextColor(0x0A336699);
        Helper.setTransparent(text, 100);
        // Only the RGB part is compared: fading to 100 must keep 0x336699 whatever alpha it sets.
        assertEquals(0x336699, text.getCurrentTextColor() & 0xFFFFFF);
    }
}
