/*
 * Pages home-screen ads in a ViewPager, pairing each AdHomeVo with the bitmap at the same index in
 * a parallel list. Each page is inflated from home_ad_layout and filled by an inner holder that
 * sets the image, texts and two click handlers. Closing or confirming an ad records its id in the
 * "openad" preferences, removes the entry from both lists and refreshes the pager; confirming also
 * opens AdH5Crystal with the ad's Android URL. Removing the last ad posts a sticky
 * CloseOrReceive.close event on the default EventBus.
 */
package com.solnodor.sellersbussiness.butler.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.home.dto.AdHomeVo;
import com.solnodor.sellersbussiness.butler.home.view.AdH5Crystal;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeAdViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * The constructor replaces these with the caller's own lists, so removals made here also
     * change the caller's lists; an ad and its bitmap must share an index.
     */
    private List<AdHomeVo> adHomeVoList = new ArrayList<AdHomeVo>();
    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    private final LayoutInflater mInflater;
    /**
     * Values posted on EventBus; only close is posted in this class.
     */
    public static enum CloseOrReceive {
        close,
        receive
    }

    public HomeAdViewPagerAdapter(Context ctx, List<AdHomeVo> adHomeVoList, List<Bitmap> bitmapList) {
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
        this.adHomeVoList = adHomeVoList;
        this.bitmapList = bitmapList;
    }

    @Override
    public int getCount() {
        return adHomeVoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so after a removal the
        // remaining pages are inflated again with their new indices.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Inflated without a parent; it is added to the container further down.
        View view = mInflater.inflate(R.layout.home_ad_layout, null);

        // Maps the pager position to a list index; with three ads, position 4 gives 4 % 3 = 1, so
        // the second ad is shown.
        if (position % adHomeVoList.size() < 0) {
            int pos = adHomeVoList.size() + position;
            HomeAdItemHolder holder = new HomeAdItemHolder(view, pos);
            holder.setHomeAdItemHolderData();
        } else {
            int pos = position % adHomeVoList.size();
            HomeAdItemHolder holder = new HomeAdItemHolder(view, pos);
            holder.setHomeAdItemHolderData();
        }
        // A view that already has a parent cannot be added to another ViewGroup, so it is detached
        // first.
        ViewParent vp = view.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(view);
        }

        ((ViewPager) container).addView(view);
        return view;
    }

    /**
     * Binds one page to the ad and bitmap at a single index; that index is captured when the page
     * is created, and both click handlers act on it.
     */
    class HomeAdItemHolder {
        private int position;
        /**
         * Preferences file "openad" holding the sets of closed and confirmed ad ids.
         */
        private SharePreferenceUtil spuAd;

        private ImageView homeAdImg;
        private TextView adSubTitle;
        private TextView adSubNote;
        private Button receiveCrystal;
        private ImageView adCloseImg;

        public HomeAdItemHolder(View view, int position) {
            this.position = position;
            spuAd = new SharePreferenceUtil(mContext, "openad");

            homeAdImg = (ImageView) view.findViewById(R.id.ad_img);
            adSubTitle = (TextView) view.findViewById(R.id.ad_sub_title);
            adSubNote = (TextView) view.findViewById(R.id.ad_sub_note);
            receiveCrystal = (Button) view.findViewById(R.id.receive_crystal);
            adCloseImg = (ImageView) view.findViewById(R.id.ad_close);
        }

        public void setHomeAdItemHolderData() {
            // A null bitmap leaves the layout's default image in place.
            if (bitmapList.get(position) != null) {
                homeAdImg.setImageBitmap(bitmapList.get(position));
            }
            // Null or empty texts leave the layout's default text in place.
            if (adHomeVoList.get(position).getAdSubTitle() != null && !"".equals(adHomeVoList.get(position).getAdSubTitle())) {
                adSubTitle.setText(adHomeVoList.get(position).getAdSubTitle());
            }
            if (adHomeVoList.get(position).getAdSubNote() != null && !"".equals(adHomeVoList.get(position).getAdSubNote())) {
                adSubNote.setText(adHomeVoList.get(position).getAdSubNote());
            }
            if (adHomeVoList.get(position).getAdSubBtnTitle() != null && !"".equals(adHomeVoList.get(position).getAdSubBtnTitle())) {
                receiveCrystal.setText(adHomeVoList.get(position).getAdSubBtnTitle());
            }
            adCloseImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored ids are copied into a new set before adding, so the set returned
                    // by the preferences is not modified.
                    Set<String> adCloseIdSet=new HashSet<String>();
                    if(spuAd.getAdCloseIdSet()!=null){
                        adCloseIdSet.addAll(spuAd.getAdCloseIdSet());
                    }
                    adCloseIdSet.add(adHomeVoList.get(position).getAdId().toString());
                    // The entry is kept before removal so the statistics event below can still
                    // read its id.
                    AdHomeVo adHomeVo = adHomeVoList.get(position);
                    spuAd.setAdCloseIdSet(adCloseIdSet);
                    // Checked before removal: a size of 1 means this close empties the list.
                    if (adHomeVoList.size() == 1) {
                        EventBus.getDefault().postSticky(CloseOrReceive.close);
                    }
                    // Both lists are trimmed at the same index to keep them aligned.
                    adHomeVoList.remove(position);
                    bitmapList.remove(position);
                    notifyDataSetChanged();
                    StatService.onEvent(mContext,"AdvertisementClick","closeAdId:"+adHomeVo.getAdId(),1);
                }
            });

            receiveCrystal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same steps as closing, but the id goes into the confirmed set.
                    Set<String> adConfirmIdSet=new HashSet<String>();
                    if(spuAd.getAdConfirmIdSet()!=null){
                        adConfirmIdSet.addAll(spuAd.getAdConfirmIdSet());
                    }
                    adConfirmIdSet.add(adHomeVoList.get(position).getAdId().toString());
                    // Kept before removal so its URL and id stay available for the intent and the
                    // statistics event.
                    AdHomeVo adHomeVo = adHomeVoList.get(position);
                    spuAd.setAdConfirmIdSet(adConfirmIdSet);
                    if (adHomeVoList.size() == 1) {
                        EventBus.getDefault().postSticky(CloseOrReceive.close);
                    }
                    adHomeVoList.remove(position);
                    bitmapList.remove(position);
                    notifyDataSetChanged();
                    // The ad's Android URL is passed to AdH5Crystal as the crystalUrl extra.
                    Intent intent=new Intent(mContext, AdH5Crystal.class);
                    intent.putExtra("crystalUrl", adHomeVo.getAdUrlAndroid());
                    mContext.startActivity(intent);
                    StatService.onEvent(mContext,"AdvertisementClick","confirmAdId:"+adHomeVo.getAdId(),1);
                }
            });
        }
    }
}
