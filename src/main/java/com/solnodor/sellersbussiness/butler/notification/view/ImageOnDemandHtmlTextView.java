/*
 * Renders HTML in a TextView with images deferred: in ONCLICK mode image placeholders become
 * clickable text links, and tapping one downloads the picture and swaps the link for the image.
 * setHtml parses the markup, then rebuilds the spans so image links keep their ImageClickableSpan
 * and every other link becomes a MyURLSpan that opens an in-app page. A click hands the span
 * itself to mImageCasheLoader, whose callback passes it back to setDrawableAfterDownload, which
 * sizes the bitmap with currentCalculator and replaces the span over the same character range.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.platform.loader.ImageCacheLoader;
import com.solnodor.sellersbussiness.platform.util.AppUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

import java.util.WeakHashMap;

import org.xml.sax.XMLReader;

/**
 * 显示Html文本，其中的图片点击后才下载显示
 */
public class ImageOnDemandHtmlTextView extends TextView {

    /**
     * Shared by all instances and written only on successful downloads; weak keys let an entry
     * vanish once its URL string is no longer strongly referenced elsewhere.
     */
    private static WeakHashMap<String, Drawable> mCache = new WeakHashMap<String, Drawable>();


    /**
     * imgMode = {@value IMAGE_DOWNLOAD_MODE.ALWAYS}的imageBoundCalculator1 hide，如果实在需要请参考其内容
     */
    @SuppressWarnings("unused")
    private IImageBoundCalculator imageBoundCalculator = new IImageBoundCalculator() {

        @Override
        public void setDrawableBound(Drawable drawable, Object what) {

            int drawableWidth = AppUtils.getScreenWidth(ImageOnDemandHtmlTextView.this.getContext());
            int originalWidth = drawable.getIntrinsicWidth();
            int originalHeight = drawable.getIntrinsicHeight();

            // 图片宽超出屏幕宽
            if (originalWidth > drawableWidth) {
                drawable.setBounds(0, 0, drawableWidth, originalHeight * (drawableWidth / originalWidth));
            }
            // 图片宽小于屏幕宽度，但是大于屏幕宽度的50%
            else if (originalWidth < drawableWidth && originalWidth > drawableWidth * 0.5) {
                drawable.setBounds(0, 0, drawableWidth, originalHeight * (drawableWidth / originalWidth));
            }
            // 图片宽小于屏幕宽度50%
            else {
                drawable.setBounds(0, 0, drawableWidth / 2, originalHeight * (drawableWidth / 2 / originalWidth));
            }

        }
    };

    /**
     * Images wider than 100 px fill the screen width, smaller ones a quarter of it, with height
     * scaled by the same ratio: on a 1080 px screen 400x300 becomes 1080x810, and 80x60 becomes
     * 270x202 (270/80 = 3.375, 60*3.375 = 202.5, truncated).
     */
    private IImageBoundCalculator defaultBoundCalculator = new IImageBoundCalculator() {

        @Override
        public void setDrawableBound(Drawable drawable, Object what) {

            int drawableWidth = AppUtils.getScreenWidth(ImageOnDemandHtmlTextView.this.getContext());
            int originalWidth = drawable.getIntrinsicWidth();
            int originalHeight = drawable.getIntrinsicHeight();

            // default = 100
            if (originalWidth > 100) {
                drawable.setBounds(0, 0, drawableWidth, (int) (originalHeight * (drawableWidth * 1.0 / originalWidth)));
            } else {
                drawable.setBounds(0, 0, drawableWidth / 4, (int) (originalHeight * (drawableWidth / 4 * 1.0 / originalWidth)));
            }

        }
    };

    /**
     * Replaced by setImageBoundCalculator; when that sets null, setDrawableAfterDownload falls
     * back to full-screen-width scaling.
     */
    private IImageBoundCalculator currentCalculator = defaultBoundCalculator; // 初始设置成imageBoundCalculator2

    public IMAGE_DOWNLOAD_MODE getImgMode() {
        return imgMode;
    }

    public void setImgMode(IMAGE_DOWNLOAD_MODE imgMode) {
        this.imgMode = imgMode;
    }

