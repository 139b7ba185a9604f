/*
 * Binds a list of ProductForPromotion items to rows showing name, category, price and an image.
 * xUtils BitmapUtils loads each image asynchronously with a placeholder and fades it in when it
 * arrives. The constructor sets up the placeholder, the failure image and the bitmap format once.
 * getView then fills each row from the caller-owned list.
 */
package com.solnodor.sellersbussiness.butler.promotion.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.promotion.bean.vo.ProductForPromotion;
import com.solnodor.sellersbussiness.platform.photos.BitmapHelp;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PromotionProductListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list, so the adapter reads that list
	 * directly and sees the caller's changes.
	 */
	private List<ProductForPromotion> productList = new ArrayList<ProductForPromotion>();
	private BitmapUtils bitmapUtils;
	/**
	 * Used when a product has no image URL, and configured as the loading and failure image.
	 */
	private Drawable productDef;
	private Context context = null; 
	/**
	 * 传入List
	 * 
	 * @param productList
	 * @param context
	 */
	public PromotionProductListAdapter(List<ProductForPromotion> productList,Context context) {
		this.productList = productList;
		this.context = context;
		productDef = context.getResources().getDrawable(R.drawable.product_def);
		bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.product_def);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.product_def);
		// RGB_565 stores two bytes per pixel instead of four and drops alpha, which lowers memory
		// for list images.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 /**
	  * Start layer of the fade-in transition.
	  */
	 private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
	  /**
	   * 使图片逐渐出现
	   *
	   * @param imageView 容器
	   * @param bitmap 照片
	   */
	  @SuppressWarnings("deprecation")
	private  void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
	    // Cross-fades from the transparent layer to the bitmap over 500 ms.
	    final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
	      TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap)
	    });
	    imageView.setImageDrawable(transitionDrawable);
	    transitionDrawable.startTransition(500);
	  }
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		LayoutInflater inflater =  LayoutInflater.from(context);
		//输出对应layout文件夹下的xml文件，并转换成view对象
		ProductImageHolder holder;
		if (view == null) {
			view = inflater
					.inflate(R.layout.promotion_product_list_item, null);
			holder = new ProductImageHolder(view, position);
			view.setTag(holder);
		} else {
			holder = (ProductImageHolder) view.getTag();
		}
		// These text views are looked up on every bind, not cached in the holder.
		TextView productNameView = (TextView) view.findViewById(R.id.promotion_product_name);
		TextView categoryName = (TextView) view.findViewById(R.id.product_category);
		TextView yhdPriceValue = (TextView) view.findViewById(R.id.manlijian_yhd_price_value);
		ProductForPromotion product = productList.get(position);
		holder.setProductImageData(product, position);
		// A null entry skips all binding, so the row keeps whatever a recycled view last showed.
		if (product != null) {
			// 设置图片
			String productPicUrl = product.getProductImgUrl();
			// An empty URL sets the placeholder straight away and starts no load.
			if (!StringUtils.isEmpty(productPicUrl)) {
				bitmapUtils.display(holder.productImage, productPicUrl,
						new CustomBitmapLoadCallBack(holder));
			} else {
				holder.productImage.setImageDrawable(productDef);
			}
			productNameView.setText(product.getProductName());
			// A null price or category is shown as an empty string.
			yhdPriceValue.setText(product.getYhdPrice() != null ?  product.getYhdPrice().toString() : "");
			categoryName.setText(product.getCategoryName() != null ? product.getCategoryName().toString() : "");
		}
		return view;
	}

	private class ProductImageHolder {
		int position;
		ImageView productImage;

		ProductImageHolder(View view, int position) {
			this.position = position;
			productImage = (ImageView) view.findViewById(R.id.promotion_product_image);
		}

		public void setProductImageData(ProductForPromotion product,
				int indexpostion) {
			try {
				// Only the row position is recorded.
				this.position = indexpostion;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The list view is not told about the change here, so callers need notifyDataSetChanged
	 * afterwards.
	 */
	public void setProductList(List<ProductForPromotion> list) {
		this.productList = list;
	}

	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
	      public CustomBitmapLoadCallBack(ProductImageHolder holder) {
	      }

	      @Override
	      public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
	      }

	      @Override
	      public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
	          BitmapDisplayConfig config, BitmapLoadFrom from) {
	        // Replaces the default display so each loaded bitmap fades in instead of appearing at
	        // once.
	        fadeInDisplay(container, bitmap);
	      }
	    }
	
}
