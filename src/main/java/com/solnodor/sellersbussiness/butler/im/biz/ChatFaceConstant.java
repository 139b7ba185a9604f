/*
 * Holds two static lookup tables keyed by face numbers 1 to 32, both filled once by static
 * initializers when the class is first loaded. One table maps each number to a slash-prefixed text
 * shortcut. The other maps each number to an HTML img tag that buildImgTag assembles. Both tables
 * use the same keys, so one number links a shortcut to its image markup. Callers read the public
 * SparseArray fields directly, so any later put on them changes the table for every reader.
 */
package com.solnodor.sellersbussiness.butler.im.biz;

import android.util.SparseArray;

public class ChatFaceConstant {

    /**
     * Maps a face number to its img markup. SparseArray.get returns null for any number outside 1
     * to 32.
     */
    public static SparseArray<String> facesArray = new SparseArray<String>();

    /**
     * Maps a face number to its text shortcut, which is a slash followed by the face title.
     */
    public static SparseArray<String> facesTextArray = new SparseArray<String>();

    static {
        // Keys run from 1 to 32 with no gaps. SparseArray keeps keys sorted, so keyAt order
        // matches face number order.
        facesTextArray.put(1, "/ok");
        facesTextArray.put(2, "/爱心");
        facesTextArray.put(3, "/鄙视");
        facesTextArray.put(4, "/便便");
        facesTextArray.put(5, "/大哭");
        facesTextArray.put(6, "/得意");
        facesTextArray.put(7, "/感谢");
        facesTextArray.put(8, "/多谢");
        facesTextArray.put(9, "/发怒");
        facesTextArray.put(10, "/尴尬");
        facesTextArray.put(11, "/惊喜");
        facesTextArray.put(12, "/惊讶");
        facesTextArray.put(13, "/开心");
        facesTextArray.put(14, "/困");
        facesTextArray.put(15, "/流汗");
        facesTextArray.put(16, "/流泪");
        facesTextArray.put(17, "/难过");
        facesTextArray.put(18, "/亲亲");
        facesTextArray.put(19, "/色");
        facesTextArray.put(20, "/生病");
        facesTextArray.put(21, "/胜利");
        facesTextArray.put(22, "/衰");
        facesTextArray.put(23, "/偷笑");
        facesTextArray.put(24, "/吐");
        facesTextArray.put(25, "/微笑");
        facesTextArray.put(26, "/扭捏");
        facesTextArray.put(27, "/无语");
        facesTextArray.put(28, "/小花");
        facesTextArray.put(29, "/心碎");
        facesTextArray.put(30, "/疑问");
        facesTextArray.put(31, "/晕");
        facesTextArray.put(32, "/再见");
    }

    static {
        // The first argument is the key padded to two digits, so key 5 passes "05" and names the
        // file 05.gif. Keys from 10 up pass their digits unchanged.
        facesArray.put(1, buildImgTag("01", "ok"));
        facesArray.put(2, buildImgTag("02", "爱心"));
        facesArray.put(3, buildImgTag("03", "鄙视"));
        facesArray.put(4, buildImgTag("04", "便便"));
        facesArray.put(5, buildImgTag("05", "大哭"));
        facesArray.put(6, buildImgTag("06", "得意"));
        facesArray.put(7, buildImgTag("07", "感谢"));
        facesArray.put(8, buildImgTag("08", "多谢"));
        facesArray.put(9, buildImgTag("09", "发怒"));
        facesArray.put(10, buildImgTag("10", "尴尬"));
        facesArray.put(11, buildImgTag("11", "惊喜"));
        facesArray.put(12, buildImgTag("12", "惊讶"));
        facesArray.put(13, buildImgTag("13", "开心"));
        facesArray.put(14, buildImgTag("14", "困"));
        facesArray.put(15, buildImgTag("15", "流汗"));
        facesArray.put(16, buildImgTag("16", "流泪"));
        facesArray.put(17, buildImgTag("17", "难过"));
        facesArray.put(18, buildImgTag("18", "亲亲"));
        facesArray.put(19, buildImgTag("19", "色"));
        facesArray.put(20, buildImgTag("20", "生病"));
        facesArray.put(21, buildImgTag("21", "胜利"));
        facesArray.put(22, buildImgTag("22", "衰"));
        facesArray.put(23, buildImgTag("23", "偷笑"));
        facesArray.put(24, buildImgTag("24", "吐"));
        facesArray.put(25, buildImgTag("25", "微笑"));
        facesArray.put(26, buildImgTag("26", "委屈"));
        facesArray.put(27, buildImgTag("27", "无语"));
        facesArray.put(28, buildImgTag("28", "小花"));
        facesArray.put(29, buildImgTag("29", "心碎"));
        facesArray.put(30, buildImgTag("30", "疑问"));
        facesArray.put(31, buildImgTag("31", "晕"));
        facesArray.put(32, buildImgTag("32", "再见"));
    }

    /**
     * Puts seq into the GIF file name and title into both a bracketed data-code attribute and the
     * title attribute. For example, seq "01" with title "ok" yields data-code="[ok]" title="ok".
     * The title is concatenated as given, so it must not contain a double quote.
     */
    private static String buildImgTag(String seq, String title) {
        return "<img src=\"http://image.shop-cdn.example/im/face/gif/" + seq
                + ".gif\" data-code=\"[" + title + "]\" title=\"" + title
                + "\">";
    }
}
