/*
 * Tests managing contact groups from the chat tab's settings icon: adding, renaming and deleting
 * groups, and refusing an empty name. `openFromSettings` builds the screen with the extras the
 * settings icon uses. `typeAndConfirm` fills in and confirms the latest dialog. Results are
 * checked in both the visible list and the server's group and contact arrays, read through `group`
 * and `serverData`.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.im.ChatTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Managing the contact groups, from the settings icon of the chat tab. */
public class GroupManagerActivityTest extends ChatTestBase {

    /** GroupManagerActivity as ChatFragment's settings icon opens it. */
    static GroupManagerActivity openFromSettings() {
        // The flag sits in a Bundle nested under the "settingIcon" extra, matching how the
        // settings icon starts the screen.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSettingIcon", true);
        Intent intent = new Intent(MyApplication.getInstance(), GroupManagerActivity.class).putExtra("settingIcon", bundle);
        return Robolectric.buildActivity(GroupManagerActivity.class, intent).setup().get();
    }

    static String rowText(ListView list, int i) {
        // Reads the name from row i of the list's current child views.
        return ((TextView) list.getChildAt(i).findViewById(R.id.group_name)).getText().toString();
    }

    static JSONObject group(String name) {
        // Returns the first group with this exact name, or null.
        for (Object o : serverData().getJSONArray("chatContactGroups")) {
            if (name.equals(((JSONObject) o).getString("groupName"))) return (JSONObject) o;
        }
        return null;
    }

    static void typeAndConfirm(int edit, String text, int positive) {
        // Acts on the most recent dialog, so it must be called right after the dialog is opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(edit)).setText(text);
        d.findViewById(positive).performClick();
    }

    @Test
    public void addsRenamesAndDeletesGroups() {
        chatSignIn();
        GroupManagerActivity a = openFromSettings();
        ListView list = (ListView) a.findViewById(R.id.group_list);
        // Only one group row is listed at first.
        waitShown(() -> list.getChildCount() == 1);
        assertEquals("老顾客", rowText(list, 0));

        a.findViewById(R.id.add_group).performClick();
        typeAndConfirm(R.id.add_group_edittext, "VIP顾客", R.id.add_group_positive);
        waitShown(() -> group("VIP顾客") != null && list.getChildCount() == 2);
        // A group added here is stored on the server with groupType 1.
        assertEquals(1, group("VIP顾客").getIntValue("groupType"));

        // Tapping a row opens the edit dialog prefilled with the group's current name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("老顾客", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_group_edittext)).getText().toString());
        typeAndConfirm(R.id.edit_group_edittext, "常客", R.id.edit_group_positive);
        waitShown(() -> group("常客") != null && "常客".equals(rowText(list, 0)));

        // swipe menu "删除" of the first row, then confirm
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitShown(() -> group("常客") == null && list.getChildCount() == 1);
        assertEquals("VIP顾客", rowText(list, 0));
        // its buyers went to the default group
        for (Object o : serverData().getJSONArray("chatContacts")) {
            assertEquals(1, ((JSONObject) o).getIntValue("groupId"));
        }
    }

    @Test
    public void groupNameIsRequired() {
        chatSignIn();
        GroupManagerActivity a = openFromSettings();
        // The group count is taken before the attempt so the test can check that nothing was
        // added.
        int groups = serverData().getJSONArray("chatContactGroups").size();
        a.findViewById(R.id.add_group).performClick();
        typeAndConfirm(R.id.add_group_edittext, "", R.id.add_group_positive);
        // An empty name is refused with a toast before any request is sent.
        assertEquals("请输入组名！", ShadowToast.getTextOfLatestToast());
        assertNull(group(""));
        assertEquals(groups, serverData().getJSONArray("chatContactGroups").size());
    }
}
