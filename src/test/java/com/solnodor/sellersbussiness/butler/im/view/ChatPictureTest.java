/*
 * Tests sending a picture in the chat, from the gallery and from the camera. Both paths go through
 * the crop screen, which hands the cropped picture back to the chat. `photo` writes a real PNG
 * into the app cache. `cropAndSave` drives the crop screen and feeds its result back to the chat.
 * `picture` and `sentPicture` find the result on the server side and in the visible rows. The
 * gallery test checks the uploaded message fields and the full-screen viewer's picture count. The
 * camera test uses a stale ticket and expects a failure marker in the list and no picture message
 * on the server.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.im.ChatTestBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Sending a picture from the gallery or the camera, and viewing it full screen. */
public class ChatPictureTest extends ChatTestBase {

    /** A photo on the phone. */
    static File photo() throws Exception {
        // The same cache file is used on every call, so each call overwrites the previous photo.
        File f = new File(MyApplication.getInstance().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 300x200 bitmap is compressed to PNG so the file has real bytes; the fileSize
            // > 0 check later depends on this.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The crop screen the chat opens for a picked photo; "save" hands the cropped picture back. */
    static void cropAndSave(ChatActivity chat) {
        // Consumes the next started-for-result intent from the chat's shadow, so it must run right
        // after the chat received the gallery or camera result; otherwise a different intent is
        // taken.
        ShadowActivity.IntentForResult toCrop = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        // setup() runs the crop screen through create, start and resume so its views exist before
        // the save button is clicked.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();
        crop.findViewById(R.id.gl_modify_avatar_save).performClick();
        assertTrue(crop.isFinishing());
        // The original crop intent is passed back so the chat can match the result to its own
        // request; the result code and data come from what the crop screen set before finishing.
        shadowOf(chat).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    static JSONObject picture() {
        // Returns the first message whose fileType is 1, or null when there is none; the camera
        // test relies on that null.
        for (Object o : serverData().getJSONArray("chatMessages")) {
            if (((JSONObject) o).getIntValue("fileType") == 1) return (JSONObject) o;
        }
        return null;
    }

    /** The sent picture's view in the message list, once shown. */
    static View sentPicture(ChatActivity chat) {
        ListView list = ChatActivityTest.messages(chat);
        // Only the currently attached child views are scanned, not every adapter row; the
        // visibility check skips rows whose picture view is hidden.
        for (int i = 0; i < list.getChildCount(); i++) {
            View p = list.getChildAt(i).findViewById(R.id.tochat_photo);
            if (p != null && p.getVisibility() == View.VISIBLE) return p;
        }
        return null;
    }

    @Test
    public void sendsAPictureFromTheGalleryInAChatWithHistoryAndShowsItFullScreen() throws Exception {
        chatSignIn();
        ActivityController<ChatActivity> controller = ChatActivityTest.open("30001", "buyer_lily");
        ChatActivity chat = controller.get();
        CsrListActivityTest.plusItem(chat, 3);
        // Item 3 of the "+" panel is the gallery; the started intent is consumed here so
        // cropAndSave later finds the crop intent next.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Pausing before delivering the result mirrors the chat leaving the foreground for the
        // gallery; the resume below triggers the history reload.
        controller.pause();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        cropAndSave(chat);
        // the list draws the new row, which starts the upload; the chat reloads (as its history
        // sync on coming back does) before the upload's answer
        ListView list = ChatActivityTest.messages(chat);
        // The list is wrapped in a header adapter, so the inner adapter is used to index the
        // newest message row directly.
        Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        rows.getView(rows.getCount() - 1, null, list);
        chat.refreshDate();

        // The upload runs asynchronously, so the test polls the server data rather than asserting
        // right away.
        waitShown(() -> picture() != null);
        JSONObject m = picture();
        assertEquals("5001", m.getString("sessionId"));
        assertEquals("30001", m.getString("customerId"));
        assertEquals(2, m.getIntValue("sendType"));
        assertTrue(m.getIntValue("fileSize") > 0);

        // back in front, the history brings the picture back as a picture
        controller.resume();
        waitShown(() -> sentPicture(chat) != null);
        // Clicking the sent picture starts the full-screen viewer, whose intent is then picked up
        // and set up by hand.
        sentPicture(chat).performClick();
        Intent show = CsrListActivityTest.started(ShowImageActivity.class);
        Activity full = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
        // the buyer's pictures: the one cropped here and the one fetched back from the history
        assertEquals("2", ((TextView) full.findViewById(R.id.totaltnum)).getText().toString());
    }

    @Test
    public void cameraPhotoGoesThroughTheCropScreenAndAFailedUploadIsShown() throws Exception {
        chatSignIn();
        ChatActivity chat = ChatActivityTest.open("30001", "buyer_lily").get();
        // Item 4 of the "+" panel is the camera.
        CsrListActivityTest.plusItem(chat, 4);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its photo where the chat asked
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The chat directs the camera's output into a folder under the buyer's id followed by
        // "big".
        assertTrue(shot.getParent().endsWith("30001/big"));
        // Moves the generated PNG to where the camera was told to write; the rename result is not
        // checked.
        photo().renameTo(shot);
        // The ticket is made stale after the camera intent but before the result, so the crop and
        // the upload that follow use it and the upload fails.
        userinfo().setTicket("stale");
        // A camera result carries no data intent; the chat reads the photo from the EXTRA_OUTPUT
        // file instead.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        cropAndSave(chat);

        waitShown(() -> {
            ListView list = ChatActivityTest.messages(chat);
            for (int i = 0; i < list.getChildCount(); i++) {
                View fail = list.getChildAt(i).findViewById(R.id.send_fail_img);
                if (fail != null && fail.getVisibility() == View.VISIBLE) return true;
            }
            return false;
        });
        // After the failed upload, no picture message has reached the server data.
        assertEquals(null, picture());
    }
}
