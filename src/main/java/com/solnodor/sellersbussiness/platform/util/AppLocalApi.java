/*
 * Parses a JSON file bundled in the app's assets. parseAssetsJsonData loads the named file through
 * FileUtils with the stored Context, hands that content to JSONUtils.consume with the caller's
 * parser, and returns whatever BaseType the parser builds.
 */
package com.solnodor.sellersbussiness.platform.util;

import android.content.Context;

import com.solnodor.sellersbussiness.platform.error.CommParseException;
import com.solnodor.sellersbussiness.platform.parsers.json.JSONUtils;
import com.solnodor.sellersbussiness.platform.parsers.json.Parser;
import com.solnodor.sellersbussiness.platform.util.commons.BaseType;
import com.solnodor.sellersbussiness.platform.util.file.FileUtils;

import java.io.FileNotFoundException;

/**
 * 本地API调用
 *
 */

public class AppLocalApi {

    private static final String TAG = "LocalApi";

    private Context mContext;

    public AppLocalApi(Context context) {
        mContext = context;
    }

    /**
     *
     * 解析application/assets目录下的json文件
     *
     * @param fileName
     * @param parser
     * @return
     * @throws CommParseException
     * @throws FileNotFoundException
     */
    public BaseType parseAssetsJsonData(String fileName, Parser<? extends BaseType> parser)
            throws FileNotFoundException, CommParseException {
        // Both declared exceptions pass straight to the caller, since nothing here catches them.
        return JSONUtils.consume(parser, FileUtils.getFromAssets(mContext, fileName));
    }

}
