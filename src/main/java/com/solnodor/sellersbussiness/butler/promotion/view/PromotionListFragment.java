/*
 * Shows a three-tab promotion screen. Each of the title bar's left, center and right views swaps a
 * different list fragment into promotion_list_content through the child fragment manager, disables
 * itself and enables the other two. Setup runs 100 ms after inflation: it wires the listeners,
 * simulates a tap on the left tab so its list shows first, then sends two count requests whose
 * results relabel buttons held by MyApplication. The Activity stored in onAttach serves as the
 * context for analytics events, preferences and HTTP tasks.
 */
package com.solnodor.sellersbussiness.butler.promotion.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.CommonUtils;
import com.solnodor.sellersbussiness.butler.im.parser.ChatParse;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class PromotionListFragment extends Fragment {
	
	private static final String TAG = "PromotionListFragment";
	Bundle arguments;
	private View baseView;
	@ViewInject(R.id.promotion_list_title_bar)
	private PromotionTitleBarView myTitleBar;
	private Activity activity;
	/**
	 * Created when the fragment is constructed, so the delayed setup runnable runs on that
	 * thread's looper.
	 */
	private Handler handler = new Handler();

	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle bundle) {
		// Inflating with a null parent is what the InflateParams suppression above covers.
		baseView = inflater.inflate(R.layout.promotion_title_list, null);
		// Fills myTitleBar from its @ViewInject id; it must run before the delayed runnable
		// dereferences myTitleBar.
		ViewUtils.inject(this, baseView);
		// initEvent must run before performClick, or the simulated tap would find no listener and
		// no child list would appear.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initEvent();
				myTitleBar.getTitleLeft().performClick();
				initNums();
			}
		},100);
		return baseView;
	}
	
	private void initEvent() {
		myTitleBar.getTitleLeft().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				// A disabled view ignores touch clicks, so tapping the current tab again does not
				// rebuild its list.
				myTitleBar.getTitleLeft().setEnabled(false);
				myTitleBar.getTitleRight().setEnabled(true);
				myTitleBar.getTitleCenter().setEnabled(true);
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				PromotionOnDiscountListFragment fr = new PromotionOnDiscountListFragment();
				Bundle bundle = new Bundle();
				fr.setArguments(bundle);
				// All three tabs use the same tag, so that tag always finds whichever list is
				// current. Each switch also adds a back stack entry, and commitAllowingStateLoss
				// lets a switch go through even after state is saved.
				transaction.replace(R.id.promotion_list_content, fr, "PromotionListFragment");
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
				StatService.onEvent(activity, "ToolsPromotionAreaClick", "限时打折PV", 1);

            }
        });
		myTitleBar.getTitleCenter().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	myTitleBar.getTitleCenter().setEnabled(false);
				myTitleBar.getTitleRight().setEnabled(true);
				myTitleBar.getTitleLeft().setEnabled(true);
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				PromotionMljListFragment fr = new PromotionMljListFragment();
				Bundle bundle = new Bundle();
				// promType is 0 here and 1 for the right tab, matching the requestType values
				// passed to initNumber.
				bundle.putInt("promType", 0);
				fr.setArguments(bundle);
				transaction.replace(R.id.promotion_list_content, fr, "PromotionListFragment");
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
				StatService.onEvent(activity, "ToolsPromotionAreaClick", "满立减PV", 1);

            }
        });
		myTitleBar.getTitleRight().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	myTitleBar.getTitleRight().setEnabled(false);
				myTitleBar.getTitleLeft().setEnabled(true);
				myTitleBar.getTitleCenter().setEnabled(true);
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				PromotionGiftListFragment fr = new PromotionGiftListFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("promType", 1);
				fr.setArguments(bundle);
				transaction.replace(R.id.promotion_list_content, fr, "PromotionListFragment");
				transaction.addToBackStack(null);
				transaction.commitAllowingStateLoss();
				StatService.onEvent(activity, "ToolsPromotionAreaClick", "赠品换购PV", 1);
            }
        });
	}
	private void initNums(){
		// One request per count: type 0 relabels the Mlj button and any other value relabels the
		// gift button.
		initNumber(0);
		initNumber(1);
	}
	
	/**
	 * Appends countMljNumber to the base URL when requestType is 0, otherwise countGiftNumber. The
	 * merchant id read from the "userinfo" preferences is the only parameter.
	 */
	private void initNumber(final Integer requestType) {
		try{
			SharePreferenceUtil spu = new SharePreferenceUtil(activity, "userinfo");
			final Long merchantId = spu.getMerchantId() ;
			Map<Object,Object> paramMap = new ArrayMap<Object,Object>();
			paramMap.put("merchantId",merchantId);
			String url = "http://seller.example/app/promotion/";
 			if(requestType == 0){//满立减查看
				url = url+"countMljNumber";
			}
			else{//赠品换购查看
				url = url+"countGiftNumber";
			}
			BaseTask requestTask = new BaseTask(activity,url,paramMap,new ChatParse(),new BaseTask.ResultCallBack() {
				@Override
				public void ComTaskResult(Object bean) {
					// 结果
					if(bean != null){
						try {
							// The EXCEPTION code goes to access-check failure handling. Only code
							// 0 parses the body; any other code leaves the labels unchanged.
							if(((CommonBean)bean).getCode() == BulterResponseCode.EXCEPTION.code()){
								CommonUtils.handleAccessCheckFaild(activity);
							}
							else if(((CommonBean)bean).getCode() == 0){
								String returnstr = ((CommonBean)bean).getShttpResult();
								JSONTokener jsonParser = new JSONTokener(returnstr);
								// The cast assumes a top-level JSON object; any other value
								// throws, is logged below, and the label stays as it was.
								JSONObject temp = (JSONObject) jsonParser.nextValue();
								if(temp.has("result")){
									// getString returns the value as text, so a result of 3 yields
									// a label ending in " (3)".
									String count = temp.getString("result");
									if(requestType == 0){//满立减查看
										MyApplication.getInstance().getMljButton().setText("满立减 ("+count+")");
									}
									else{//赠品换购查看
										MyApplication.getInstance().getGiftButton().setText("赠品/换购 ("+count+")");
									}
								}
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}
					}
				}
			});
			requestTask.execute();
		}
		catch(Exception e){
			LogUtils.e(e.getMessage(),e);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
        try {
            // Nulling the support Fragment's private child manager makes getChildFragmentManager
            // build a fresh one on the next attach. If the field is absent, the exception is only
            // logged.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (IllegalArgumentException e) {
            LogUtils.e(e.getMessage(), e);
        } catch (NoSuchFieldException e) {
            LogUtils.e(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            LogUtils.e(e.getMessage(), e);
        }
	}

	/**
	 * This deprecated Activity callback is covered by the class-level suppression. The stored
	 * activity is what the listeners and initNumber use.
	 */
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same TAG, so each visible period counts as
		// one page view.
		StatService.onPageStart(getActivity(), TAG);
	}

	@Override
	public void onPause() {
		super.onPause();

		StatService.onPageEnd(getActivity(), TAG);
	}
}
