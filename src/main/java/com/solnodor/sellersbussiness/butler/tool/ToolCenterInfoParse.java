/*
 * Converts a JSON response string into a ToolCenterVo that is always non-null. The return code is
 * copied from ACTION_RETURN_CODE when it is present. When the code is "000000", ACTION_INFO is
 * read and its ITEMS array is mapped entry by entry to ToolCenterItemVo. Any other code copies
 * ACTION_RETURN_TIPS into the message instead. A JSONException is logged, and the object is
 * returned with whatever fields were set before the failure.
 */
package com.solnodor.sellersbussiness.butler.tool;

import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ToolCenterInfoParse {
    /**
     * A null or empty argument yields an empty vo with no code, no message and no list.
     */
    public static ToolCenterVo parse(String args){
        ToolCenterVo toolCenterVo=new ToolCenterVo();
        if(!StringUtils.isEmpty(args)){
            try {
                JSONObject jsonObject = new JSONObject(args);
                // A missing or null code leaves the vo untouched, so the caller sees a null code.
                if(!jsonObject.isNull("ACTION_RETURN_CODE")){
                    toolCenterVo.setCode(jsonObject.getString("ACTION_RETURN_CODE"));
                    // Only the exact string "000000" counts as success.
                    if("000000".equals(jsonObject.getString("ACTION_RETURN_CODE"))){
                        List<ToolCenterItemVo> toolCenterItemList=new ArrayList<ToolCenterItemVo>();
                        // getString coerces its value to text, so this accepts either a nested
                        // object or a JSON-encoded string.
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("ACTION_INFO"));
                        JSONTokener jsonParser = new JSONTokener(jsonObject2.getString("ITEMS"));
                        // If ITEMS is not an array, this cast throws ClassCastException, which the
                        // JSONException handler below does not catch.
                        JSONArray temp = (JSONArray)jsonParser.nextValue();
                        for(int i=0;i<temp.length();i++){
                            JSONObject jobject = temp.getJSONObject(i);
                            ToolCenterItemVo toolCenterItemVo=new ToolCenterItemVo();
                            // Each key is set only when it is present and non-null, so absent
                            // fields keep their defaults: itemId null, the ints 0, the strings
                            // null, and itemNew false.
                            if(!jobject.isNull("Item_ID")){
                                toolCenterItemVo.setItemId(jobject.getLong("Item_ID"));
                            }
                            if(!jobject.isNull("Item_ACCESS")){
                                toolCenterItemVo.setItemAccess(jobject.getInt("Item_ACCESS"));
                            }
                            if(!jobject.isNull("Item_CLASS_NAME")){
                                toolCenterItemVo.setItemClassName(jobject.getString("Item_CLASS_NAME"));
                            }
                            if(!jobject.isNull("Item_LINK")){
                                toolCenterItemVo.setItemLink(jobject.getString("Item_LINK"));
                            }
                            if(!jobject.isNull("Item_NAME")){
                                toolCenterItemVo.setItemName(jobject.getString("Item_NAME"));
                            }
                            if(!jobject.isNull("Item_NOTE")){
                                toolCenterItemVo.setItemNote(jobject.getString("Item_NOTE"));
                            }
                            if(!jobject.isNull("Item_TYPE")){
                                toolCenterItemVo.setItemType(jobject.getInt("Item_TYPE"));
                            }
                            if(!jobject.isNull("Item_LOGO_URL")){
                                toolCenterItemVo.setItemLogoUrl(jobject.getString("Item_LOGO_URL"));
                            }
                            if(!jobject.isNull("Item_NEW")){
                                toolCenterItemVo.setItemNew(jobject.getBoolean("Item_NEW"));
                            }
                            // Entries are added in array order, with no filtering of duplicate
                            // ids.
                            toolCenterItemList.add(toolCenterItemVo);
                        }
                        // The list is attached only after every entry parses, so a failure partway
                        // through leaves it unset while the code is already set.
                        toolCenterVo.setToolCenterItemVoList(toolCenterItemList);
                    }else {
                        // A missing tips key throws a JSONException, which is caught below after
                        // the code has been set.
                        toolCenterVo.setCodeMsg(jsonObject.getString("ACTION_RETURN_TIPS"));
                    }
                }
            } catch (JSONException e) {
                LogUtils.e(e.getMessage(),e);
            }
        }
        return toolCenterVo;
    }
}
