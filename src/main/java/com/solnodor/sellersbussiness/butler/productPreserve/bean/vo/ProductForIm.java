package com.solnodor.sellersbussiness.butler.productPreserve.bean.vo;

import com.solnodor.sellersbussiness.platform.bean.model.ActionBean;

/**
 * IM view of a product with prices carried as strings, so no number formatting or parsing happens
 * here.
 */
public class ProductForIm extends ActionBean{

	private String productId;
	private String title;
	private String promPrice;
	private String yhdPrice;
	private String imgUrl;
	/**
	 * Primitive int defaults to 0 when never set; ProductParse sets it only when the response code
	 * is -999.
	 */
	private int code;
	
	/**
	 * 获取imgUrl
	 * @return imgUrl
	 */
	public String getImgUrl() {
		return imgUrl;
	}
	/**
	 * 设置imgUrl
	 * @param imgUrl
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	/**
	 * 获取productId
	 * @return productId
	 */
	public String getProductId() {
		return productId;
	}
	/**
	 * 设置productId
	 * @param productId
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}
	/**
	 * 获取promPrice
	 * @return promPrice
	 */
	public String getPromPrice() {
		return promPrice;
	}
	/**
	 * 设置promPrice
	 * @param promPrice
	 */
	public void setPromPrice(String promPrice) {
		this.promPrice = promPrice;
	}
	/**
	 * 获取title
	 * @return title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * 设置title
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 获取yhdPrice
	 * @return yhdPrice
	 */
	public String getYhdPrice() {
		return yhdPrice;
	}
	/**
	 * 设置yhdPrice
	 * @param yhdPrice
	 */
	public void setYhdPrice(String yhdPrice) {
		this.yhdPrice = yhdPrice;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	
}
