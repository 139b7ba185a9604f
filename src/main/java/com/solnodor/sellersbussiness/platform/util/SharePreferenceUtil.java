/*
 * Wraps one named private SharedPreferences file as typed getters and setters for login, merchant,
 * ad, message-count and page-tracking values. The constructor creates the preferences handle and a
 * single Editor, and every method shares them. Each setter puts one value and commits at once, so
 * a later read returns the new value. Getters return a fixed default when a key is absent. The
 * generic put/get and containsKey use the same key space as the typed methods.
 */
package com.solnodor.sellersbussiness.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.Set;

/**
 * 配置缓存工具类
 */
public class SharePreferenceUtil {

	/**
	 * Reading handle for the file named in the constructor; every getter reads through it.
	 */
	private SharedPreferences sp;
	/**
	 * One editor is made per instance and reused by every setter, by clear and by getEditor, so a
	 * change staged through getEditor is also written by the next setter's commit.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Opens or creates the preferences file with the given name in private mode; instances built
	 * with the same name read and write the same stored values.
	 */
	public SharePreferenceUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public String getUserId() {
		return sp.getString("userId", "");
	}

	public void setUserId(String userId) {
		editor.putString("userId", userId);
		// commit writes to storage synchronously before returning, so each setter blocks the
		// calling thread until the write is done.
		editor.commit();
	}

	public boolean isExit() {
		return sp.getBoolean("isExit", false);
	}

	public void setExit(boolean isExit) {
		editor.putBoolean("isExit", isExit);
		editor.commit();
	}

	public String getAdJson() {
		return sp.getString("adJson", "");
	}

	public void setAdJson(String adJson) {
		editor.putString("adJson", adJson);
		editor.commit();
	}

	/**
	 * Returns the epoch milliseconds stored by setExitSystemDate, or 0 when nothing was stored;
	 * the long is boxed into a Long.
	 */
	public Long getExitSystemDate() {
		return sp.getLong("exitSystemTime", 0L);
	}

	public void setExitSystemDate(Date sysDate) {
		// Stores the Date as its millisecond value; a null Date throws NullPointerException here
		// before anything is written.
		editor.putLong("exitSystemTime", sysDate.getTime());
		editor.commit();
	}

	public Set<String> getAdIdSet() {
		// Returns null, not an empty set, when the key is absent, so callers must check for null;
		// SharedPreferences requires that the returned set is not modified.
		return sp.getStringSet("adIdSet", null);
	}

	public void setAdIdSet(Set<String> adIdSet) {
		editor.putStringSet("adIdSet", adIdSet);
		editor.commit();
	}

	public Set<String> getAdCloseIdSet() {
		return sp.getStringSet("adCloseIdSet", null);
	}

	public void setAdCloseIdSet(Set<String> adCloseIdSet) {
		editor.putStringSet("adCloseIdSet", adCloseIdSet);
		editor.commit();
	}

	public Set<String> getAdConfirmIdSet() {
		return sp.getStringSet("adConfirmIdSet", null);
	}

	public void setAdConfirmIdSet(Set<String> adConfirmIdSet) {
		editor.putStringSet("adConfirmIdSet", adConfirmIdSet);
		editor.commit();
	}

	public String getFirstDate() {
		// Unlike most string getters here, the default is null, so an unset first date can be told
		// apart from one stored as an empty string.
		return sp.getString("firstDate", null);
	}

	public void setFirstDate(String firstDate) {
		editor.putString("firstDate", firstDate);
		editor.commit();
	}

	public boolean getIsTodayShow() {
		return sp.getBoolean("isTodayShow", false);
	}

	public void setIsTodayShow(boolean isTodayShow) {
		editor.putBoolean("isTodayShow", isTodayShow);
		editor.commit();
	}
	

	public Long getGroupLevel() {
		return sp.getLong("groupLevel", 0L);
	}

	/**
	 * putLong unboxes the Long argument, so passing null throws NullPointerException;
	 * setBusinessMode and setMerchantId behave the same way.
	 */
	public void setGroupLevel(Long groupLevel) {
		editor.putLong("groupLevel", groupLevel);
		editor.commit();
	}

	public Long getBusinessMode() {
		// Defaults to 1 rather than 0 when no mode has been stored.
		return sp.getLong("businessMode", 1L);
	}

	public void setBusinessMode(Long businessMode) {
		editor.putLong("businessMode", businessMode);
		editor.commit();
	}

