/*
 * Binds a list of promotion gift products to list rows that show an image, the name, two prices,
 * the number of vouchers needed and a purchase-limit label with its count. The constructor points
 * the shared BitmapUtils at a placeholder image for loading and failure, and at a bitmap format.
 * getView reuses rows through a ProductImageHolder kept in the view's tag and starts an
 * asynchronous image load. The load's callback hands the bitmap to fadeInDisplay.
 * getTotalLimitTypeStr turns the limit type into the label text, and a limit type of null or 0
 * also hides the count view.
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

public class GiftProductListAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * This field is static, so every adapter instance shares one loader, and each constructor call
	 * applies the placeholder and format settings to it again.
	 */
	public static BitmapUtils bitmapUtils;
	private Drawable productDef;
	/**
	 * The constructor and setProductList store the caller's list by reference, without copying it,
	 * and getCount and getView read that list directly.
	 */
	private List<ProductForPromotion> productList=new ArrayList<ProductForPromotion>();
	
	//自定义的加载图片的回调函数 
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		/**
		 * The holder argument is not stored, because onLoadCompleted receives the target ImageView
		 * as its container.
		 */
		public CustomBitmapLoadCallBack(ProductImageHolder holder) {
		}

		/**
		 * The default callback would show the bitmap at once; this override fades it in instead.
		 */
		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
				BitmapDisplayConfig config, BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}

		/**
		 * This override is empty, so nothing changes on screen while the download is in progress.
		 */
		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
		}
	}


	public GiftProductListAdapter(List<ProductForPromotion> list,Context context){
	       this.productList=list;
	       this.context=context;
	       productDef = context.getResources().getDrawable(R.drawable.product_def);
		   // RGB_565 is set below, which takes 2 bytes per pixel instead of the 4 that ARGB_8888
		   // needs and has no alpha channel.
		   bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
		   // 设置默认加载的图片
		   bitmapUtils.configDefaultLoadingImage(R.drawable.product_def);
		   
		   // 设置加载失败的图片
		   bitmapUtils.configDefaultLoadFailedImage(R.drawable.product_def);
		   
		   // 设置加载图片的格式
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
		// The position also serves as the id, so an item's id changes when the list is reordered
		// or replaced.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		LayoutInflater inflater=LayoutInflater.from(this.context);
		
		ProductImageHolder holder=null;
		ProductForPromotion productVo =null;
				
		// The layout is inflated only when there is no recycled row. It is inflated with a null
		// parent, so the layout params on the item layout's root are not applied.
		if (convertView==null) {
             convertView=inflater.inflate(R.layout.gift_product_list_item, null);
             holder=new ProductImageHolder(convertView,position);
             convertView.setTag(holder);
             
        }else {
             holder=(ProductImageHolder) convertView.getTag();
        }
		
		// 商品名称
		TextView productNameView = (TextView) convertView.findViewById(R.id.gift_product_name);
		// 1号店价格
		TextView yhdPrice = (TextView) convertView.findViewById(R.id.gift_product_price);
		// 活动价
		TextView activityPrice = (TextView) convertView.findViewById(R.id.activity_product_price);
		// 商品所需兑换券数量
		TextView singleGiftNum = (TextView) convertView.findViewById(R.id.single_gift_num);
			
		//限购类型
		TextView totalLimitType = (TextView) convertView.findViewById(R.id.total_limit_type);
		//限购数量
		TextView limitNum = (TextView) convertView.findViewById(R.id.limit_num);
		
		// Only the image view is cached in the holder. The text views are found again with
		// findViewById on every bind.
		productVo = productList.get(position);
		
		holder.setProductImageData(productVo, position);
		
		if(productVo != null) {
			// 获取商品图片
			String productPicUrl = productVo.getProductImgUrl();
			if (!StringUtils.isEmpty(productPicUrl)) {
				// display puts the placeholder in the view first. Once the bitmap arrives,
				// CustomBitmapLoadCallBack.onLoadCompleted fades it in.
				bitmapUtils.display(holder.productImage, productPicUrl,
						new CustomBitmapLoadCallBack(holder));
			}
			//获取商品名称
		    productNameView.setText(productVo.getProductName());
			//获取商品1号店价格
			Double price = productVo.getYhdPrice();
		    // A null price becomes empty text. Double.toString prints a whole number with a
		    // decimal, so 12 shows as "12.0" and 12.5 shows as "12.5".
		    yhdPrice.setText(price == null ? "" : price.toString());
			//获取商品活动价
			activityPrice.setText(productVo.getActivityPrice() == null ? "" : productVo.getActivityPrice().toString());
			//获取该商品所需要兑换券
			singleGiftNum.setText(productVo.getSingleGiftNum() == null ? "" : String.valueOf(productVo.getSingleGiftNum().toString()));
			
			//限购类型
			totalLimitType.setText(getTotalLimitTypeStr(productVo));
			//限购数量
			if (productVo.getTotalLimitType() == null || productVo.getTotalLimitType() == 0) {
				// A limit type of null or 0 pairs with the "送完为止" label, so there is no count to
				// show. GONE also frees the view's space in the row.
				limitNum.setVisibility(View.GONE);
			} else {
				limitNum.setVisibility(View.VISIBLE);
				limitNum.setText( productVo.getRestrictNum().toString() );
			}
			
		}
		
		return convertView;
	}


    private class ProductImageHolder {

		int position;
		ImageView productImage;
		
	    ProductImageHolder(View view, int position) {
	         this.position = position;
	         productImage = (ImageView) view.findViewById(R.id.gift_product_image);
		}
		    
       //设置每个条目获取数据
		public void setProductImageData(ProductForPromotion product,
				int indexpostion) {
			try {
				position = indexpostion;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	      
    }
	
	public void setProductList(List<ProductForPromotion> productList){
	       this.productList=productList;
	}

	/**
	 * 
	 * <p>
	 * Description: 获取限购类型
	 * </p>
	 * @param product
	 * @return
	 */
	public String getTotalLimitTypeStr(ProductForPromotion product) {
		String totalLimitType = "";
		// The label depends on the type: null or 0 gives "送完为止", 1 gives the total-quantity label,
		// and every other value gives the per-day label.
		if( product.getTotalLimitType() == null || (product.getTotalLimitType().intValue() == 0)) {
			totalLimitType = "送完为止";
		} else if(product.getTotalLimitType().intValue() == 1) {
			totalLimitType = "限定总换购数量:";				
		} else {
			totalLimitType = "限定每天换购数量:";		
		}
		return totalLimitType;
	}
		
	
	/**
	 * Serves as the first layer of the fade, so the image starts out invisible.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);

	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] { TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		// The fade moves from the transparent layer to the bitmap over 500 ms.
		transitionDrawable.startTransition(500);
	}
	

	
	
}
