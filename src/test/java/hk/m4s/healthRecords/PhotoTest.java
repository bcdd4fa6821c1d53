/*
 * Takes a photo by tapping a form's add button, choosing the dialog's second item, and answering
 * the camera intent the app sent out with a bitmap, as a camera app returns a thumbnail. It then
 * works the crop screen (turn, zoom, use) and checks the bitmap attached to the form. Other tests
 * check that a crop left with back does not carry its bitmap into the next form's crop, and that a
 * full-screen photo loads from its URL and closes on a tap.
 */
package hk.m4s.healthRecords;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import com.view.util.PhotoPickActivity;
import com.view.util.PhotoPickView;
import com.view.util.PhotoShowActivity;
import hk.m4s.healthRecords.channel.repair.RepairAddActivity;
import hk.m4s.healthRecords.main.MainActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The photo crop screen (PhotoPickActivity) from the rescue tab and the repair form, and the full-screen photo. */
public class PhotoTest extends AppRun {

    @Test
    public void aPhotoFromTheRescueTabIsTurnedZoomedAndAttached() throws Exception {
        bindThroughTheApp("13800138021");
        tab("M4S_RescueView");
        // A 60 by 40 landscape bitmap, so a quarter turn shows up as a swap of width and height.
        takePhoto("sos_add", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        assertTrue(app.top() instanceof PhotoPickActivity);
        app.click("photoclip_turnright");
        app.click("photoclip_zoomin");
        app.click("photoclip_use");
        assertTrue(app.top() instanceof MainActivity);
        ImageView slot = (ImageView) app.view("sos_img1");
        // The image slot's parent becomes visible once a photo is attached.
        assertEquals(View.VISIBLE, ((View) slot.getParent()).getVisibility());
        Bitmap attached = ((BitmapDrawable) slot.getDrawable()).getBitmap();
        assertEquals(40, attached.getWidth()); // turned a quarter to the right
        assertEquals(60, attached.getHeight());
    }

    @Test
    public void aCropLeftUnusedDoesNotShowUpInTheNextForm() throws Exception {
        bindThroughTheApp("13800138022");
        tab("M4S_RescueView");
        takePhoto("sos_add", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        app.back(); // the crop screen is left without using the photo
        assertTrue(app.top() instanceof MainActivity);
        app.launch(new Intent(RuntimeEnvironment.getApplication(), RepairAddActivity.class).putExtra("id", "1"));
        takePhoto("repair_add_add", Bitmap.createBitmap(20, 50, Bitmap.Config.ARGB_8888));
        // The crop view holds the new 20 by 50 bitmap, not the 60 by 40 one that was left unused.
        Bitmap shown = ((PhotoPickView) app.view("photoclip_photo")).bmpPhoto;
        assertEquals(20, shown.getWidth());
        assertEquals(50, shown.getHeight());
        app.click("photoclip_use");
        Bitmap attached = ((BitmapDrawable) ((ImageView) app.view("repair_add_img1")).getDrawable()).getBitmap();
        assertEquals(20, attached.getWidth());
    }

    @Test
    public void aRepairPhotoOpensFullScreenAndClosesOnATap() throws Exception {
        bindThroughTheApp("13800138023");
        app.launch(new Intent(RuntimeEnvironment.getApplication(), PhotoShowActivity.class)
                .putExtra("url", "http://img.example/upload/files/repair1.png"));
        app.settle(1000, 10000);
        ImageView photo = (ImageView) app.view("photoshow_photo");
        assertNotNull(photo.getDrawable());
        app.click("photoshow_photo");
        assertFalse(app.top() instanceof PhotoShowActivity);
    }

    // ---- helpers ----

    private void tab(String plugin) throws Exception {
        // The pager's pages follow the stored channel order, so the plugin's index in that list is
        // its page.
        int i = Arrays.asList(sp().getString("channel_names", "").split("-")).indexOf(plugin);
        ((ViewPager) app.view("pager")).setCurrentItem(i);
        app.settle();
    }

    /** The add button, "拍照", and the camera app answering with its thumbnail. */
    private void takePhoto(String addButton, Bitmap photo) throws Exception {
        app.click(addButton);
        // Item 1 of the dialog is the take-photo choice.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        app.settle();
        // The last intent sent out of the app must be the image-capture request.
        Intent camera = app.outside.get(app.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Activity asking = app.top();
        // The result goes to the activity that asked, with the bitmap under "data".
        shadowOf(asking).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        app.settle();
    }
}
