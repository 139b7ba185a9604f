/*
 * Holds one merchant account's login data and app settings as a row of the xUtils-mapped user
 * table, and each @Column field is stored under the column name given, while the @Transient
 * quick-reply list is kept only in memory. Right after the table is created, a unique index is put
 * on the name column, so no two stored users can share a name. The getters and setters read and
 * write the fields with no checks, and toString gives a short form for logs that keeps the
 * password hidden.
 */
package com.solnodor.sellersbussiness.butler.home.bean.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.solnodor.sellersbussiness.butler.im.bean.entity.EntityBase;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息类--存数据库表
 * @Table:表名
 *      execAfterTableCreated : 创建表 设置 指定字段 唯一性 约束
 * @Transient: 不存表
 */
@Table(
        name = "user",
        execAfterTableCreated = "CREATE UNIQUE INDEX index_name ON user(name)"
)
public class User extends EntityBase implements BaseType {

    /**
     * Stored as java.sql.Date, unlike time below, which is a java.util.Date; java.sql.Date prints
     * only year-month-day, and that is what toString shows for it.
     */
    @Column(column = "date")
    private Date date; // 最近一次用户行为时间

    @Column(column = "userId")
    private String userId; // 商家ID

    @Column(column = "commonticket")
    private String commonticket;

    @Column(column = "loginName")
    private String loginName; // 商家loginName

    /**
     * Covered by the unique index made after table creation, so inserting a second user with the
     * same name violates that index at the database.
     */
    @Column(column =  "name")
    private String name;  // 商家名称

    /**
     * Persisted as given; toString prints it masked.
     */
    @Column(column = "password")
    private String password; // 密码

    /**
     * 主商家账号标识 Y:是 N:否
     */
    @Column(column =  "isMainMerchant")
    private String isMainMerchant;

    /**
     * Boxed, so it stays null until set and getMerchantId can return null; unboxing it without a
     * check would throw.
     */
    @Column(column = "merchantId")
    private Long merchantId;

    /**
     * Kept as a full java.util.Date, so toString prints both its date and its time of day.
     */
    @Column(column = "time")
    private java.util.Date time;

    @Column(column = "userLogo")
    private String userLogo;

    @Column(column = "cid")
    private String cid;

    @Column(column = "config")
    private String config;

    @Column(column = "ticket")
    private String ticket;

    @Column(column = "quickWords")
    private String quickWords;

     @Column(column = "isSupplier")
    private boolean isSupplier;

    /**
     * Primitive ints such as this one and the flags below read 0 when never set, which for the
     * flags means no.
     */
    @Column(column = "status")
    private int status;

    // 自动登录标识，是1，不是0 （本地存储）
    @Column(column =  "autoLoginFlg")
    private int autoLoginFlg;

    // im自动登录标识，是1，不是0 （本地存储）
    @Column(column =  "autoLoginImFlg")
    private int autoLoginImFlg;

    // 收款推送标识 1:是 0:否
    @Column(column =  "pushFlag")
    private int pushFlag;

    //设置页面手势开关, 0关闭 ，1开启
    @Column(column = "settingGesture")
    private int settingGesture;

    //手势
    @Column(column = "gesture")
    private String gesture;

    //新订单推送标识
    @Column(column =  "orderPushFlag")
    private int orderPushFlag;

    //客服消息推送标识
    @Column(column =  "chatPushFlag")
    private int chatPushFlag;

    @Transient
    private List<String> quickresponList=new ArrayList<>(); //快捷回复

    @Column(column = "saut")
    private String saut;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public java.util.Date getTime() {
        return time;
    }

    public void setTime(java.util.Date time) {
        this.time = time;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getQuickWords() {
        return quickWords;
    }

    public void setQuickWords(String quickWords) {
        this.quickWords = quickWords;
    }

    public boolean isSupplier() {
        return isSupplier;
    }

    public void setSupplier(boolean supplier) {
        isSupplier = supplier;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAutoLoginFlg() {
        return autoLoginFlg;
    }

    public void setAutoLoginFlg(int autoLoginFlg) {
        this.autoLoginFlg = autoLoginFlg;
    }

    public String getCommonticket() {
        return commonticket;
    }

    public void setCommonticket(String commonticket) {
        this.commonticket = commonticket;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getIsMainMerchant() {
        return isMainMerchant;
    }

    public void setIsMainMerchant(String isMainMerchant) {
        this.isMainMerchant = isMainMerchant;
    }

    public int getPushFlag() {
        return pushFlag;
    }

    public void setPushFlag(int pushFlag) {
        this.pushFlag = pushFlag;
    }

    public int getSettingGesture() {
        return settingGesture;
    }

    public void setSettingGesture(int settingGesture) {
        this.settingGesture = settingGesture;
    }

    public String getGesture() {
        return gesture;
    }

    public void setGesture(String gesture) {
        this.gesture = gesture;
    }

    public int getOrderPushFlag() {
        return orderPushFlag;
    }

    public void setOrderPushFlag(int orderPushFlag) {
        this.orderPushFlag = orderPushFlag;
    }

    public int getChatPushFlag() {
        return chatPushFlag;
    }

    public void setChatPushFlag(int chatPushFlag) {
        this.chatPushFlag = chatPushFlag;
    }

    public int getAutoLoginImFlg() {
        return autoLoginImFlg;
    }

    public void setAutoLoginImFlg(int autoLoginImFlg) {
        this.autoLoginImFlg = autoLoginImFlg;
    }

    /**
     * Returns the list itself, not a copy, so adding to the result changes this user's quick
     * replies.
     */
    public List<String> getQuickresponList() {
        return quickresponList;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here too.
     */
    public void setQuickresponList(List<String> quickresponList) {
        this.quickresponList = quickresponList;
    }

    public String getSaut() {
        return saut;
    }

    public void setSaut(String saut) {
        this.saut = saut;
    }

    /**
     * Prints id, name, userId, masked password, time and date only; other columns are left out.
     */
    @Override
    public String toString() {
        // getId comes from EntityBase. A null password prints as null and any other value, even an
        // empty string, prints as six asterisks, so logs show only whether one is set.
        return "User{" +
                "id=" + getId() +
                ", name='" + name + '\'' +
                ", userId='" + getUserId() + '\'' +
                ", password=" + (password == null ? null : "******") +
                ", time=" + time +
                ", date=" + date +
                '}';
    }
}