	public Set<String> getRegionIdList() {
		return sp.getStringSet("regionIdList", null);
	}

	public void setRegionIdList(Set<String> regionIdList) {
		editor.putStringSet("regionIdList", regionIdList);
		editor.commit();
	}

	public String getName() {
		return sp.getString("name", "");
	}

	public void setName(String name) {
		editor.putString("name", name);
		editor.commit();
	}

	public String getPassword() {
		return sp.getString("password", "");
	}

	public void setPassword(String password) {
		editor.putString("password", password);
		editor.commit();
	}

	public Long getMerchantId() {
		return sp.getLong("merchantId", 0);
	}

	public void setMerchantId(Long merchantId) {
		editor.putLong("merchantId", merchantId);
		editor.commit();
	}

	public String getUserLogo() {
		return sp.getString("userLogo", "");
	}

	public void setUserLogo(String userLogo) {
		editor.putString("userLogo", userLogo);
		editor.commit();
	}



	public String getCid() {
		return sp.getString("cid", "");
	}

	public void setCid(String cid) {
		editor.putString("cid", cid);
		editor.commit();
	}

	public String getCurrentCustomer() {
		// Reads the key customerId, which does not match the method name; setCurrentCustomer
		// writes the same key.
		return sp.getString("customerId", "");
	}

	public void setCurrentCustomer(String currentCustomer) {
		editor.putString("customerId", currentCustomer);
		editor.commit();
	}

	public String getTicket() {
		return sp.getString("ticket", "");
	}

	public void setTicket(String ticket) {
		editor.putString("ticket", ticket);
		editor.commit();
	}

	public String getQuickWords() {
		return sp.getString("quickWords", "");
	}

	public void setQuickWords(String quickWords) {
		editor.putString("quickWords", quickWords);
		editor.commit();
	}

	public boolean isSupplier() {
		// Defaults to true, so this reads as true until setSupplier(false) has been committed.
		return sp.getBoolean("isSupplier", true);
	}

	public void setSupplier(boolean isSupplier) {
		editor.putBoolean("isSupplier", isSupplier);
		editor.commit();
	}

	public int getStatus() {
		return sp.getInt("status", 0);
	}

	public void setStatus(int status) {
		editor.putInt("status", status);
		editor.commit();
	}
	public int getAutoLoginFlg(){
		return sp.getInt("autoLoginFlg", 0);
	}
	
	public void setAutoLoginFlg(int autoLoginFlg){
		editor.putInt("autoLoginFlg", autoLoginFlg);
		editor.commit();
	}

	public String getCommonticket() {
		return sp.getString("commonticket", "");
	}

	public void setCommonticket(String commonticket) {
		editor.putString("commonticket", commonticket);
		editor.commit();
	}

	public String getLoginName() {
		return sp.getString("loginName", "");
	}

	public void setLoginName(String loginName) {
		editor.putString("loginName", loginName);
		editor.commit();
	}
	
	
    public void setIsOnBack(boolean isStart){
        editor.putBoolean("isOnBack",isStart);
        editor.commit();
    }

    public boolean getIsOnBack() {
        return sp.getBoolean("isOnBack", false);
    }
    
    
    public void setIsFirst(boolean isFirst){
        editor.putBoolean("isFirst",isFirst);
        editor.commit();
    }

    public boolean getisFirst() {
        // Defaults to true, so this reads as true until setIsFirst(false) has been committed.
        return sp.getBoolean("isFirst", true);
    }
    
    /**
     * Generic string store that shares one key space with the typed methods; writing a string
     * under a key such as status makes the typed getter for it, getInt, throw ClassCastException.
     */
    public void put(String key, String value){
    	editor.putString(key,value);
    	editor.commit();
    }
    
    public String get(String key){
    	// Returns an empty string for an absent key; a key that holds a non-string value throws
    	// ClassCastException.
    	return sp.getString(key, "");
    }

	public int getNoReadTotalNum() {
		return sp.getInt("noReadTotalNum", 0);
	}

	public String getCurrentFragment() {
		return sp.getString("currentFragment", "");
	}

	public void setCurrentFragment(String crntFg){
		editor.putString("currentFragment", crntFg);
		editor.commit();
	}

	public void setNoReadTotalNum(int num) {
		editor.putInt("noReadTotalNum", num);
		editor.commit();
	}

	public boolean getDialogShow() {
		return sp.getBoolean("dialogShow", false);
	}

