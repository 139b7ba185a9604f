/*
 * Holds one listing's data as a serializable bean and converts its maps and image list to and from
 * flat strings for database storage. Each of the three maps is written by a ...ToDB method as
 * key#value pairs joined by '|' and read back by the matching ...FromDB method into an
 * insertion-ordered map, while the image array uses '#' alone. Setting imgurl also derives
 * firstImage and imgNum, and the one-argument setPhone decrypts its value before storing it.
 * Equality depends only on the id, and copy overwrites most content fields from another bean while
 * sharing its map and array references.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class InfoBean implements BaseType, Serializable {
    /**
     * Fixed value, so serialized beans stay readable after compatible class changes as long as
     * this number is kept.
     */
    private static final long serialVersionUID = 5178514802175769741L;
    private String infoId;
    private String title;
    private String imgurl;
    private String locationflag;
    private String price;
    private String description;
    private String date;
    private String phone;
    private String contact;
    private String coordinate;// 坐标
    private String path;
    private String priceDes;// 价格描述，如“每月”，“包年”等
    private String pricelabelname;// 提示文本内容，如“年”，“内”
    private String distance;// 距离
    private String clickcount;// 浏览数量
    private String listPrice;// 价格展示详细描述，针对一口价
    private String warning;// 警告信息
    private String cateId;
    private String cateName;
    /**
     * Also overwritten by setImgurl from the last '#' segment of imgurl.
     */
    private int imgNum = 0;// 招聘图片数量
    private String infoCode;// 招聘类型Code（全职、兼职、实习）
    private String infoText;// 招聘类型文字

    private Map<String, String> dataMap;// 基本信息完整map
    private Map<String, String> locationdataMap;// 区域信息
    private Map<String, String> companyMap;// 企业信息
    private String[] imageArray;

    private String isbiz;// "1"已认证
    private String mobilelocation;// 发布者定位归属地 武汉手机
    private String userId;// 发布用户ID
    private String userName;// 发布用户名
    private String userNickName;// 发布用户昵称
    private String isOnline;// 登录状态，0离线，1在线
    private boolean isShowCredit;// 是否显示信用等级
    private String companyInfo;
    private String companyDesc;
    private String imnumber;

    private String sortid;// 为空时按"0"返回

    private boolean isRead;// 是否已读

    /**
     * Has no setter; it is only set as a side effect of setImgurl.
     */
    private String firstImage;
    private String webUrl;// h5 url

    public InfoBean() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isShowCredit() {
        return isShowCredit;
    }

    public void setShowCredit(boolean showCredit) {
        this.isShowCredit = showCredit;
    }

    public String getMobilelocation() {
        return mobilelocation;
    }

    public void setMobilelocation(String mobilelocation) {
        this.mobilelocation = mobilelocation;
    }

    public String getIsbiz() {
        return isbiz;
    }

    public void setIsbiz(String isbiz) {
        this.isbiz = isbiz;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getFirstImage() {
        return firstImage;
    }

    public String getListPrice() {
        return listPrice;
    }

    public void setListPrice(String listPrice) {
        this.listPrice = listPrice;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getInfoCode() {
        return infoCode;
    }

    public void setInfoCode(String infoCode) {
        this.infoCode = infoCode;
    }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public int getImgNum() {
        return imgNum;
    }

    public void setImgNum(int imgNum) {
        this.imgNum = imgNum;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public Map<String, String> getLocationdataMap() {
        return locationdataMap;
    }

    /**
     * Writes each entry as key#value followed by '|' and then drops the trailing '|', so {a=1,
     * b=2} becomes "a#1|b#2". A null or empty map gives "". Keys and values must not contain '#'
     * or '|' to read back unchanged through setLocationdataMapFromDB.
     */
    public String getLocationdataMapToDB() {
        StringBuffer result = new StringBuffer();
        if (locationdataMap != null) {
            Iterator<Entry<String, String>> iter = locationdataMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = iter.next();
                String key = (String) entry.getKey();// map的键
                String value = (String) entry.getValue();// map的值
                result.append(key).append("#").append(value).append("|");
            }
            // Guards the empty-map case, where there is no trailing separator to remove.
            if (result.length() > 0) {
                result.deleteCharAt(result.length() - 1);
            }
        }
        return result.toString();
    }

    public void setLocationdataMap(Map<String, String> map) {
        this.locationdataMap = map;
    }

    /**
     * Inverse of getLocationdataMapToDB. Null or empty input sets the map to null, not to an empty
     * map.
     */
    public void setLocationdataMapFromDB(String dataMap) {
        if (TextUtils.isEmpty(dataMap)) {
            this.locationdataMap = null;
        } else {
            String[] items = dataMap.split("\\|");
            // Insertion order follows the stored string. A repeated key keeps the last value.
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            for (String item : items) {
                // Only the first two '#' parts are used, so "k#v#x" keeps v. "k#" splits to a
                // single part because String.split drops trailing empty strings, so entries with
                // empty values are skipped. Entries with empty keys are skipped by the check
                // below.
                String[] subItems = item.split("#");
                if (subItems.length > 1) {
                    if (!TextUtils.isEmpty(subItems[0])) {
                        map.put(subItems[0], subItems[1]);
                    }
                }
            }
            this.locationdataMap = map;
        }

    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public Map<String, String> getDataMap() {
        return dataMap;
    }

    /**
     * Same format as getLocationdataMapToDB; setDataMapFromDB reads it back.
     */
    public String getDataMapToDB() {
        StringBuffer result = new StringBuffer();
        if (dataMap != null) {
            Iterator<Entry<String, String>> iter = dataMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = iter.next();
                String key = (String) entry.getKey();// map的键
                String value = (String) entry.getValue();// map的值
                result.append(key).append("#").append(value).append("|");
            }
            if (result.length() > 0) {
                result.deleteCharAt(result.length() - 1);
            }
        }
        return result.toString();
    }

    public void setDataMap(Map<String, String> map) {
        this.dataMap = map;
    }

    /**
     * get InfoBean map data from DB.
     *
     * @param dataMap
     */
    public void setDataMapFromDB(String dataMap) {
        // Same parsing rules as setLocationdataMapFromDB. Null or empty input clears the map to
        // null.
        if (TextUtils.isEmpty(dataMap)) {
            this.dataMap = null;
        } else {
            String[] items = dataMap.split("\\|");
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            for (String item : items) {
                String[] subItems = item.split("#");
                if (subItems.length > 1) {
                    if (!TextUtils.isEmpty(subItems[0])) {
                        map.put(subItems[0], subItems[1]);
                    }
                }
            }
            this.dataMap = map;
        }

    }

    public String getPricelabelname() {
        return pricelabelname;
    }

    public void setPricelabelname(String pricelabelname) {
        this.pricelabelname = pricelabelname;
    }

    public String getPriceDes() {
        return priceDes;
    }

    public void setPriceDes(String priceDes) {
        this.priceDes = priceDes;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * Holds the decrypted number when it was set through the one-argument setPhone.
     */
    public String getPhone() {
        return phone;
    }

    // 传入的手机号码是加密过的，需要解密
    public void setPhone(String phone) {
        setPhone(phone, false);
    }

    // hasDecode为true时号码已是明文，直接保存，不需要进行解密
    public void setPhone(String phone, boolean hasDecode) {
        if (hasDecode) {
            this.phone = phone;
        } else {
            // Empty input returns early and leaves the previous phone unchanged instead of
            // clearing it.
            if (StringUtils.isEmpty(phone)) {
                return;
            }
            try {
                EDcryptUtil util = new EDcryptUtil();
                // Decrypts through EDcryptUtil.DESDecrypt with a fixed key string.
                String st = util.DESDecrypt("YOUR_DES_KEY", phone);
                this.phone = st;
            } catch (Exception e) {
                LOGGER.e("InfoBean", "", e);
            }
        }

    }

    public String getClickcount() {
        return clickcount;
    }

    public void setClickcount(String clickcount) {
        this.clickcount = clickcount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String[] getImageArray() {
        return imageArray;
    }

    /**
     * Joins the images with '#', so [a.jpg, b.jpg] becomes "a.jpg#b.jpg". A null or empty array
     * gives "".
     */
    public String getImageArrayToDB() {
        StringBuffer result = new StringBuffer();
        if (imageArray != null) {
            for (String item : imageArray) {
                result.append(item).append("#");
            }
            if (result.length() > 0) {
                result.deleteCharAt(result.length() - 1);
            }
        }
        return result.toString();
    }

    public void setImageArray(String[] imageArray) {
        this.imageArray = imageArray;
    }

    /**
     * do for infoBean image data from DB.
     *
     * @param imageArray
     */
    public void setImageArrayFromDB(String imageArray) {
        // Empty input sets the array to null. Otherwise it splits on '#', and String.split drops
        // trailing empty parts.
        if (TextUtils.isEmpty(imageArray)) {
            this.imageArray = null;
        } else {
            String[] items = imageArray.split("#");
            this.imageArray = items;
        }

    }

    public String getId() {
        return infoId;
    }

    public void setId(String id) {
        this.infoId = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
        // 第一张图片赋值给 firstImage
        // 最后一个字段是图片个数
        if (!StringUtils.isEmpty(imgurl) && !"none".equals(imgurl)) {
            String[] imgs = imgurl.split("#");
            // A string made only of '#' splits to an empty array, which this check skips.
            if (imgs.length > 0) {
                firstImage = imgs[0];
                imgNum = Integer.valueOf(imgs[imgs.length - 1]);
            }
        }
    }

    public String getLocationflag() {
        return locationflag;
    }

    public void setLocationflag(String locationflag) {
        this.locationflag = locationflag;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompanyInfo() {
        return companyInfo;
    }

    public void setCompanyInfo(String companyInfo) {
        this.companyInfo = companyInfo;
    }

    public String getCompanyDesc() {
        return companyDesc;
    }

    public void setCompanyDesc(String companyDesc) {
        this.companyDesc = companyDesc;
    }

    public Map<String, String> getCompanyMap() {
        return companyMap;
    }

    public String getCompanyMapToDB() {
        StringBuffer result = new StringBuffer();
        if (companyMap != null) {
            Iterator<Entry<String, String>> iter = companyMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = iter.next();
                String key = (String) entry.getKey();// map的键
                String value = (String) entry.getValue();// map的值
                result.append(key).append("#").append(value).append("|");
            }
            if (result.length() > 0) {
                result.deleteCharAt(result.length() - 1);
            }
        }
        return result.toString();
    }

    public void setCompanyMap(Map<String, String> companyMap) {
        this.companyMap = companyMap;
    }

    /**
     * get InfoBean company data from DB.
     *
     * @param companyMap
     */
    public void setCompanyMapFromDB(String companyMap) {
        if (TextUtils.isEmpty(companyMap)) {
            this.companyMap = null;
        } else {
            String[] items = companyMap.split("\\|");
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            for (String item : items) {
                String[] subItems = item.split("#");
                if (subItems.length > 1) {
                    if (!TextUtils.isEmpty(subItems[0])) {
                        map.put(subItems[0], subItems[1]);
                    }
                }
            }
            this.companyMap = map;
        }
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public String getImnumber() {
        return imnumber;
    }

    public void setImnumber(String imnumber) {
        this.imnumber = imnumber;
    }

    public String getSortId() {
        return sortid == null || sortid.length() == 0 ? "0" : sortid;
    }

    public void setSortId(String sortid) {
        this.sortid = sortid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || !(obj instanceof InfoBean))
            return false;
        InfoBean other = (InfoBean) obj;

        // Two beans are equal when their ids match; every other field is ignored.
        return this.infoId.equals(other.infoId);
    }

    /**
     * Overwrites content fields from bean. The id, user and online fields, isbiz, isShowCredit,
     * isRead, imgNum, firstImage, infoCode and infoText are not copied and keep this bean's
     * values.
     */
    public void copy(InfoBean bean) {
        this.title = bean.getTitle();
        // Assigned directly, bypassing setImgurl, so firstImage and imgNum are not derived again
        // here.
        this.imgurl = bean.getImgurl();
        this.locationflag = bean.getLocationflag();
        this.price = bean.getPrice();
        this.description = bean.getDescription();
        this.date = bean.getDate();
        // Copied as stored, already decrypted, without going through setPhone.
        this.phone = bean.getPhone();
        this.contact = bean.getContact();
        this.coordinate = bean.getCoordinate();
        this.path = bean.getPath();
        this.priceDes = bean.getPriceDes();
        this.pricelabelname = bean.getPricelabelname();
        this.distance = bean.getDistance();
        // The maps and the image array are shared by reference, so later changes to their contents
        // show in both beans.
        this.dataMap = bean.getDataMap();
        this.locationdataMap = bean.getLocationdataMap();
        this.companyMap = bean.getCompanyMap();
        this.clickcount = bean.getClickcount();
        this.imageArray = bean.getImageArray();
        this.imnumber = bean.getImnumber();
        // getSortId turns a null or empty source sortid into "0", so the copy never holds an empty
        // sortid.
        this.sortid = bean.getSortId();
        this.companyInfo = bean.getCompanyInfo();
        this.companyDesc = bean.getCompanyDesc();
        this.warning = bean.getWarning();
        this.webUrl = bean.getWebUrl();
        this.cateName = bean.getCateName();
        this.cateId = bean.getCateId();
        this.listPrice = bean.getListPrice();
    }

    @Override
    public String toString() {
        // Lists only part of the fields, and includes the stored phone.
        return "InfoBean [id=" + infoId + ", title=" + title + ", imgurl=" + imgurl + ", locationflag=" + locationflag
                + ", price=" + price + ", description=" + description + ", date=" + date + ", phone=" + phone
                + ", contact=" + contact + ", coordinate=" + coordinate + ", path=" + path + ", priceDes=" + priceDes
                + ", pricelabelname=" + pricelabelname + ", distance=" + distance + ", dataMap=" + dataMap
                + ", locationdataMap=" + locationdataMap +
                ", clickcount=" + clickcount + ", imageArray=" + Arrays.toString(imageArray) + "]";
    }


    /**
     * Static fields belong to the class and are shared by every instance. Java serialization does
     * not write them with a bean.
     */
    public static int ENTER_TYPE = 0;

    public static String mInfoTitle;

    public static String mCity;

    public static String mInfoid;

    public static String mCategoryName;

    public static String mCategoryDirName;

    public static String mShowArea;

    public static String mShowContent;

}
