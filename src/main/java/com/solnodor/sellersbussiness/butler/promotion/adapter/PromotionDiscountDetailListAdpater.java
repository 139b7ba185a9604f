/*
 * Shows the price-discount detail rows of a promotion. Each row holds a category name, a 1-based
 * index, two prices and two purchase limits, where a limit of 0 shows as "无限制". Each row also
 * holds a block of attribute label and value TextViews built at bind time from the item's
 * sub-attribute map, with two pairs on each line of a RelativeLayout. Rows are reused through a
 * DiscountDetailListHolder kept in the view's tag, and setHolderData clears and rebuilds the
 * dynamic block on every bind.
 */
package com.solnodor.sellersbussiness.butler.promotion.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.productPreserve.bean.vo.SubProductAttributeVo;
import com.solnodor.sellersbussiness.butler.promotion.bean.vo.InshopPromPriceDetailVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * <p>
 * Title: 商品活动降价Adapter
 * </p>
 */
public class PromotionDiscountDetailListAdpater extends BaseAdapter {
	
	private Activity context = null;
	
	private List<InshopPromPriceDetailVo> detailList=new ArrayList<InshopPromPriceDetailVo>();
	
	private LayoutInflater inflater;
	
	/**
	 * This constructor leaves context and inflater null. getView passes context to
	 * LayoutInflater.from and to the new TextViews, so binding needs the two-argument constructor.
	 */
	public PromotionDiscountDetailListAdpater (){
		
	}
	
	public PromotionDiscountDetailListAdpater(List<InshopPromPriceDetailVo> detailList,Activity context){
	     this.context=context;
		 this.detailList=detailList;
	     inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return detailList.size();
	}

	@Override
	public Object getItem(int position) {
		return detailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The inflater is fetched again from the same context on every call, which replaces the
		// one set in the constructor.
		inflater = LayoutInflater.from(context);
		
		DiscountDetailListHolder holder=null;
		// The item is read before the branch, so new rows and recycled rows are bound the same
		// way.
		InshopPromPriceDetailVo inshopPromcode = detailList.get(position);
		
		if (convertView==null) {
             convertView=inflater.inflate(R.layout.promotion_discount_detail_list_item, null);
             holder=new DiscountDetailListHolder(convertView,position);
             convertView.setTag(holder);
        }else {
             holder=(DiscountDetailListHolder) convertView.getTag();
        }
		
		holder.setHolderData(inshopPromcode, position);
		return convertView;
	}
	