    /**
     * ONCLICK is the default; ALWAYS makes setHtml throw, and NEVER renders the HTML with no image
     * getter or tag handler.
     */
    protected IMAGE_DOWNLOAD_MODE imgMode = IMAGE_DOWNLOAD_MODE.ONCLICK;

    public enum IMAGE_DOWNLOAD_MODE {
        ALWAYS, ONCLICK, NEVER
    }

    // 一个简单的图片缓存loader。网络不好时，可能会失败，这里简单处理就是“加载失败”，没有更多的提示
    private ImageCacheLoader mImageCasheLoader = new ImageCacheLoader(10, 1, false, true) {
        // Error shows the failure toast; Success with a bitmap caches and displays it, while
        // Success with a null bitmap also ends in the failure toast. Any other state is ignored,
        // and `what` is the ImageClickableSpan that started the load.
        @Override
        protected void handleCallback(Bitmap bitmap, final String url, int position, final Object what, ImageState imageState) {
            if (imageState == ImageState.Error) {
                setDrawableAfterDownload(null, what);
                return;
            }

            if (imageState == ImageState.Success) {
                Drawable d = null;

                if (bitmap != null) {
                    d = new BitmapDrawable(bitmap);
                    ImageOnDemandHtmlTextView.mCache.put(url, d);
                }
                setDrawableAfterDownload(d, what);
            }

        }
    };

    public ImageOnDemandHtmlTextView(Context context) {
        super(context);
    }

    public ImageOnDemandHtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageOnDemandHtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(CharSequence html) {
        if (imgMode == IMAGE_DOWNLOAD_MODE.ALWAYS) {
            throw new UnsupportedOperationException();
        }

        if (imgMode == IMAGE_DOWNLOAD_MODE.NEVER) {
            super.setText(Html.fromHtml(String.valueOf(html), null, null));
            return;
        }

        // The getter supplies no drawable, so nothing is fetched while parsing; image handling is
        // left to ClickToDownloadImageHandler.
        Spanned source = Html.fromHtml(String.valueOf(html), new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {

                return null; // 此处返回一个空的，容器会在TagHandler对图片添加标记
            }
        }, new ClickToDownloadImageHandler(getContext()));

        int end = source.length();

        // Links are collected before clearSpans below; ImageClickableSpan extends URLSpan, so
        // image links are included here.
        URLSpan[] urls = source.getSpans(0, end, URLSpan.class);

        SpannableStringBuilder style = new SpannableStringBuilder(source);

