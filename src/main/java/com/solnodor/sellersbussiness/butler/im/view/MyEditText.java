/*
 * EditText that builds its own context menu with paste, cut, copy and select all, and sends each
 * choice through onTextContextMenuItem so the built-in action runs first. Before that action,
 * onTextContextMenuItem saves the current text in orginMessage. onTextPaste then rebuilds the text
 * from that saved text and the clipboard, and runs it through handler, which turns face tags into
 * animated GIF spans loaded from assets. onTextCut and onTextCopy do nothing and are there for
 * subclasses.
 */
package com.solnodor.sellersbussiness.butler.im.view;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.EditText;

import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.platform.gif.AnimatedGifDrawable;
import com.solnodor.sellersbussiness.platform.gif.AnimatedImageSpan;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义editText，用于重写和屏蔽原生EditText默认上下文菜单
 */
@SuppressLint("NewApi")
public class MyEditText extends EditText implements MenuItem.OnMenuItemClickListener {

    /**
     * Kept so handler can open GIF files from the app assets.
     */
    private final Context mContext;

    /**
     * The menu ids reuse the platform's ids, so super.onTextContextMenuItem still carries out the
     * built-in action for each one.
     */
    private static final int ID_COPY = android.R.id.copy;

    private static final int ID_PASTE = android.R.id.paste;

    private static final int ID_SELECT_ALL = android.R.id.selectAll;

    private static final int ID_SELECTION_MODE = android.R.id.selectTextMode;

    private static final int ID_CUT = android.R.id.cut;

    /**
     * Text as it was just before the latest menu action; set on every call to
     * onTextContextMenuItem.
     */
    private String orginMessage;

    public MyEditText(Context context) {
        super(context);
        mContext = context;
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        // The cursor end is saved before the view is reconfigured and put back after the menu is
        // built.
        int iCursorEnd = getSelectionEnd();
        // Each time the menu opens, the field becomes multi-line and top-aligned with no
        // horizontal scrolling, and setMaxLines then caps it at 4 lines.
        setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setGravity(android.view.Gravity.TOP);
        setSingleLine(false);
        setHorizontallyScrolling(false);
        menu.add(0, ID_PASTE, 0, "粘贴").setOnMenuItemClickListener(this);
        menu.add(0, ID_CUT, 1, "剪切").setOnMenuItemClickListener(this);
        menu.add(0, ID_COPY, 1, "复制").setOnMenuItemClickListener(this);
        menu.add(0, ID_SELECT_ALL, 1, "全选").setOnMenuItemClickListener(this);
        super.onCreateContextMenu(menu);
        setSelection(iCursorEnd);
        setMaxLines(4);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Menu taps and system text actions share one path through onTextContextMenuItem.
        return onTextContextMenuItem(item.getItemId());
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The snapshot is taken before super changes the text, so onTextPaste can rebuild from the
        // text as it was before the paste.
        orginMessage = getText().toString();
        // The hooks run after the default action, so onTextPaste sees the text with the paste
        // already applied. Select all calls no hook.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case ID_CUT:
                onTextCut();
                break;
            case ID_COPY:
                onTextCopy();
                break;
            case ID_PASTE:
                onTextPaste();
                break;
            default:
                break;
        }
        return consumed;
    }

    /**
     * 剪切
     */
    public void onTextCut() {
    }

    /**
     * 复制
     */
    public void onTextCopy() {
    }

    /**
     * 粘贴
     */
    public void onTextPaste() {
        //得到剪贴板管理器
        ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            // With an empty clipboard, the text stays as the built-in paste left it.
            if (clip.getText() == null || StringUtils.isEmpty(clip.getText().toString())) {
                return;
            }
            String orgin = getText().toString();
            orgin.indexOf(clip.getText().toString());
            // Example: orginMessage "ab" with clipboard "xy" becomes "xyab" when the selection
            // start is 0, or "abxy" when it is 3 (2 + 1). At any other position the current text
            // is re-rendered as it is.
            if (getSelectionStart() == 0) {
                String newMessage = clip.getText().toString() + orginMessage;
                SpannableStringBuilder sb = handler(newMessage);
                // setText replaces the whole content with the rebuilt text and its spans.
                setText(sb);
            } else if (getSelectionStart() == orginMessage.length() + 1) {
                String newMessage = orginMessage + clip.getText().toString();
                SpannableStringBuilder sb = handler(newMessage);
                setText(sb);
            } else {
                String text = getText().toString();
                SpannableStringBuilder sb = handler(text);
                setText(sb);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    public SpannableStringBuilder handler(String content) {
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        // Matches "#[" + FACE_PATH, then one or two digits, then any single character followed by
        // "gif]#".
        final String regex = "(\\#\\[" + Constants.FACE_PATH + ")\\d{1,2}(.gif\\]\\#)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        while (m.find()) {
            String tempText = m.group();
            InputStream is = null;
            try {
                String start = "#[" + Constants.FACE_PATH;
                // Removes the "#[" + FACE_PATH prefix and the 6-character ".gif]#" suffix, so the
                // tag "#[" + FACE_PATH + "12.gif]#" loads the asset FACE_PATH + "12.gif".
                String num = tempText.substring(start.length(), tempText.length() - ".gif]#".length());
                String gif = Constants.FACE_PATH + num + ".gif";
                is = mContext.getAssets().open(gif);
                // The span covers the whole tag, so it is drawn as a single image. The update
                // listener does nothing.
                sb.setSpan(new AnimatedImageSpan(new AnimatedGifDrawable(is, new AnimatedGifDrawable.UpdateListener() {
                    @Override
                    public void update() {}
                })), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                is.close();
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        // Returns the same characters with image spans attached.
        return sb;
    }
}
