/*
 * Backs a list view of contact groups: each row shows the group's name and an edit icon that is
 * visible only while showEditImage is set. The adapter keeps the list it was given and changes it
 * in place through addItem and removeItem. Neither of these calls notifyDataSetChanged, so the
 * caller must do that afterwards for the view to refresh.
 */
package com.solnodor.sellersbussiness.butler.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.CommonHttpUtils;
import com.solnodor.sellersbussiness.butler.im.bean.entity.ContractsGroupsEntity;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	private List<ContractsGroupsEntity> contractsGroupsEntityList;
	private Context context;
	private boolean showDeleteTv;
	private boolean showEditImage;
	private static SharePreferenceUtil spu;

	public GroupListAdapter(List<ContractsGroupsEntity> contractsGroupsEntityList, Context context) {
		this.contractsGroupsEntityList = contractsGroupsEntityList;
		this.context = context;
		// Each new adapter replaces this static preferences helper, so every instance shares the
		// one built with the latest context.
		spu= new SharePreferenceUtil(this.context,"userinfo");
	}

	/**
	 * @return the contractsGroupsEntityList
	 */
	public List<ContractsGroupsEntity> getContractsGroupsEntityList() {
		return contractsGroupsEntityList;
	}

	/**
	 * @param contractsGroupsEntityList
	 *            the contractsGroupsEntityList to set
	 */
	public void setContractsGroupsEntityList(List<ContractsGroupsEntity> contractsGroupsEntityList) {
		this.contractsGroupsEntityList = contractsGroupsEntityList;
	}

	public boolean isShowEditImage() {
		return showEditImage;
	}

	public void setShowEditImage(boolean showEditImage) {
		this.showEditImage = showEditImage;
	}


	public boolean isShowDeleteTv() {
		return showDeleteTv;
	}

	public void setShowDeleteTv(boolean showDeleteTv) {
		this.showDeleteTv = showDeleteTv;
	}

	@Override
	public int getCount() {
		// A null list makes this throw, so the constructor and setContractsGroupsEntityList need a
		// non-null list.
		return contractsGroupsEntityList.size();
	}

	@Override
	public ContractsGroupsEntity getItem(int position) {
		return contractsGroupsEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids move when an earlier item is removed.
		return position;
	}

	public void removeItem(int position) {
		// Throws IndexOutOfBoundsException when position is outside 0 to size-1. All later items
		// shift down by one.
		contractsGroupsEntityList.remove(position);
	}

	/**
	 * 添加item
	 * 
	 * @param contractsGroupsEntity
	 */
	public void addItem(ContractsGroupsEntity contractsGroupsEntity) {
		// This is a linear scan by group name, which keeps names unique. For example, if "Friends"
		// is already listed, adding another "Friends" returns with no change. TextUtils.equals
		// treats two null names as equal, so only one nameless group can be added.
		for (ContractsGroupsEntity i : contractsGroupsEntityList) {
			if (TextUtils.equals(contractsGroupsEntity.getGroupName(), i.getGroupName())) {
				return;
			}
		}
		contractsGroupsEntityList.add(contractsGroupsEntity);
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// A recycled row is reused as it is, and only a missing row is inflated.
		if (view == null) {
			view = View.inflate(context, R.layout.group_manager_item, null);
		}
		TextView groupName = (TextView) view.findViewById(R.id.group_name);
		final ImageView editGroupItem = (ImageView) view.findViewById(R.id.edit_group_item);
		final ContractsGroupsEntity contractsGroupsEntity = getItem(position);
		groupName.setText(contractsGroupsEntity.getGroupName());
		// Both branches set visibility because a recycled row may still carry the state from its
		// previous position.
		if (showEditImage) {
			editGroupItem.setVisibility(View.VISIBLE);
		} else {
			editGroupItem.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	private void deleteGroup(int groupId, final int position) {
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sut",spu.getTicket());
		params.addQueryStringParameter("groupId",String.valueOf(groupId));
		params.addQueryStringParameter("t", ""+Math.random());
		CommonHttpUtils.getInstance().request(HttpRequest.HttpMethod.GET, "https://webim.example/csr/inshop/customerGroup/delGroup.action", params, new RequestCallBack<String>() {

			// 请求失败时回调:(error,请求失败过滤后的message(网络错误，Timeout等等)
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showShortToast(context, "网络请求失败，请稍后再试！");
			}

			// 请求成功时回调:(responseInfo，服务端返回数据设置的JSON字符串)
			public void onSuccess(ResponseInfo<String> responseInfo) {
				removeItem(position);
				notifyDataSetChanged();
				ToastUtils.showShortToast(context, "删除好友分组成功");
			}
		});
	}
}