        // This removes every span, including bold, color and other formatting produced by
        // fromHtml; only the links collected above are put back.
        style.clearSpans();// 清除掉url格式，所有控制放在我们自己的代码里
        // 含有Img标签的=ImageClickableSpan，不含有img标签的=MyURLSpan（作用是，点击链接时在本程序内打开，不调用外部浏览器。实现很简单而已）
        for (URLSpan url : urls) {
            URLSpan myURLSpan = null;
            // 重复利用包含Img的标签
            if (url instanceof ImageClickableSpan) {
                myURLSpan = url;
            }
            // 包含的是非图片的标签；新建一个MySpan,提供点击事件在应用内作
            else {
                myURLSpan = new MyURLSpan(url.getURL());
            }
            // Offsets come from source because style no longer holds any spans, and the text
            // itself is unchanged, so they still match.
            style.setSpan(myURLSpan, source.getSpanStart(url), source.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        super.setText(style);
    }

    /**
     * Runs from the loader callback with `what` as the clicked ImageClickableSpan; a null drawable
     * only shows a toast and leaves the link in place so it can be tapped again.
     */
    private void setDrawableAfterDownload(Drawable d, Object what) {
        // 只处理自定义的span
        if (!(what instanceof ImageClickableSpan)) {
            return;
        }
        ImageSpan span = null;
        ImageClickableSpan clicabkeSpan = (ImageClickableSpan) what;

        if (d == null) {
            Context context = getContext();
            ToastUtils.showShortToast(context, context.getResources().getString(R.string.imagedownloading_failed));
        } else {
            if (currentCalculator != null) {
                currentCalculator.setDrawableBound(d, what);
            } else {
                // Fallback scaling to full screen width with proportional height, e.g. 540x300 on
                // a 1080 px screen gives 1080x600.
                d.setBounds(0, 0, AppUtils.getScreenWidth(getContext()),
                        (int) (d.getIntrinsicHeight() * (AppUtils.getScreenWidth(getContext()) * 1.0 / d.getIntrinsicWidth())));
            }
            span = new ImageSpan(d, clicabkeSpan.url);

            SpannableString content = (SpannableString) getText();
            // The clickable span is removed first so that range no longer starts downloads, then
            // an ImageSpan covers the same start..end range and draws the picture in place of the
            // link text.
            content.removeSpan(clicabkeSpan);
            content.setSpan(span, clicabkeSpan.start, clicabkeSpan.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(content);
        }
    }

    /**
     * Records its own URL, the character range of the link text and the image index, so the
     * download callback knows where to put the picture.
     */
    class ImageClickableSpan extends URLSpan {

        private String url;
        private int start;
        private int end;
        private int position; // 被第几个img tag所包含，从0开始

        public ImageClickableSpan(String url, int start, int end, int postion) {
            super(url);
            this.url = url;
            this.start = start;
            this.end = end;
            this.position = postion;
        }

        @Override
        public void onClick(View widget) {
            Context context = getContext();
            ToastUtils.showShortToast(context, context.getResources().getString(R.string.startdownloadingimage));
            // The span passes itself as the loader's `what` so handleCallback can hand it back to
            // setDrawableAfterDownload.
            mImageCasheLoader.loadBitmap(url, true, this, position);
        }
    }

    // 下载图片模式并且span指向的img tag包含url
    class ClickToDownloadImageHandler implements Html.TagHandler {

        private Context context;
        /**
         * Counts images in parse order starting at 0; setHtml creates a new handler on each call,
         * so numbering restarts for every HTML string.
         */
        private int position = 0;

        public ClickToDownloadImageHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if ("img".equalsIgnoreCase(tag)) {
                // target = imgSpan ,for ImageClickableSpan
                int len = output.length();

                // Expects the last character of output to carry an ImageSpan; if none is there,
                // images[0] throws ArrayIndexOutOfBoundsException.
                ImageSpan[] images = output.getSpans(len - 1, len, ImageSpan.class);
                String imgUrl = images[0].getSource();

                // 移除原有的ImageSpan
                output.removeSpan(images[0]);

                // remove original ReplacementSpan ，长度为1
                output.delete(len - 1, len);

                output.append(context.getResources().getString(R.string.click2downloadimage));

                // The placeholder sat at len - 1 and was deleted, so the link begins there: if
                // output was 'ab' plus the placeholder (len 3) and the appended text has n
                // characters, the span covers 2 to 2 + n.
                int start = len - 1;
                int end = output.length();

                // 显示为“点击下载”可点击的链接，Url标注的是图片Source 位置从0开始
                output.setSpan(new ImageClickableSpan(imgUrl, start, end, position++), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    // 计算下载后图片的显示尺寸
    public interface IImageBoundCalculator {
        /**
         * Implementations must set the drawable's bounds, because ImageSpan draws within them;
         * `what` is the ImageClickableSpan being replaced.
         */
        void setDrawableBound(Drawable drawable, Object what);
    }

    /**
     * Opens the link inside the app in NotificationDetailWebViewActivity, passing the parsed Uri
     * as the 'uri' extra, instead of URLSpan's default view intent.
     */
    class MyURLSpan extends URLSpan {

        public MyURLSpan(Parcel src) {
            super(src);
        }

        public MyURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(getURL());
            Context context = widget.getContext();

            Intent detailIntent = new Intent(context, NotificationDetailWebViewActivity.class);
            detailIntent.putExtra("uri", uri);
            context.startActivity(detailIntent);

        }
    }

    public void setImageBoundCalculator(IImageBoundCalculator imageBoundCalculator) {
        this.currentCalculator = imageBoundCalculator;
    }

}