	public void setDialogShow(boolean isShow) {
		editor.putBoolean("dialogShow", isShow);
		editor.commit();
	}
	
	public boolean getPushFlag() {
		return sp.getBoolean("pushFlag", false);
	}
	
	public void setPushFlag(boolean isActive) {
		editor.putBoolean("pushFlag", isActive);
		editor.commit();
	}

	public int getUserStatus() {
		// Returns 103 when no status has been stored.
		return sp.getInt("userStatus", 103);
	}
	
	public void setUserStatus(int status){
		editor.putInt("userStatus", status);
		editor.commit();
	}

	public String getIsMainMerchant(){
		return sp.getString("isMainMerchant", "");
	}
	
	public void setIsMainMerchant(String isMainMerchant){
		editor.putString("isMainMerchant", isMainMerchant);
		editor.commit();
	}
	
	public String getSignDif(){
		return sp.getString("signDif", "");
	}
	
	public void setSignDif(String signDif){
		editor.putString("signDif", signDif);
		editor.commit();
	}
	
	public String getTdif(){
		return sp.getString("tdif", "");
	}
	
	public void setTdif(String tdif){
		editor.putString("tdif", tdif);
		editor.commit();
	}
	
	/**
	 * 保存/更新当前用户的权限
	 */
	public void setMenuPermission(boolean isSubMenuVisible){
		// The flag is stored under the key hasPermission; getMenuPermission reads it back with a
		// default of false.
		editor.putBoolean("hasPermission", isSubMenuVisible);
		editor.commit();
	}
	
	public boolean getMenuPermission(){
		return sp.getBoolean("hasPermission", false);
	}
	
	/**
	 * 判断是否包含某个键
	 */
	public boolean containsKey(String key) {
		// True only when the key has been written, which separates a stored value from the default
		// that a getter would return.
		return sp.contains(key);
	}

	public void setGestureFlag(String flag) {
		editor.putString("gestureFlag", flag);
		editor.commit();
	}
	
	public String getGestureFlag(){
		return sp.getString("gestureFlag", "");
	}
	
	public void setStoreLogo(String storeLogo){
		editor.putString("storeLogo", storeLogo);
		editor.commit();
	}
	
	public String getStoreLogo(){
		return sp.getString("storeLogo", "");
	}
	
	public void setStoreName(String storeName){
		editor.putString("storeName", storeName);
		editor.commit();
	}
	
	public String getStoreName(){
		return sp.getString("storeName", "");
	}
	
	public String getSaut(){
		return sp.getString("saut", "");
	}
	
	public void setSaut(String saut){
		editor.putString("saut", saut);
		editor.commit();
	}
	
	public void setReferPageType(String pageType){
		// Tracking values share the track. key prefix but live in the same file, so clear removes
		// them along with every other key.
		editor.putString("track.refer_page_type", pageType);
		editor.commit();
	}
	
	public String getReferPageType(){
		return sp.getString("track.refer_page_type", "");
	}
	
	public void setReferPageValue(String pageValue){
		editor.putString("track.refer_page_value", pageValue);
		editor.commit();
	}
	
	public String getReferPageValue(){
		return sp.getString("track.refer_page_value", "");
	}
	
	public void setCachePageId(String pageId){
		editor.putString("track.cached_page_id", pageId);
		editor.commit();
	}
	
	public String getCachePageId(){
		return sp.getString("track.cached_page_id", "");
	}
	
	public void setCacheTpa(String tpa){
		editor.putString("track.cached_tpa", tpa);
		editor.commit();
	}
	
	public String getCacheTpa(){
		return sp.getString("track.cached_tpa", "");
	}
	
	public void setCacheTpi(String tpi){
		editor.putString("track.cached_tpi", tpi);
		editor.commit();
	}
	
	public String getCacheTpi(){
		return sp.getString("track.cached_tpi", "");
	}
	
	public void setBackToFront(boolean backToFront) {
		editor.putBoolean("backToFront", backToFront);
		editor.commit();
	}
	
	public boolean getBackToFront() {
		return sp.getBoolean("backToFront", false);
	}

	public void clear(){
		// Stages removal of every key in this file, including keys written through put or
		// getEditor; the commit then writes the emptied file.
		editor.clear();
		editor.commit();
	}

	public SharedPreferences.Editor getEditor(){
		// Exposes the shared editor; anything a caller puts through it stays pending until the
		// caller commits or applies it, or until any setter here commits.
		return editor;
	}
}