	public List<InshopPromPriceDetailVo> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<InshopPromPriceDetailVo> detailList) {
		this.detailList = detailList;
	}

	private class DiscountDetailListHolder {

		TextView productCategoryName, subProductsNumImage,discountYhdPrice,discountPrice,purchaseNumForOne,totalNum;
		/**
		 * The position is refreshed on each bind and used for the 1-based index text.
		 */
		int position;
		/**
		 * This layout holds only the TextViews that are generated at bind time, and setHolderData
		 * empties it first.
		 */
		RelativeLayout dynamicPropertiesLo;
		

		DiscountDetailListHolder(View view, int position) {
			this.position = position;
			
			productCategoryName = (TextView) view.findViewById(R.id.product_category_name);
			subProductsNumImage = (TextView) view.findViewById(R.id.discount_num_image);
			dynamicPropertiesLo = (RelativeLayout) view.findViewById(R.id.relativeLayout);
			discountYhdPrice = (TextView) view.findViewById(R.id.discount_yhd_price);
			discountPrice = (TextView) view.findViewById(R.id.discount_price);
			purchaseNumForOne = (TextView) view.findViewById(R.id.purchase_num_for_one_person);
			totalNum = (TextView) view.findViewById(R.id.purchase_total_num);
		}
       
		 public void setHolderData(InshopPromPriceDetailVo property,
					int position) {
			            this.position=position;

				        //获取属性的Map集合
				        Map<String,String> attrMap=property.getSubMap();
				        
				        List<SubProductAttributeVo> attrList = new ArrayList<SubProductAttributeVo>();
				        
				        Set<String> keys = attrMap.keySet();
				        String key = "";
				        
				        //遍历Map集合
				        for (Iterator it =keys.iterator(); it.hasNext();) {
				             key = (String) it.next();
				             SubProductAttributeVo attr=new SubProductAttributeVo();
				             attr.setLabel(key);
				             attr.setValue(attrMap.get(key));
				             attrList.add(attr);
				        }
				        // dynamicPropertiesLo is cleared on every bind, so a recycled row
				        // shows only the attribute views of the current item.
				        dynamicPropertiesLo.removeAllViews();
				        if (!attrList.isEmpty()) {
							int count =4;
							int chk_id = 1000;
							int rowCount;// 行数，每行显示两个属性
							// rowCount is size / 2 rounded up, so 4 attributes give 2 rows and 5
							// attributes give 3.
							if(attrMap.size() % 2 == 0) {
								rowCount = attrMap.size() / 2;
							} else {
								rowCount = (attrMap.size() / 2 ) + 1;
							}
							for (int i = 0; i < rowCount; i++) {
								TextView textView;
								RelativeLayout.LayoutParams relativeLayoutParams;
								textView = new TextView(context);
								// chk_id starts at 1000 and grows by 10 before each row. Row 0
								// uses ids 1010 to 1013 and row 1 uses 1020 to 1023, so each row
								// has its own id block for the RIGHT_OF and BELOW rules.
								textView.setId(chk_id += 10);
								relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								if (i ==0 ) {
									relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
									relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								} else {
									// Each later row puts its first label under the first label of
									// the row above, which has id chk_id - 10.
									relativeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, chk_id -10);
									relativeLayoutParams.addRule(RelativeLayout.BELOW, chk_id -10);
								}
								textView.setText(
										attrList.get(i * 2).getLabel() + ":");
								textView.setPadding(2, 15, 5,
												15);
								textView.setLayoutParams(relativeLayoutParams);
								dynamicPropertiesLo.addView(textView);
								// Three more views follow the row's first label. j=1 is the value
								// of attribute i*2, j=2 is the label of attribute i*2+1, and j=3
								// is that attribute's value. Each view sits to the right of the
								// one before it, which has id chk_id + j - 1.
								for (int j = 1; j < count; j++) {
									try {
										textView = new TextView(context);
									} catch (Exception e) {
										break;
									}
									try {
										textView.setId(chk_id + j);
										if(j == 1) {
											textView.setText(attrList.get(i * 2)
													.getValue());
										} else if (j ==2) {
											// With 3 attributes, row 1 has no index 3, so get
											// throws. The catch then breaks out, and that row
											// keeps only its first label and value; the TextView
											// already created is never added.
											textView.setText(attrList.get((i * 2) + 1)
													.getLabel() + ":");
										} else {
											textView.setText(attrList.get((i * 2) + 1)
													.getValue());
										}
										textView.setPadding(5, 15, 5, 15);
									} catch (Exception e) {
										break;
									}
									relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
									relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, chk_id + j - 1);
									relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, chk_id + j - 1);
									textView.setLayoutParams(relativeLayoutParams);
									dynamicPropertiesLo.addView(textView);
								}
							}
						}
				        
				        
				        productCategoryName.setText(property.getCategoryName());
				        // The index is shown 1-based, so position 0 shows as "1".
				        subProductsNumImage.setText(String.valueOf(this.position + 1));
				        discountYhdPrice.setText(property.getYhdPrice() != null ? property.getYhdPrice()+"" : "") ;
				        discountPrice.setText(property.getProductPromPrice() != null ? property.getProductPromPrice()+"" : "");
				        // Both limits show "无限制" when the value is 0 and the number otherwise.
				        purchaseNumForOne.setText(property.getUserPriceLimitNumber().intValue() == 0 ?"无限制":property.getUserPriceLimitNumber()+"");
				        totalNum.setText(property.getSpecialPriceLimitNumber().intValue() == 0 ?"无限制":property.getSpecialPriceLimitNumber()+"");
				        
				       
			
		}
	}

}
