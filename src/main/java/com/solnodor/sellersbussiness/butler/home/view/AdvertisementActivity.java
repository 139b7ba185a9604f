/*
 * Shows the opening splash ads as a timed pager, then moves on to the login, gesture-check or main
 * screen. onCreate starts a background thread that reads the stored ad JSON. That thread keeps ads
 * whose time window and display rule allow them, sorts them, builds one ImageView each, and then
 * messages setUpPagerHandler to attach the adapter and start a one-second ScrollTask. ScrollTask
 * counts timeCount down and, through handler and skipHandler on the UI thread, flips pages or
 * leaves by clicking the timer. Every exit goes through toWhichActivity, which picks the next
 * screen from an intent extra.
 */
package com.solnodor.sellersbussiness.butler.home.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.home.bean.vo.AdToWhichActivity;
import com.solnodor.sellersbussiness.butler.home.dto.AdAttrVo;
import com.solnodor.sellersbussiness.butler.login.view.LoginActivity;
import com.solnodor.sellersbussiness.butler.setting.view.GestureVerifyActivity;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.views.DotsView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 开屏广告
 */
public class AdvertisementActivity extends Activity {
    private ViewPager viewPager;        //滑动的页面
    private MyAdapter pageAdapter;        //适配器
    /**
     * Holds one view per kept ad, in the sorted order of adAttrVoList, filled before the pager is
     * set up.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();//循环展示的图片信息的集合
    /**
     * Page count, set to the number of kept ads in setUpPagerHandler. The adapter reports it, and
     * ScrollTask and the page listener treat dotsCount - 1 as the last page.
     */
    private int dotsCount;        //图片数量
    private DotsView indicator;
    private ScheduledExecutorService scheduledExecutorService;//线程池相关对象

    private List<AdAttrVo> adAttrVoList = new ArrayList<AdAttrVo>();
    private Button experience;
    private TextView timer;
    private int currentItem = 0;
    // 标记是否正在手动拖动

    boolean nowAction = false;
    private int[] imageResId;
    /**
     * Seconds left on the current page, shown on the timer as "N 跳过". handler and onPageSelected
     * reset it to 5.
     */
    private int timeCount = 5;
    // 最后一张广告是否已播放结束
    private boolean isEndAd = false;
    // 是否向右滑动的标志
    private boolean right = true;
    // 上一次滑动的位置
    private float lastValue = -1f;

    /**
     * Preferences file "openad", holding the stored ad JSON, the ids of shown ads, the last exit
     * time and the today-show flag.
     */
    private SharePreferenceUtil spu;

    private void goGestureVerifyActivty() {
        Intent intent = new Intent();
        intent.setClass(AdvertisementActivity.this, GestureVerifyActivity.class);
        startActivity(intent);
        AdvertisementActivity.this.finish();
    }

    private void toLoginActivity(){
        Intent intent = new Intent();
        intent.setClass(AdvertisementActivity.this, LoginActivity.class);
        startActivity(intent);
        AdvertisementActivity.this.finish();
    }

    private void goMainActivity() {
        Intent intent = new Intent();
        intent.setClass(AdvertisementActivity.this, MainActivity.class);
        startActivity(intent);
        AdvertisementActivity.this.finish();
    }

    /**
     * Having left 30 seconds ago gives 30000 ms, which is not above 60000, so the gesture check is
     * skipped for the main screen.
     */
    private boolean moreThanMinute() {
        long now = new Date().getTime();
        return now - spu.getExitSystemDate() > 60 * 1000;
    }

