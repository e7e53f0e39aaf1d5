package cz.nordevio.adamviewer.util;

import org.junit.Test;

import cz.nordevio.adamviewer.model.Image;
import cz.nordevio.adamviewer.model.Page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UtilsTest {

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
        assertEquals("http://img.example/s.jpg", Utils.getImageUrl(page, Utils.ImageSize.small));
        assertEquals("http://img.example/f.jpg", Utils.getImageUrl(page, Utils.ImageSize.full));
        assertEquals("http://img.example/other.jpg", Utils.getImageUrl(page, Utils.ImageSize.medium));

        assertEquals("http://img.example/other.jpg", Utils.getImageUrl(page(null, null, "http://img.example/other.jpg"), Utils.ImageSize.small));
        assertNull(Utils.getImageUrl(page(null, null, ""), Utils.ImageSize.full));
    }
}
