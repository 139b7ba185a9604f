/*
 * Backs an expandable contacts list: groups come from a list, each group's contacts from a map
 * keyed by group index, and a pinned header is driven through the TreeHeaderAdapter methods. Group
 * rows show name, online and total counts and an expand indicator; child rows show an avatar, from
 * the application's bitmap utilities or an online or offline default, and a remark or user name.
 * Header click states are kept per group. deleteContract asks the server to drop a contact from
 * its group and, on success, clears the group data of the matching local contact and talk records.
 */
package com.solnodor.sellersbussiness.butler.im.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BulterResponseCode;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ContractsGroupsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.butler.im.bean.entity.TalkRecordsEntity;
import com.solnodor.sellersbussiness.butler.im.biz.ImageLoadCallback;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ExpandableListAdapter extends BaseExpandableListAdapter implements TreeHeaderAdapter{

	private List<ContractsGroupsEntity> mGroup;
	/**
	 * Keyed by group position, so every group index the list asks about needs an entry here.
	 */
	private Map<Integer, List<RecentContractsEntity>> mChildren;
	private final LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Local database that deleteContract updates after the server confirms a removal.
	 */
	private DbUtils db;
	private ListView listView;
	private SharePreferenceUtil spu;
  /**
   * Header click status per group position; groups never clicked report 0.
   */
  private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
	public List<RecentContractsEntity> customerList = new ArrayList<RecentContractsEntity>();
	private Drawable headPicOfflie;
	private Drawable headPicOnline;

	public ExpandableListAdapter(Context context, List<ContractsGroupsEntity> group,
                               Map<Integer, List<RecentContractsEntity>> children, ListView listView) {
		mGroup = group;
		mChildren = children;
		mContext = context;
		spu = new SharePreferenceUtil(mContext, "userinfo");
		db = DbKit.getDatabase();
		this.listView = listView;
		this.mInflater = LayoutInflater.from(context);
		headPicOfflie = mContext.getResources().getDrawable(R.drawable.cuspic_default);
		headPicOnline = mContext.getResources().getDrawable(R.drawable.head_blank_online);

	}

	@Override
	public int getGroupCount() {
		return mGroup.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {                             
		return mChildren.get(groupPosition).size();
	}

	@Override
	public ContractsGroupsEntity getGroup(int groupPosition) {
		// Returns null when there are no groups; a negative position falls back to the first
		// group.
		return mGroup.size() > 0 ? groupPosition >= 0 ? mGroup.get(groupPosition) : mGroup.get(0) : null;
	}

	@Override
	public RecentContractsEntity getChild(int groupPosition, int childPosition) {
		// Returns null only when the map is empty; otherwise the group must have an entry and the
		// child index must be in range.
		return !mChildren.isEmpty() ? mChildren.get(groupPosition).get(childPosition) : null;

	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within a group, so the same id repeats across groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                           ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contracts_groups, null);
		}
		TextView groupName = (TextView) convertView.findViewById(R.id.contracts_groups_name);
		// When getGroup returns null, the name and counts of a reused row keep their previous
		// text.
		if (getGroup(groupPosition) != null) {
			groupName.setText(getGroup(groupPosition).getGroupName());
		}
		//在线人数
		TextView onlineNum = (TextView) convertView.findViewById(R.id.online_num);
		//联系人总数
		TextView totalNum = (TextView) convertView.findViewById(R.id.contracts_total_num);
		if (getGroup(groupPosition) != null) {
			onlineNum.setText(String.valueOf(getGroup(groupPosition).getOnlineNum()));
			totalNum.setText(String.valueOf(getGroup(groupPosition).getTotalNum()));
		}

		ImageView indicator = (ImageView) convertView.findViewById(R.id.contracts_groups_pull_down);
		// The indicator is set on every bind, since a reused row may come from a group in the
		// other state.
		if (isExpanded) {
			indicator.setImageResource(R.drawable.contracts_groups);
		} else {
			indicator.setImageResource(R.drawable.contracts_groups_unexpand);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                           View convertView, ViewGroup parent) {
		RecentContractsEntity contractsEntity = mChildren.get(groupPosition).get(childPosition);
		// A newly inflated row gets a holder as its tag and is bound at once; a reused row is
		// rebound through its existing holder.
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.contract_item, null);
			ContractItemHolder holder = new ContractItemHolder(convertView, childPosition);
			convertView.setTag(holder);
			if (mChildren.get(groupPosition) != null) {
				holder.setContractHolderData(contractsEntity, childPosition);
			}
		}else{
			ContractItemHolder holder = (ContractItemHolder) convertView.getTag();
			holder.setContractHolderData(contractsEntity, childPosition);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// Example with 3 children: childPosition 2 returns 2, 0 or 1 returns 1, and -1 returns 0.
		// For an empty group childCount - 1 is -1, so the first test matches and -1 returns 2.
		final int childCount = getChildrenCount(groupPosition);
		// 2: 被推上去, 0: 隐藏, 1: 可见
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Copies the group's name and its online and total counts into the pinned header, using the
	 * same view ids as a group row.
	 */
	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.contracts_groups_name)).setText(getGroup(groupPosition).getGroupName());
		((TextView) header.findViewById(R.id.online_num)).setText(String.valueOf(getGroup(groupPosition).getOnlineNum()));
		((TextView) header.findViewById(R.id.contracts_total_num)).setText(String.valueOf(getGroup(groupPosition).getTotalNum()));
	}

  @Override
  public void onHeadViewClick(int groupPosition, int status) {
    // Stores the latest status for the group, replacing any earlier one.
    groupStatusMap.put(groupPosition, status);
  }

  @Override
  public int getHeadViewClickStatus(int groupPosition) {
      // Falls back to 0 when the group has no stored status.
      return groupStatusMap.containsKey(groupPosition) ? groupStatusMap.get(groupPosition) : 0;
  }

  class ContractItemHolder {
		private RoundImageView customerImage;
		private TextView customerId;
		private TextView customerName;
		private int position;
		private ExpandableListAdapter adapter;
		private SharePreferenceUtil spu;

		public ContractItemHolder(View view, int position) {
			this.position = position;
			spu = new SharePreferenceUtil(mContext, "userinfo");
			this.customerImage = ((RoundImageView) view.findViewById(R.id.customimage));
			this.customerName = ((TextView) view.findViewById(R.id.customname));
		}

		public void setContractHolderData(RecentContractsEntity customer, int indexpostion) {
			try {
				this.position = indexpostion;
				if (!StringUtils.isEmpty(customer.getLogoUrl())) {
					// The callback is built with the contact's online flag and handed to the
					// shared bitmap utilities together with the avatar view and address.
					ImageLoadCallback imageLoadCallback = new ImageLoadCallback(customer.isOnline());
					MyApplication.getInstance().getBitmapUtils().display(customerImage, customer.getLogoUrl(), imageLoadCallback);
				} else {
					if (customer.isOnline()) {
						customerImage.setImageDrawable(headPicOnline);
					} else {
						customerImage.setImageDrawable(headPicOfflie);
					}
				}
				// A non-empty remark is preferred; a null or empty one shows the user name
				// instead.
				if (customer.getCsrRemark() != null && !"".equals(customer.getCsrRemark())) {
					customerName.setText(customer.getCsrRemark());
				} else {
					customerName.setText(customer.getUerName());
				}

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
   * 将该联系人从所在的联系人分组中删除
   * @param recentContractsEntity
   */
  private void deleteContract(final RecentContractsEntity recentContractsEntity) {
      // Sends the ticket, the contact's group and member ids, and a random t value that gives each
      // request a different query string.
      RequestParams params = new RequestParams();
      params.addQueryStringParameter("sut", spu.getTicket());
      params.addQueryStringParameter("groupId", recentContractsEntity.getGroupId() + "");
      params.addQueryStringParameter("memberId", recentContractsEntity.getMemberId() + "");
      params.addQueryStringParameter("t", Math.random()+"");
      CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "http://im.seller.example/csr/inshop/customerGroup/delMember.action", params, new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> response) {
          // An empty reply body is reported with the same network error toast as a failed request.
          if (StringUtils.isEmpty(response.result)){
            ToastUtils.showShortToast(mContext, "网络请求异常，请稍后再试！");
          }else{
            try{
              CommonBean bean = new CommonParse().parse(response.result);
              // Success needs a parsed bean, a non-empty result text and the success code;
              // otherwise nothing is changed or shown.
              if (bean != null && !TextUtils.isEmpty(bean.getShttpResult()) && bean.getCode() == BulterResponseCode.SUCCESS.code()){
                //清除本地联系人的分组信息
                try {
                  // Both lookups match the logged-in user's id in csrId and the contact's userId,
                  // and only the first matching row of each table is changed.
                  RecentContractsEntity contractsEntity = db.findFirst(Selector.from(RecentContractsEntity.class).where("csrId", "=", spu.getUserId())
                          .and("userId", "=", recentContractsEntity.getUserId()));
                  TalkRecordsEntity talkRecordsEntity = db.findFirst(Selector.from(TalkRecordsEntity.class).where("csrId", "=", spu.getUserId())
                          .and("userId", "=", recentContractsEntity.getUserId()));
                  if (contractsEntity != null) {
                    // Group 0, an empty remark and member id "0" are the values written to detach
                    // the contact from its group.
                    contractsEntity.setGroupId(0);
                    contractsEntity.setCsrRemark("");
                    contractsEntity.setMemberId("0");
                    db.saveOrUpdate(contractsEntity);
                  }
                  if (talkRecordsEntity != null) {
                    // The talk record has no group id set here, so only its remark and member id
                    // are reset.
                    talkRecordsEntity.setCsrRemark("");
                    talkRecordsEntity.setMemberId("0");
                    db.saveOrUpdate(talkRecordsEntity);
                  }
                  ToastUtils.showShortToast(mContext, "删除顾客成功！");
                } catch (DbException e) {
                  e.printStackTrace();
                }
              }
            }catch (JSONException e){
              e.printStackTrace();
            }
          }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
          ToastUtils.showShortToast(mContext, "网络请求异常，请稍后再试！");
        }
      });
  }

}