    private void toWhichActivity() {
        Intent intent = getIntent();
        // A missing extra defaults to the login screen. The gesture target falls back to the main
        // screen when the app was left less than a minute ago. Once the screen has left, later
        // calls start nothing more.
        if (isFinishing())
            return;
        int toWhich = intent.getIntExtra("ad_towhichactivity",
                AdToWhichActivity.LOGINACTIVITY.getType());
        if (toWhich == AdToWhichActivity.LOGINACTIVITY.getType())
            toLoginActivity();
        else if (toWhich == AdToWhichActivity.GESTUREVERIFYACTIVITY.getType()){
            
            if (moreThanMinute())
                goGestureVerifyActivty();
            else {
                goMainActivity();
            }
        } else
            goMainActivity();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        spu = new SharePreferenceUtil(this, "openad");
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.open_screen_ad);

        experience = (Button) findViewById(R.id.experience);
        timer = (TextView) findViewById(R.id.timer);
        timer.setText(timeCount + " 跳过");

        // The experience button is shown for a single ad or on the last page. Tapping it leaves at
        // once and logs a statistics event.
        experience.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toWhichActivity();
                StatService.onEvent(AdvertisementActivity.this, "SettingAreaClick", "我的", 1);
            }
        });

        // Tapping the countdown leaves at once. skipHandler also clicks it when the last page
        // times out, so both use this exit.
        timer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toWhichActivity();
            }
        });

        // The ad list and image views are built off the UI thread. setUpPagerHandler then attaches the
        // pager on the UI thread once both are ready.
        setImageThread = new Thread(setImageNetWork);
        setImageThread.start();
    }

    private Thread setImageThread;

    Runnable setImageNetWork = new Runnable() {
        @Override
        public void run() {
            setAdAttrVoList();
            setImageViews();
            setUpPagerHandler.obtainMessage().sendToTarget();
        }
    };

    /**
     * 把图片设置进图片控件
     */
    private void setImageViews() {
        // Page i shows adAttrVoList.get(i). Images load through the app's shared bitmap utility.
        for (AdAttrVo bean : adAttrVoList) {
            ImageView imageView = new ImageView(this);
            MyApplication.getInstance().getBitmapUtils().display(imageView, bean.getAdImgUrl());
            imageViews.add(imageView);
        }
    }

    private Handler setUpPagerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            viewPager = (ViewPager) findViewById(R.id.vp);
            dotsCount = adAttrVoList.size();
            indicator = (DotsView) findViewById(R.id.indicator);
            indicator.setLenght(imageViews.size());
            indicator.setSelected(0);
            indicator.draw();
            pageAdapter = new MyAdapter();
            viewPager.setCurrentItem(currentItem);
            viewPager.setAdapter(pageAdapter);    //设置适配器
            viewPager.setOnPageChangeListener(new MyPageChangeListener());    //设置改变监听器
            // The first tick runs at once and takes timeCount from 5 to 4, so the first page
            // changes after about 4 seconds. After the reset to 5, later pages last about 5
            // seconds.
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // Ticks once a second starting at once. onStop shuts it down, and onStart restarts it
            // on return.
            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 0, 1,
                    TimeUnit.SECONDS);

        }
    };

    // 解析广告地址json
    private void setAdAttrVoList() {
        // Expects an object whose "splash" value is a JSON array of ads with 14-digit
        // yyyyMMddHHmmss times.
        String json = spu.getAdJson();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            // When "splash" is an empty string, nothing is kept and nothing navigates here. The
            // pager then has no pages, and ScrollTask leaves once the count reaches zero, about 4
            // seconds later.
            JSONObject jsonObject = new JSONObject(json);
            // Stored JSON that cannot be read (no "splash" key, a bad date) is logged and the app
            // moves on, as it does when no ad qualifies.
            if (!"".equals(jsonObject.getString("splash"))) {
                json = jsonObject.getString("splash");
                JSONTokener jsonParser = new JSONTokener(json);
                JSONArray jsonArray  = (JSONArray)jsonParser.nextValue();

                // Navigation here finishes the activity, but the thread keeps going and setUpPagerHandler
                // still runs afterwards; the second call below then starts nothing.
                if (jsonArray.length() == 0)
                    toWhichActivity();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobject = jsonArray.getJSONObject(i);
                    AdAttrVo bean = new AdAttrVo();
                    // Each field is set only when present and non-empty; adPriority is checked
                    // only for null.
                    if (!jobject.isNull("adId") && !("".equals(jobject.getString("adId"))))
                        bean.setAdId(Long.valueOf(jobject.getString("adId")));
                    if (!jobject.isNull("adStartTime") && !("".equals(jobject.getString("adStartTime"))))
                        bean.setAdStartTime(sdf.parse(jobject.getString("adStartTime")));
                    if (!jobject.isNull("adEndTime") && !("".equals(jobject.getString("adEndTime"))))
                        bean.setAdEndTime(sdf.parse(jobject.getString("adEndTime")));
                    if (!jobject.isNull("adPriority"))
                        bean.setAdPriority(jobject.getLong("adPriority"));
                    if (!jobject.isNull("adImgUrl") && !("".equals(jobject.getString("adImgUrl"))))
                        bean.setAdImgUrl(jobject.getString("adImgUrl"));
                    if (!jobject.isNull("adUrl") && !("".equals(jobject.getString("adUrl"))))
                        bean.setAdUrl(jobject.getString("adUrl"));
                    if (!jobject.isNull("adDisplayRule") && !("".equals(jobject.getString("adDisplayRule"))))
                        bean.setAdDisplayRule(jobject.getLong("adDisplayRule"));
                    Date date = new Date();
                    // An ad is kept only while now lies strictly between its start and end times
                    // and isDisplay allows it. An ad with a missing start or end time is not kept.
                    if (null != bean.getAdStartTime() && null != bean.getAdEndTime()
                            && date.after(bean.getAdStartTime()) && date.before(bean.getAdEndTime()) && isDisplay(bean))
                        adAttrVoList.add(bean);
                }

                // With no ad kept the screen leaves here. With exactly one, the experience button
                // is shown at once, on the UI thread, because views may only be touched there.
                if (adAttrVoList.size() == 0) {
                    toWhichActivity();
                }
                if (adAttrVoList.size() == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            experience.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // Sorting uses AdAttrVo's own ordering and runs before setImageViews, so the pages
                // follow it.
                Collections.sort(adAttrVoList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            toWhichActivity();
        } catch (ParseException e) {
            e.printStackTrace();
            toWhichActivity();
        }
    }

    // 判断广告是否显示
    private boolean isDisplay(AdAttrVo bean) {
        // Ads with rule AD_EVERYDAY pass at once. Ads with rule AD_ONCE_EVERYDAY pass when their
        // id is already in the stored set or the today-show flag is set; every other case writes
        // the set back and fails. For example, with stored {"7"}, ad 7 passes, while ad 8 passes
        // only if getIsTodayShow() is true.
        boolean result = true;
        Set<String> idset = new HashSet<String>();
        Set<String> idset2 = new HashSet<String>();
        boolean adExist = false;
        if (null != spu.getAdIdSet()) {
            idset.addAll(spu.getAdIdSet());
            idset2.addAll(spu.getAdIdSet());
        }

        if (bean.getAdDisplayRule() == Constants.AD_EVERYDAY) {
            return result;
        }
        if (bean.getAdDisplayRule() == Constants.AD_ONCE_EVERYDAY) {
            if (!idset.isEmpty()) {
                for(String adId : idset2){
                    if (adId.equals(String.valueOf(bean.getAdId()))){
                        return result;
                    }
                }
                if (spu.getIsTodayShow() && !adExist) {
                    idset.add(String.valueOf(bean.getAdId()));
                    return result;
                }
            } else if (spu.getIsTodayShow()) {
                return result;
            }
        }
        spu.setAdIdSet(idset);
        result = false;

        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The executor is null until setUpPagerHandler runs, so the first onStart does nothing.
        // After onStop it is recreated with a 1-second first delay, unlike the immediate first
        // tick at setup.
        if (null != scheduledExecutorService && scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 1,
                    TimeUnit.SECONDS);
        }
    }

    //    when activity onStop()，stop task; onStart starts it again
    @Override
    protected void onStop() {
        if (null != scheduledExecutorService) {
            // Shutting down stops further periodic ticks. The executor is kept so that onStart can
            // see it is shut down.
            scheduledExecutorService.shutdown();
        }
        super.onStop();
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return dotsCount;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view;
            // For the pager's non-negative positions the else branch runs and picks
            // imageViews.get(position).
            if (position % imageViews.size() < 0) {
                imageViews.get(imageViews.size() + position).setScaleType(ImageView.ScaleType.FIT_XY);
                view = imageViews.get(imageViews.size() + position);
            } else {
                imageViews.get(position % imageViews.size()).setScaleType(ImageView.ScaleType.FIT_XY);
                view = imageViews.get(position % imageViews.size());
            }

            // destroyItem leaves views attached, so a view may still have a parent. It is removed
            // first because adding a child that already has a parent throws.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            ((ViewPager) container).addView(view);

            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * 轮播的任务
     */
    private class ScrollTask implements Runnable {

        public void run() {
            // This locks on viewPager, which is set in setUpPagerHandler before the task is scheduled. The
            // tick pauses while the user drags.
            synchronized (viewPager) {
                if(nowAction == false){
                    timeCount--;
                    if (timeCount == 0) {
                        // When time runs out on the last page (or with no page at all) the skip
                        // path runs; otherwise the pager moves on one page. For example, with 3 ads
                        // it goes 0→1→2, then leaves.
                        if (currentItem >= dotsCount - 1) {
                            isEndAd = true;
                            // Once isEndAd is set, handler stops updating the timer and timeCount
                            // keeps falling below zero, so this branch never runs again.
                            skipHandler.obtainMessage().sendToTarget();
                        } else {
                            // The modulo never wraps here, since this branch runs only below the
                            // last page; for 3 ads, 1 becomes 2.
                            currentItem = (currentItem + 1) % dotsCount;
                        }
                    }
                    handler.obtainMessage().sendToTarget();
                }
            }
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // When the count reached zero, it is reset and the pager moves to the page ScrollTask
            // chose.
            if (!isEndAd) {
                if (timeCount == 0) {
                    timeCount = 5;
                    viewPager.setCurrentItem(currentItem);
                }
                timer.setText(timeCount + " 跳过");
            }
        };
    };

    /**
     * 触发跳过按钮的点击
     */
    private Handler skipHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            timer.performClick();
        }
    };

    /**
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Any page change, by swipe or by timer, restarts the 5-second count until the last ad
            // has ended.
            if (!isEndAd) {
                timeCount = 5;
                timer.setText(timeCount + " 跳过");
            }
            // right is reset here, so leaving past the last page takes two later scroll callbacks.
            if (position == dotsCount - 1) {
                right = true;
                experience.setVisibility(View.VISIBLE);
            } else
                experience.setVisibility(View.GONE);
            currentItem = position;
            indicator.setSelected(position);
            indicator.draw();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // States 0, 1 and 2 are ViewPager's idle, dragging and settling states. Settling
            // resets right, so overscroll detection starts again.
            if (state == 0) {
                nowAction = false;
            }
            if (state == 1) {
                nowAction = true;
            }
            if (state == 2)
                right = true;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Leaving by overscroll takes two callbacks in a row on the last page without backward
            // movement: the first sets right to false, and the second calls toWhichActivity. For
            // example, with 3 ads at position 2, offset 0 twice leaves, while a move from 2.0 to
            // 1.6 sets right back to true.
            if (position + positionOffset < lastValue)
                right = true;
            else if (position == dotsCount - 1) {
                if (!right)
                    toWhichActivity();
                right = false;
            }
            lastValue = position + positionOffset;
        }

    }

}
