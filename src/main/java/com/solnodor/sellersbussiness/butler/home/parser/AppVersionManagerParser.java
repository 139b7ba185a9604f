/*
 * Reads the reply of the latest-version request into an AppVersionManagerVo. The return code is
 * copied whenever it is present. Only code "000000" leads on to ACTION_INFO, where
 * CURRENT_VER_INFO decides the force-update flag and NEW_VER_INFO supplies the download URL, build
 * version and change notes inside an AppVersionUpdateVo. Any other code copies ACTION_RETURN_TIPS
 * as the message instead.
 */
package com.solnodor.sellersbussiness.butler.home.parser;

import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.home.dto.AppVersionManagerVo;
import com.solnodor.sellersbussiness.platform.bean.vo.AppVersionUpdateVo;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新版本获取返回解析类
 */
public class AppVersionManagerParser {
    public static AppVersionManagerVo parser(String returnstr) {
        AppVersionManagerVo appVersionManagerVo
                = new AppVersionManagerVo();

        boolean forceUpdateFlg;

        if (!StringUtils.isEmpty(returnstr)) {
            try {
                JSONObject jsonObject = new JSONObject(returnstr);
                // Without ACTION_RETURN_CODE nothing is set, so the caller gets an empty vo, just
                // as for an empty string.
                if (!jsonObject.isNull("ACTION_RETURN_CODE")) {
                    appVersionManagerVo.setCode(jsonObject
                            .getString("ACTION_RETURN_CODE"));

                    if ("000000".equals(jsonObject
                            .getString("ACTION_RETURN_CODE"))) {

                        AppVersionUpdateVo appVersionUpdateVo
                                = new AppVersionUpdateVo();

                        // ACTION_INFO and the nested version blocks are read as text and then
                        // parsed again as objects.
                        JSONObject jobj = new JSONObject(jsonObject
                                .getString("ACTION_INFO"));

                        JSONObject currInfo = new JSONObject(jobj
                                .getString("CURRENT_VER_INFO"));

                        // CURRENT_VER_INFO is read before this check, so a reply lacking it throws
                        // even when no new version exists. When NEW_VER_INFO is absent, no URL,
                        // contents or flag are set, and the version code is the running app's own.
                        if (!jobj.isNull("NEW_VER_INFO")) {
                            JSONObject newInfo = new JSONObject(jobj
                                    .getString("NEW_VER_INFO"));

                            // 删除标志和状态都不为"0"时不强制更新，否则强制更新
                            if (!"0".equals(currInfo.getString("IS_DELETE"))
                                    && !"0".equals(currInfo.getString("APP_STATUS"))) {
                                forceUpdateFlg = false;
                            } else {
                                forceUpdateFlg = true;
                            }

                            // For example, IS_DELETE "1" with APP_STATUS "1" gives flag "0", while
                            // either field equal to "0" gives "1".
                            if (forceUpdateFlg)
                                appVersionUpdateVo.setForceUpdateFlg("1");
                            else
                                appVersionUpdateVo.setForceUpdateFlg("0");

                            List<String> strList = new ArrayList<String>();
                            // 设置更新信息

                            appVersionUpdateVo.setUrl(newInfo
                                    .getString("DOWNLOAD_URL"));
                            appVersionUpdateVo.setVersionCode(newInfo
                                    .getString("BUILD_VER"));
                            // Each line of VER_INFO becomes one entry, so "a\nb" gives the list
                            // ["a", "b"].
                            String[] strings = newInfo.getString("VER_INFO")
                                    .split("\n");
                            List<String> contents = Arrays.asList(strings);
                            appVersionUpdateVo.setContents(contents);
                        } else {
                            // 没有新版本，使用当前版本号
                            appVersionUpdateVo.setVersionCode(MyApplication.appVersionCode+"");
                        }

                        appVersionManagerVo
                                .setAppVersionUpdateVo(appVersionUpdateVo);
                    } else {
                        appVersionManagerVo.setCodeMsg(jsonObject
                                .getString("ACTION_RETURN_TIPS"));
                    }

                }
            } catch (JSONException e) {
                // A JSONException partway through keeps whatever was already set, such as the code
                // without an update vo.
                LogUtils.e(e.getMessage(), e);
            }
        }
        return appVersionManagerVo;
    }
}
