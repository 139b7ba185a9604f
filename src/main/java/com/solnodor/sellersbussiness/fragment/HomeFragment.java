/*
 * Builds the seller home screen: store name, sales figures, order-status counts and rank and logo
 * images. Each figure is loaded by its own HTTP request and handled by a dedicated callback class.
 * onCreateView injects the views, creates the "userinfo" preferences, gives the four status texts
 * a custom typeface, starts refreshAll and posts a delayed init task. navigateToOrderList replaces
 * the shared content frame with an order list, logging in first if needed. The order-count request
 * is built differently from the others: its fields are signed, joined, RSA-encrypted and sent as
 * one POST value.
 */
package com.solnodor.sellersbussiness.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.activity.MainActivity;
import com.solnodor.sellersbussiness.parse.impl.PromotionDetailParser;
import com.solnodor.sellersbussiness.task.HttpRequestTask;
import com.solnodor.sellersbussiness.util.ActivityTracker;
import com.solnodor.sellersbussiness.util.CryptoHelper;
import com.solnodor.sellersbussiness.util.DateUtil;
import com.solnodor.sellersbussiness.util.ErrorHandler;
import com.solnodor.sellersbussiness.util.FontUtil;
import com.solnodor.sellersbussiness.util.KeyProvider;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.LoginHelper;
import com.solnodor.sellersbussiness.util.UserPrefs;
import com.solnodor.sellersbussiness.util.crypto.RsaUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class HomeFragment extends Fragment {
  @ViewInject(R.id.store_name)
  private TextView storeNameText;
  @ViewInject(R.id.total_sales)
  TextView totalSalesText;
  @ViewInject(R.id.touch_button)
  private Button touchButton;
  @ViewInject(R.id.type_wait_order)
  TextView pendingOrderText;
  @ViewInject(R.id.type_wait_refund)
  TextView pendingRefundText;
  @ViewInject(R.id.type_shipped)
  TextView shippedText;
  @ViewInject(R.id.type_completed)
  TextView completedText;
  @ViewInject(R.id.today_text)
  TextView todayText;
  @ViewInject(R.id.month_text)
  TextView monthText;
  @ViewInject(R.id.weeek_text)
  TextView weekText;
  @ViewInject(R.id.rank_icon1)
  ImageView rankIcon1;
  @ViewInject(R.id.rank_icon2)
  ImageView rankIcon2;
  @ViewInject(R.id.rank_icon3)
  ImageView rankIcon3;
  @ViewInject(R.id.rank_text1)
  TextView rankText1;
  @ViewInject(R.id.rank_text2)
  TextView rankText2;
  @ViewInject(R.id.rank_text3)
  TextView rankText3;
  @ViewInject(R.id.rank_text4)
  TextView rankText4;
  @ViewInject(R.id.level_icon)
  ImageView levelImage;
  @ViewInject(R.id.main_logo)
  ImageView logoImage;
  Activity activity;
  private View rootView;
  String lastUrl = null;
  UserPrefs userPrefs; 
  AlertDialog messageDialog;
  /**
   * Both the handler and refreshTask hold this fragment, so they can reach its views and loaders.
   */
  Handler handler = new HomeMessageHandler(this);
  Runnable refreshTask = new HomeRefreshTask(this);
  
  /**
   * When the user is logged out, LoginCallback is given condition and orderOrGrf for use after the
   * login. The early return keeps the list from opening before the login completes.
   */
  private void navigateToOrderList(final int condition, final int orderOrGrf) {
    if (!userPrefs.isLoggedIn()) {
      LoginHelper.getInstance(getActivity())
          .login(
              getActivity(),
              userPrefs.getUserId(),
              new LoginCallback(this, condition, orderOrGrf));
      return;
    }
    openOrderList(condition, orderOrGrf);
  }

  /**
   * Ranks 1, 2 and 3 each get their own background drawable and text colour. Any other number
   * leaves both views unchanged, and at most one of the three checks can match.
   */
  final void setRankStyle(final int no, final ImageView image, final TextView text) {
    if (no == 1) {
      image.setBackgroundResource(R.drawable.anniu_hon);
      text.setTextColor(getResources().getColor(R.color.store_color));
    }
    if (no == 2) {
      image.setBackgroundResource(R.drawable.anniu_jinse);
      text.setTextColor(getResources().getColor(R.color.a_order_list_status_selected));
    }
    if (no == 3) {
      image.setBackgroundResource(R.drawable.anniu_huang);
      text.setTextColor(getResources().getColor(R.color.grf_list_status_selected));
    }
  }

  /**
   * setContentView is called after show() so the custom layout is not replaced by the
   * AlertDialog's own layout, which is installed when the dialog is first shown. The dialog is
   * kept in messageDialog.
   */
  private void showMessageDialog(String title, String message) {
    messageDialog = new AlertDialog.Builder(getActivity()).create();
    messageDialog.show();
    messageDialog.getWindow().setContentView(R.layout.dialog_dismiss);
    messageDialog.getWindow().setGravity(Gravity.CENTER);

    TextView titleText = (TextView) messageDialog.getWindow().findViewById(R.id.dialog_title);
    TextView messageText = (TextView) messageDialog.getWindow().findViewById(R.id.dialog_message);
    titleText.setText(title);
    messageText.setText(message);
    // The dismiss handler sits on the message text itself rather than on a button.
    messageDialog
        .getWindow()
        .findViewById(R.id.dialog_message)
        .setOnClickListener(new DialogDismissClick(this));
  }

  /**
   * condition and orderOrGrf go to the new fragment as arguments. Adding the replacement to the
   * back stack lets Back return here. commitAllowingStateLoss lets the commit proceed even after
   * the activity's state has been saved, in which case the transaction can be lost on restore.
   */
  final void openOrderList(int condition, int orderOrGrf) {
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    OrderGrfListFragment list = new OrderGrfListFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("condition", condition);
    bundle.putInt("orderOrGrf", orderOrGrf);
    list.setArguments(bundle);
    transaction.replace(R.id.content_frame, list);

    transaction.addToBackStack(null);

    transaction.commitAllowingStateLoss();
    updateTabState();
  }

  /**
   * Uses the injected views, so it must not run before the injection in onCreateView.
   */
  final void bindClickListeners() {
    pendingOrderText.setOnClickListener(new PendingOrderClick(this));
    pendingRefundText.setOnClickListener(new PendingRefundClick(this));
    shippedText.setOnClickListener(new ShippedClick(this));
    completedText.setOnClickListener(new CompletedClick(this));

    touchButton.setOnTouchListener(new TabTouchListener(this));
  }

  /**
   * Uses the activity field set in onCreateView and casts it to MainActivity, so the host must be
   * a MainActivity or a ClassCastException follows. It marks the home tab as selected and
   * re-enables the seller tab.
   */
  private void updateTabState() {
    activity.findViewById(R.id.tab_main_seller_bg).setBackgroundResource(R.drawable.tab_2_normal);
    activity.findViewById(R.id.tab_main_home_bg).setBackgroundResource(R.drawable.tab_1_select);
    activity.findViewById(R.id.tab_main_seller_bg).setEnabled(true);
    ((MainActivity) activity).setCurrentButton(activity.findViewById(R.id.tab_main_home_bg));
  }

  /**
   * Decodes straight from the connection stream as RGB_565, which uses 2 bytes per pixel and no
   * alpha. inSampleSize 3 asks for roughly a third of each dimension; the decoder may round this
   * to a power of two. Returns null when the connection or decoding fails.
   */
  public Bitmap downloadBitmap(String url) {
    final HttpURLConnection urlConnection = null;
    Bitmap bitmap = null;
    URL url2 = null;
    try {
      url2 = new URL(url);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    HttpURLConnection urlConnection2 = urlConnection;
    InputStream inputStream = null;
    try {
      urlConnection2 = (HttpURLConnection) url2.openConnection();
      urlConnection2.setDoInput(true);
      urlConnection2.connect();
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      options.inPurgeable = true;
      options.inInputShareable = true;
      options.inJustDecodeBounds = false;
      options.inSampleSize = 3;
      inputStream = urlConnection2.getInputStream();
      bitmap = BitmapFactory.decodeStream(inputStream, null, options);
    } catch (final IOException e) {
      LogUtil.error(e.getMessage(), e);
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (urlConnection2 != null) {
          urlConnection2.disconnect();
        }
      } catch (IOException e) {
        LogUtil.error(e.getMessage(), e);
      }
    }
    return bitmap;
  }

  /**
   * Shows the stored store name at once, then starts four requests, each handled by its own
   * callback.
   */
  public void refreshAll() {
    showStoreName();
    loadStoreInfo();
    loadDsr();
    loadSalesSum();
    loadOrderCount();
  }

  public void showStoreName() {
    storeNameText.setText(userPrefs.getStoreName());
  }

  /**
   * This request, loadDsr and loadSalesSum share the same PromotionDetailParser and send
   * merchantId from the preferences.
   */
  public void loadStoreInfo() {
    Map params = new HashMap();
    params.put("merchantId", userPrefs.getMerchantId());
    new HttpRequestTask(
            getActivity(),
            "http://seller.example/app/home/getStoreInfo.do",
            params,
            new PromotionDetailParser(),
            new StoreInfoCallback(this))
        .start(new String[0]);
  }

  public void loadDsr() {
    Map params = new HashMap();
    params.put("merchantId", userPrefs.getMerchantId());
    new HttpRequestTask(
            getActivity(),
            "http://seller.example/app/crystal/getMerchantDsr.do",
            params,
            new PromotionDetailParser(),
            new DsrCallback(this))
        .start(new String[0]);
  }

  public void loadSalesSum() {
    Map params = new HashMap();
    params.put("merchantId", userPrefs.getMerchantId());
    // Start and end are both today's date, so the sum covers a single day.
    params.put("startDate", DateUtil.today());
    params.put("endDate", DateUtil.today());
    new HttpRequestTask(
            getActivity(),
            "http://seller.example/app/crystal/getMerchantDataPresentationSum",
            params,
            new PromotionDetailParser(),
            new SalesSumCallback(this))
        .start(new String[0]);
  }

  /**
   * tdif is the stored time difference encrypted with the shared key, and appTime is the current
   * time in milliseconds. The five pairs are signed with the same key.
   */
  public void loadOrderCount() {
    com.lidroid.xutils.http.d args = new com.lidroid.xutils.http.d();
    // The array must be completely filled before the signing call. Its last two slots are set
    // inside the try, so a failure there skips signing entirely.
    BasicNameValuePair[] params2 = new BasicNameValuePair[5];
    params2[0] = new BasicNameValuePair("merchantId", String.valueOf(userPrefs.getMerchantId()));
    params2[1] = new BasicNameValuePair("ticketId", userPrefs.getTicketId());
    params2[2] = new BasicNameValuePair("userId", userPrefs.getUserId());
    try {
      long now = new Date().getTime();
      CryptoHelper helper = new CryptoHelper(KeyProvider.getKey());
      String tdif = helper.encrypt(userPrefs.getTimeDiff());
      params2[3] = new BasicNameValuePair("tdif", tdif);
      params2[4] = new BasicNameValuePair("appTime", String.valueOf(now));
      // The string lists merchantId, appTime, tdif, ticketId and userId in that order, which
      // differs from the array order passed to the signer, and then appends the signature as
      // signMsg.
      String params =
          new StringBuilder()
              .append("merchantId=")
              .append(userPrefs.getMerchantId())
              .append("&")
              .append("appTime=")
              .append(now)
              .append("&")
              .append("tdif=")
              .append(tdif)
              .append("&")
              .append("ticketId=")
              .append(userPrefs.getTicketId())
              .append("&")
              .append("userId=")
              .append(userPrefs.getUserId())
              .append("&")
              .append("signMsg=")
              .append(ErrorHandler.sign(params2, KeyProvider.getKey()))
              .toString();
      String encodedParams =
          RsaUtil.encrypt(
              params, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHF0i1Gi6HeCITLHGNTqaplcfXtyUMe+n2n3lRN5YlqpdG7yY5BUASdvlFIcWMkjpV0SAZ+IU4ln2phGl60prsBsswhlHP+sxN/JeUp+BUypaAyTMLcTwN6YVViiLNMaE9zRcE+l2MlUOdKmXhi7LiaIciNDzLGEnXJGIn5r/9awIDAQAB");
      args.b("paramStrs", encodedParams);
      // r carries a fresh random number on every call, so no two requests send identical fields.
      args.b("r", String.valueOf(Math.random()));
    } catch (Exception e) {
      LogUtil.error(e.getMessage(), e);
      return;
    }
    com.lidroid.xutils.e http = new com.lidroid.xutils.e();
    http.a(10000L);
    http.a(
        HttpRequest.HttpMethod.POST,
        "http://seller.example/app/order/findOrderCount",
        args,
        new OrderCountCallback(this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // Inflates against the container without attaching, so the root keeps its XML layout
    // parameters.
    rootView = inflater.inflate(R.layout.fragment_home, container, false);

    // bind the @ViewInject fields
    com.lidroid.xutils.h.a(this, rootView);
    
    // activity is assigned here rather than in onAttach. updateTabState and the UserPrefs below
    // depend on it.
    activity = getActivity();
    userPrefs = new UserPrefs(activity, "userinfo");
    Typeface typeface = FontUtil.getTypeface(getActivity());
    pendingOrderText.setTypeface(typeface);
    pendingRefundText.setTypeface(typeface);
    shippedText.setTypeface(typeface);
    completedText.setTypeface(typeface);
    // Must come after userPrefs is created, because every loader reads merchant and user data from
    // it.
    refreshAll();
    handler.postDelayed(new HomeInitTask(this), 100);
    
    new ActivityTracker().track(getActivity());
    return rootView;
  }

  @Override
  public void onDetach() {
    // After super.onDetach, the support Fragment's private mChildFragmentManager is set to null by
    // reflection, so a reattached fragment does not keep a child manager tied to the old activity.
    // A support library without that field makes this throw RuntimeException.
    super.onDetach();

    // clear the support library's child fragment manager field
    try {
      Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
      childFragmentManager.setAccessible(true);
      childFragmentManager.set(this, null);
    } catch (NoSuchFieldException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void onPause() {
    Log.w("\u767e\u5ea6\u7edf\u8ba1", "HomeFragment.onPause()");

    super.onPause();
    // Reported after the superclass call, pairing with the StatService.onResume call made on
    // resume.
    StatService.onPause(this);
  }

  @Override
  public void onResume() {
    Log.w("\u767e\u5ea6\u7edf\u8ba1", "HomeFragment.onResume()");

    super.onResume();
    StatService.onResume(this);
  }
  
  @Override
  public void onDestroyView() {
    // The logo's drawable must be a BitmapDrawable or null; any other type fails the cast. The
    // isRecycled check stops a bitmap from being recycled twice before the view is torn down.
    if(logoImage != null){
      BitmapDrawable bd = (BitmapDrawable) logoImage.getDrawable();
      if(bd != null){
        Bitmap bitmap = bd.getBitmap();
        if(bitmap != null && !bitmap.isRecycled()){
          bitmap.recycle();
        }
      }
    }

    super.onDestroyView();
  }
}
