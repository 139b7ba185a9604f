/*
 * Binds a list of recent contacts to rows that show an avatar and a display name. getView reuses
 * each row's holder, which records the row position and either starts an asynchronous avatar load
 * or sets a default drawable. The loader later calls handleCallback with that holder and position,
 * and the result is applied only if the holder still shows that position. Avatars of offline
 * contacts are drawn in gray and those of online contacts in colour.
 */
package com.solnodor.sellersbussiness.butler.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.im.bean.entity.RecentContractsEntity;
import com.solnodor.sellersbussiness.platform.loader.ImageCacheLoader;
import com.solnodor.sellersbussiness.platform.util.commons.LOGGER;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;
import com.solnodor.sellersbussiness.platform.util.picture.PicUtils;
import com.solnodor.sellersbussiness.platform.views.RoundImageView;

import java.util.List;

public class ContractListAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	/**
	 * Public and shared with callers: addCustomer and getJsonList work on this same list object,
	 * and handleCallback reads it by position when a load finishes.
	 */
	public List<RecentContractsEntity> customerList = null;
	private Drawable headPicOfflie;
	private Drawable headPicOnline;
	private Context mContext;
	/**
	 * One loader serves every row; the holder is passed as the callback's index and the row
	 * position as seqnum.
	 */
	private ImageCacheLoader mImageCasheLoader = new ImageCacheLoader(10, 3,
			false, false) {
		@Override
		protected void handleCallback(Bitmap bitmap, String argsUrl, int seqnum,
				final Object index,
				com.solnodor.sellersbussiness.platform.loader.ImageCacheLoader.ImageState state) {
			if (index == null) {
				return;
			}
			try {
				ContractItemHolder tmpholder = (ContractItemHolder) index;
				// A recycled row may have been rebound to another position while the load ran, so
				// the late bitmap is recycled instead of being shown in the wrong row.
				if (tmpholder.position != seqnum) {
					if (bitmap != null) {
						bitmap.recycle();
					}
					return;
				}

				if (state == ImageCacheLoader.ImageState.Error) {
					tmpholder.customerImage.setImageDrawable(headPicOfflie);
					return;
				} else if (state == ImageCacheLoader.ImageState.Success) {
					// Online state is read when the callback runs, so a successful load for an
					// offline contact is shown through PicUtils.getGrayBitmap.
					RecentContractsEntity customer = customerList.get(seqnum);
					if (customer.isOnline()) {
						tmpholder.customerImage.setImageBitmap(bitmap);
					} else {
						tmpholder.customerImage.setImageBitmap(PicUtils
								.getGrayBitmap(bitmap));
					}
					return;
				}
				// Any state other than Error or Success also falls back to the offline default
				// picture.
				tmpholder.customerImage.setImageDrawable(headPicOfflie);

			} catch (Exception e) {
				LOGGER.e("e", e.getMessage());
			}

		}
	};


	public ContractListAdapter(Context mcontext,
			List<RecentContractsEntity> customerBindIDList) {
		this.mContext = mcontext;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.customerList = customerBindIDList;
		headPicOfflie = mContext.getResources().getDrawable(
				R.drawable.cuspic_default);
		headPicOnline = mContext.getResources().getDrawable(
				R.drawable.head_blank_online);

	}

	/**
	 * Online contacts go to the head of the list and offline ones to its tail; the adapter is not
	 * notified here, so rows change only after notifyDataSetChanged.
	 */
	public void addCustomer(RecentContractsEntity customer) {
		if (customer.isOnline()) {
			customerList.add(0, customer);
		} else {
			customerList.add(customer);
		}
	}

	@Override
	public int getCount() {

		return customerList.size();
	}


	public List<RecentContractsEntity> getJsonList() {
		return this.customerList;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise the position must be in range.
		return customerList != null && customerList.size() != 0 ? customerList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		try {
			ContractItemHolder holder = null;
			// A fresh row gets a new holder stored as its tag; a reused row keeps its holder,
			// which is rebound to the new position below.
			if (view == null) {
				view = this.mInflater.inflate(R.layout.contract_item, null);
				holder = new ContractItemHolder(view, position);
				view.setTag(holder);
			} else {
				holder = (ContractItemHolder) view.getTag();
			}
			RecentContractsEntity customer = customerList.get(position);
			holder.SetContractHolderData(customer, position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	class ContractItemHolder {
		private RoundImageView customerImage;
		private TextView customerId;
		private TextView customerName;
		private int position;

		public ContractItemHolder(View view, int position) {
			this.position = position;
			this.customerImage = ((RoundImageView) view
					.findViewById(R.id.customimage));
			this.customerName = ((TextView) view.findViewById(R.id.customname));
		}

		public void SetContractHolderData(RecentContractsEntity customer,
				int indexpostion) {
			try {
				// Set before the load starts so that handleCallback can compare it with the
				// position that load was started for.
				this.position = indexpostion;
				if (!StringUtils.isEmpty(customer.logoUrl)) {
					mImageCasheLoader.loadBitmap(customer.logoUrl, true, this,
							this.position);
				} else {
					if (customer.isOnline()) {
						customerImage.setImageDrawable(headPicOnline);
					} else {
						customerImage.setImageDrawable(headPicOfflie);
					}
				}
				// A non-empty remark takes priority over the user name, e.g. remark "VIP" shows
				// "VIP", while a null or empty remark shows uerName.
				if (customer.getCsrRemark() != null
						&& !"".equals(customer.csrRemark)) {
					customerName.setText(customer.csrRemark);
				} else {
					customerName.setText(customer.uerName);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
