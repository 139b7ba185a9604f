/*
 * Holds the stored account record, mapped by xUtils database annotations to a "user" table whose
 * name column gets a unique index as soon as the table is created. Every persisted value is a
 * public field with a matching plain getter and setter, so callers may use either. quickresponList
 * is held only in memory. toString prints a short summary with the password masked.
 */
package com.solnodor.sellersbussiness.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.solnodor.sellersbussiness.util.commons.AccountInfo;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Because of the unique index on name, inserting a second row with an equal name breaks the index
 * constraint.
 */
@Table(name = "user", execAfterTableCreated = "CREATE UNIQUE INDEX index_name ON user(name)")
public class User extends EntityBase implements AccountInfo {
    public int getAutoLoginFlg() {
        return autoLoginFlg;
    }

    public int getChatPushFlag() {
        return chatPushFlag;
    }

    public String getCid() {
        return cid;
    }

    public String getCommonticket() {
        return commonticket;
    }

    public String getConfig() {
        return config;
    }

    /**
     * This is java.sql.Date, from the import, and is stored in its own "date" column, apart from
     * the java.util.Date time field.
     */
    public Date getDate() {
        return date;
    }

    public String getGesture() {
        return gesture;
    }

    public String getIsMainMerchant() {
        return isMainMerchant;
    }

    public String getLoginName() {
        return loginName;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public String getName() {
        return name;
    }

    public int getOrderPushFlag() {
        return orderPushFlag;
    }

    public String getPassword() {
        return password;
    }

    public int getPushFlag() {
        return pushFlag;
    }

    public String getQuickWords() {
        return quickWords;
    }

    public int getSettingGesture() {
        return settingGesture;
    }

    public int getStatus() {
        return status;
    }

    public String getTicket() {
        return ticket;
    }

    /**
     * Fully qualified because the imported Date is java.sql.Date.
     */
    public java.util.Date getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserLogo() {
        return userLogo;
    }

    /**
     * The boolean pair is isSupplier/setSupplier, while the field and its column keep the name
     * isSupplier.
     */
    public boolean isSupplier() {
        return isSupplier;

    }

    public void setAutoLoginFlg(int autoLoginFlg) {
        this.autoLoginFlg = autoLoginFlg;
    }

    public void setChatPushFlag(int chatPushFlag) {
        this.chatPushFlag = chatPushFlag;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCommonticket(String commonticket) {
        this.commonticket = commonticket;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setGesture(String gesture) {
        this.gesture = gesture;
    }

    public void setIsMainMerchant(String isMainMerchant) {
        this.isMainMerchant = isMainMerchant;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderPushFlag(int orderPushFlag) {
        this.orderPushFlag = orderPushFlag;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPushFlag(int pushFlag) {
        this.pushFlag = pushFlag;
    }

    public void setQuickWords(String quickWords) {
        this.quickWords = quickWords;
    }

    public void setSettingGesture(int settingGesture) {
        this.settingGesture = settingGesture;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Setter paired with isSupplier(); the property name differs from the field name isSupplier.
     */
    public void setSupplier(boolean isSupplier) {
        this.isSupplier = isSupplier;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setTime(java.util.Date time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    /**
     * Each column string equals its field name. Renaming a field alone leaves the stored column
     * unchanged, but editing the string points at another column.
     */
    @Column(column = "pushFlag") public int pushFlag;

    /**
     * Not mapped to any column, so it is never saved and starts as an empty list in each new
     * instance.
     */
    @Transient
    public List<String> quickresponList = new ArrayList<String>();

    @Column(column = "isSupplier") public boolean isSupplier;
    @Column(column = "name") public String name;
    @Column(column = "loginName") public String loginName;
    @Column(column = "userId") public String userId;
    @Column(column = "commonticket") public String commonticket;
    /**
     * merchantId is a boxed Long and may be null, unlike the int flags, which default to 0.
     */
    @Column(column = "merchantId") public Long merchantId;
    @Column(column = "password") public String password;
    @Column(column = "time") public java.util.Date time;
    @Column(column = "quickWords") public String quickWords;// 快捷语录
    @Column(column = "autoLoginFlg") public int autoLoginFlg;
    @Column(column = "settingGesture") public int settingGesture;
    @Column(column = "gesture") public String gesture;
    @Column(column = "ticket") public String ticket;
    @Column(column = "date") public Date date;
    @Column(column = "cid") public String cid;
    @Column(column = "isMainMerchant") public String isMainMerchant;
    @Column(column = "status") public int status;
    @Column(column = "userLogo") public String userLogo;
    @Column(column = "config") public String config;
    @Column(column = "orderPushFlag") public int orderPushFlag;

    @Column(column = "chatPushFlag") public int chatPushFlag;

    /**
     * The id comes from EntityBase through getId(). The password shows as "***" when set and as
     * null when absent, so it is never printed. Tickets, flags and the other fields are left out.
     */
    @Override public String toString() {
        return "User{" + "id=" + getId() + ", name='" + name + '\'' + ", userId='" + getUserId() + '\'' + ", password="
            + (password == null ? null : "***") + ", time=" + time + ", date=" + date + '}';
    }
}
