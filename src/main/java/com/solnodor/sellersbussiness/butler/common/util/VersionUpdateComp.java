/*
 * Checks a version service for a newer app build, shows an update dialog, downloads the APK to
 * device storage and launches the system installer. The three check methods fetch the server
 * record with loadAppVersionUpdateInfo through a ThreadHandlerLoadUtils loader and pass it to
 * isNeedUpdate, which decides whether a forced, optional or auto dialog appears. Both dialogs
 * share the single instance's dialog, isCancel and curProgress fields. downloadApp's worker thread
 * writes curProgress and reads isCancel, while a Handler on the calling thread shows progress and
 * starts the install. getInstance is the only way to obtain the object, and it sets the file
 * paths, update URL and current version code that every other method relies on.
 */
package com.solnodor.sellersbussiness.butler.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.common.http.BulterHttpUtils;
import com.solnodor.sellersbussiness.butler.common.sys.Constants;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.home.dto.AppVersionManagerVo;
import com.solnodor.sellersbussiness.butler.home.parser.AppVersionManagerParser;
import com.solnodor.sellersbussiness.platform.bean.vo.AppVersionUpdateVo;
import com.solnodor.sellersbussiness.platform.util.DialogUtils;
import com.solnodor.sellersbussiness.platform.util.LogUtils;
import com.solnodor.sellersbussiness.platform.util.commons.ThreadHandlerLoadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Single shared component. State set by one caller, such as the URL, version code or current
 * dialog, is seen by every later caller.
 */
public class VersionUpdateComp {

    /**
     * 更新的Token
     */
    private static final int UPDARE_TOKEN = 0x29;
    /**
     * 安装的toke
     */
    private static final int INSTALL_TOKEN = 0x31;

    /**
     * Value of forceUpdateFlg that marks an update as forced. It is compared with equals on this
     * constant, so a null flag counts as not forced.
     */
    private static final String FORCE_UPDATE_TAG = "1";
    private static final String FILE_SEPARATOR = "/";
    /**
     * Download directory, ending in a separator. init rebuilds it on every getInstance call, and
     * the download thread creates it before writing.
     */
    private static String FILE_PATH;
    /**
     * Full path of the downloaded package, "autoupdate.apk" under FILE_PATH. Each download
     * overwrites this one file, and installApp reads it.
     */
    private static String FILE_NAME;

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static VersionUpdateComp versionUpdateUtils;

    /**
     * Percent complete. The download thread writes it, and the Handler reads it when a
     * UPDARE_TOKEN message arrives.
     */
    private int curProgress;
    /**
     * Most recently created update dialog. Each show method replaces it, and the install step
     * dismisses whichever dialog is current.
     */
    private Dialog dialog;
    /**
     * Reset to false when a dialog opens and set to true by its cancel or close buttons. The
     * download loop checks it after every read and stops without installing.
     */
    private boolean isCancel;

    /**
     * Version endpoint queried by loadAppVersionUpdateInfo. It is overwritten on each getInstance
     * call.
     */
    private String updateUrl;
    /**
     * Local build number. isNeedUpdate compares it with the server's versionCode, and the version
     * request sends it as buildVer.
     */
    private int curVersionCode;

    /**
     * Response of the latest version request. Only loadAppVersionUpdateInfo assigns and reads it.
     */
    private ResponseStream versionResponseStream;

    private HttpHandler<String> requestVersionHandler;

    /**
     * Private, so callers must go through getInstance.
     */
    private VersionUpdateComp() {
        super();
    }

    /**
     * Returns the same instance every time but overwrites its URL and version code. For example,
     * getInstance(ctx, urlA, 5) followed by getInstance(ctx, urlB, 6) leaves the shared object
     * checking urlB against build 6.
     */
    public static VersionUpdateComp getInstance(Context context, String updateUrl, int curVersionCode) {
        if (versionUpdateUtils == null) {
            versionUpdateUtils = new VersionUpdateComp();
        }
        // Recomputes the static paths on every call, so they follow the storage state at the time
        // of the latest call.
        init(context);
        versionUpdateUtils.updateUrl = updateUrl;
        versionUpdateUtils.curVersionCode = curVersionCode;
        return versionUpdateUtils;
    }

    private static void init(Context context) {
        // Defaults to the removed state. If getExternalStorageState throws, the internal files
        // directory is chosen below.
        String SDSTATE = android.os.Environment.MEDIA_REMOVED;
        try {
        	SDSTATE = android.os.Environment.getExternalStorageState();
        } catch (Exception e) {
        }

        String SDPATH;
        // With mounted external storage the package goes under the external root. Otherwise it
        // goes under this app's private files directory, which later makes installApp adjust the
        // file's permissions.
        if (android.os.Environment.MEDIA_MOUNTED.equals(SDSTATE)) {
            SDPATH = android.os.Environment.getExternalStorageDirectory().toString() + File.separator;
        } else {
            SDPATH = context.getFilesDir().toString();
        }

        FILE_PATH = SDPATH + FILE_SEPARATOR;
        FILE_NAME = FILE_PATH + "autoupdate.apk";
    }

    /**
     * 检查强制更新
     * @param ac
     */
    public void checkForceUpdate(final Activity ac) {
        // The output callback casts its argument to AppVersionUpdateVo, the type
        // loadAppVersionUpdateInfo returns, and shows dialogs from there.
        ThreadHandlerLoadUtils threadHandlerLoadUtils = new ThreadHandlerLoadUtils("Parcelable");
        threadHandlerLoadUtils.execute(new ThreadHandlerLoadUtils.InputCallback() {
            @Override
            public Object handle() {
                return loadAppVersionUpdateInfo();
            }
        }, new ThreadHandlerLoadUtils.OutputCallback() {
            @Override
            public void handle(Object o) {
                final AppVersionUpdateVo appVersionUpdateVo = (AppVersionUpdateVo) o;
                // Only forced updates act here. The && short-circuits, so a null result never
                // reaches getForceUpdateFlg, because isNeedUpdate returns false for null.
                if (isNeedUpdate(appVersionUpdateVo) && FORCE_UPDATE_TAG.equals(appVersionUpdateVo.getForceUpdateFlg())) {
                    // 强制升级
                    showForceUpdateDialog(ac, appVersionUpdateVo.getUrl(), appVersionUpdateVo);
                }
            }
        });
    }

    /**
     * 检查升级
     */
    public void checkUpdate(final Activity ac, final ForceUpdateCallBack fcCallback) {
        ThreadHandlerLoadUtils threadHandlerLoadUtils = new ThreadHandlerLoadUtils("Parcelable");
        threadHandlerLoadUtils.execute(new ThreadHandlerLoadUtils.InputCallback() {
            @Override
            public Object handle() {
                return loadAppVersionUpdateInfo();
            }
        }, new ThreadHandlerLoadUtils.OutputCallback() {
            @Override
            public void handle(Object o) {
                final AppVersionUpdateVo appVersionUpdateVo = (AppVersionUpdateVo) o;
                // There are three outcomes: a forced update opens the forced dialog, an optional
                // one asks first, and no update calls fcCallback at once. A failed request also
                // counts as no update, since it yields null.
                if (isNeedUpdate(appVersionUpdateVo)) {
                    if (FORCE_UPDATE_TAG.equals(appVersionUpdateVo.getForceUpdateFlg())) {
                        showForceUpdateDialog(ac, appVersionUpdateVo.getUrl(), appVersionUpdateVo);
                    } else {
                        showOptionalUpdateDialog(ac, appVersionUpdateVo, fcCallback);
                    }
                } else {
                	//表示没有更新
                	fcCallback.callback();
                }
            }
        });



    }

    /**
     * fcCallback runs only when the user declines. Accepting leads to the forced dialog, whose
     * cancel button finishes the activity instead.
     */
    private void showOptionalUpdateDialog(final Activity ac, final AppVersionUpdateVo appVersionUpdateVo, final ForceUpdateCallBack fcCallback) {
        DialogUtils.getCallbackConfirmDialog(ac, "发现新版本，是否立刻升级？", "去升级", "继续旧", new DialogUtils.YesCallback() {
            @Override
            public void callback() {
                // Reuses the forced dialog, so once an optional update is accepted it can only be
                // left by finishing the activity or by installing.
                showForceUpdateDialog(ac, appVersionUpdateVo.getUrl(), appVersionUpdateVo);
            }
        }, new DialogUtils.BackCallback() {
            @Override
            public void callback() {
                fcCallback.callback();
            }
        });
    }

    /**
     * 检查自动更新
     */
    public void checkAutoUpdate(final Activity ac, final String loginName) {
        //每次进入之前，先检查是否有最新的信息
        ThreadHandlerLoadUtils threadHandlerLoadUtils = new ThreadHandlerLoadUtils("Parcelable");
        threadHandlerLoadUtils.execute(new ThreadHandlerLoadUtils.InputCallback() {
            @Override
            public Object handle() {
                return loadAppVersionUpdateInfo();
            }
        }, new ThreadHandlerLoadUtils.OutputCallback() {
            @Override
            public void handle(Object o) {
                final AppVersionUpdateVo appVersionUpdateVo = (AppVersionUpdateVo) o;
                // Any newer version opens the auto dialog here, whatever its force flag, and that
                // dialog can be dismissed without closing the activity.
                if (isNeedUpdate(appVersionUpdateVo)) {
                    // 显示可选升级对话框
                    showAutoUpdateDialog(ac, appVersionUpdateVo, loginName);
                }
            }
        });
    }

    /**
     * 显示自动更新对话框
     * 
     * @param ac
     * @param appVersionUpdateVo
     * @param loginName
     */
    public void showAutoUpdateDialog(final Activity ac, final AppVersionUpdateVo appVersionUpdateVo, final String loginName) {
        // Cleared so that a close from an earlier dialog does not stop a download started from
        // this one.
        isCancel = false;
        dialog = new AlertDialog.Builder(ac).create();
        // A finishing activity skips show, but the layout setup below still runs on the created
        // dialog.
        if (!ac.isFinishing()) {
            dialog.show();
        }
        // The content view is replaced after show, because AlertDialog installs its own layout
        // when it is first shown.
        dialog.getWindow().setContentView(R.layout.dialog_ver_update);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);

        TextView dialogVerUpdateTitle = (TextView) dialog.getWindow().findViewById(R.id.dialog_ver_update_title);
        // The title shows the account name passed in, prefixed with the Chinese word for account.
        dialogVerUpdateTitle.setText("账号：" + loginName);

        final ProgressBar progressBar = (ProgressBar) dialog.getWindow().findViewById(R.id.progressBar);
        final TextView appSize = (TextView) dialog.getWindow().findViewById(R.id.appSize);
        final TextView progressBarVal = (TextView) dialog.getWindow().findViewById(R.id.progressBarVal);

        // Fetches the size in the background. The label fills in when the size request finishes,
        // independent of the buttons.
        initApkSize(appVersionUpdateVo.getUrl(), appSize);

        // Cancel and close behave the same: a running download thread exits at its next read
        // without sending the install message.
        dialog.getWindow().findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isCancel = true;
            }
        });

        /*开始下载*/
        dialog.getWindow().findViewById(R.id.dialog_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the start button so a second tap cannot start a second thread writing to
                // the same FILE_NAME.
                dialog.getWindow().findViewById(R.id.dialog_start_btn).setVisibility(View.GONE);
                downloadApp(ac, appVersionUpdateVo.getUrl(), progressBar, progressBarVal);
            }
        });

        /*关闭*/
        dialog.getWindow().findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isCancel = true;
            }
        });

        ListView updateContentListView = (ListView) dialog.getWindow().findViewById(R.id.updateContentListView);
        // Each update line becomes a one-key map whose value SimpleAdapter binds to the
        // updateContentListItem view. Null contents produce an empty list.
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
        if (appVersionUpdateVo.getContents() != null) {
            for (String updateContent : appVersionUpdateVo.getContents()) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("updateContentListItem", updateContent);
                listItem.add(map);
            }
        }

        SimpleAdapter listItemAdapter = new SimpleAdapter(ac, listItem, R.layout.update_content_list_item, new String[]{"updateContentListItem"}, new int[]{R.id.updateContentListItem});

        updateContentListView.setAdapter(listItemAdapter);
    }

    /**
     * Runs getApkSize in a loader and writes, for example, "共12.34MB". If the request fails the
     * size is an empty string, so the label reads "共MB".
     */
    private void initApkSize(final String downloadUrl, final TextView apkSizeText) {
        ThreadHandlerLoadUtils threadHandlerLoadUtils = new ThreadHandlerLoadUtils("String");
        threadHandlerLoadUtils.execute(new ThreadHandlerLoadUtils.InputCallback() {
            @Override
            public Object handle() {
                return getApkSize(downloadUrl);
            }
        }, new ThreadHandlerLoadUtils.OutputCallback() {
            @Override
            public void handle(Object o) {
                String apkSize = (String)o;
                apkSizeText.setText("共" + apkSize + "MB");
            }
        });
    }

    /**
     * 显示强制更新对话框
     * 
     * @param ac
     * @param downloadUrl
     * @param appVersionUpdateVo
     */
    public void showForceUpdateDialog(final Activity ac, final String downloadUrl, final AppVersionUpdateVo appVersionUpdateVo) {
        // Same layout flow as the auto dialog, but its cancel button finishes the activity, and
        // there is no separate close button.
        isCancel = false;
        dialog = new AlertDialog.Builder(ac).create();
        if (!ac.isFinishing()) {
            dialog.show();
        }
        dialog.getWindow().setContentView(R.layout.dialog_ver_force_update);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);

        final ProgressBar progressBar = (ProgressBar) dialog.getWindow().findViewById(R.id.forceUpdateProgressBar);
        final TextView forceUpdateAppSize = (TextView) dialog.getWindow().findViewById(R.id.forceUpdateAppSize);
        final TextView progressBarVal = (TextView) dialog.getWindow().findViewById(R.id.forceUpdateProgressBarVal);

        initApkSize(downloadUrl, forceUpdateAppSize);

        dialog.getWindow().findViewById(R.id.forceUpdate_dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling a forced update closes the calling activity as well as the dialog.
                ac.finish();
                dialog.dismiss();
                isCancel = true;
            }
        });

        dialog.getWindow().findViewById(R.id.forceUpdate_dialog_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().findViewById(R.id.forceUpdate_dialog_start_btn).setVisibility(View.GONE);
                downloadApp(ac, downloadUrl, progressBar, progressBarVal);
            }
        });

        ListView forceUpdateContentList = (ListView) dialog.getWindow().findViewById(R.id.forceUpdateContentList);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        if (appVersionUpdateVo.getContents() != null) {
            for (String updateContent : appVersionUpdateVo.getContents()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("updateContentListItem", updateContent);
                listItem.add(map);
            }
        }

        SimpleAdapter listItemAdapter = new SimpleAdapter(ac, listItem, R.layout.update_content_list_item, new String[]{"updateContentListItem"}, new int[]{R.id.updateContentListItem});
        forceUpdateContentList.setAdapter(listItemAdapter);
    }

    /**
     * 获取文件大小
     * @param downloadUrl
     * @return
     */
    private String getApkSize(String downloadUrl) {
        // Stays empty when the URL is malformed or the connection fails, because the outer catch
        // logs the error and execution falls through to the return.
        String apkSize = "";
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            URL url;
            try {
                url = new URL(downloadUrl);
            } catch (Exception e) {
                throw e;
            }

            long filecontLen;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // The length comes from the response header, which HttpURLConnection reports as -1
                // when the server sends none.
                filecontLen = conn.getContentLength();
                // Converts bytes to megabytes rounded half-up to two places. For example,
                // 12,943,360 bytes / 1,048,576 = 12.34375, which becomes 12.34. String.valueOf
                // drops trailing zeros, so 12.50 prints as 12.5.
                double apkSizeDou = new BigDecimal(filecontLen * 1.0 / (1024 * 1024)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                apkSize = String.valueOf(apkSizeDou);
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Releases the connection even when reading the size failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return apkSize;
    }

    /**
     * 下载新版本程序并安装
     * 
     * @param ac
     * @param downloadUrl
     * @param pb
     * @param pbText
     */
    private void downloadApp(final Activity ac, final String downloadUrl, final ProgressBar pb, final TextView pbText) {
        // A Handler created without a Looper argument binds to the calling thread's Looper. Here
        // that is the UI thread of the click listener, so the views below are only touched there.
        final Handler updatehandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDARE_TOKEN: // 显示下载进度
                        // Reads the shared field when the message is handled, so several queued
                        // messages may all show the latest percentage.
                        pb.setProgress(curProgress);
                        pbText.setText("已下载：" + curProgress + "%");
                        break;
                    case INSTALL_TOKEN: // 安装
                        // Dismisses the dialog and finishes the activity before launching the
                        // installer. installApp takes its file from the static FILE_NAME.
                        dialog.dismiss();
                        ac.finish();
                        installApp(ac, FILE_NAME);
                        break;
                    default:
                        break;
                }

            }
        };

        // The network and file work runs on a separate thread, leaving the UI thread free to
        // handle the progress messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                FileOutputStream out = null;
                HttpURLConnection conn = null;
                try {
                    URL url;
                    try {
                        // A random query value makes each request URL distinct, for example
                        // "...apk?r=0.4215", so an HTTP cache cannot serve an older file.
                        url = new URL(downloadUrl + "?r=" + Math.random());
                    } catch (Exception e) {
                        throw e;
                    }

                    long readedLength;
                    long filecontLen;
                    try {
                        conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        filecontLen = conn.getContentLength();
                        readedLength = 0;

                        in = conn.getInputStream();
                        // Creates missing parent directories first, since FileOutputStream cannot
                        // create a file in a directory that does not exist.
                        File fileLoad = new File(FILE_PATH);
                        if (!fileLoad.exists()) {
                            fileLoad.mkdirs();
                        }

                        out = new FileOutputStream(new File(FILE_NAME));
                    } catch (Exception e) {
                        throw e;
                    }

                    byte[] buffer = new byte[1024];
                    while (true) {
                        int len = in.read(buffer);
                        // The loop ends at end of stream or on cancel. End of stream installs only
                        // when the length was unknown (0 or less), because a known length installs
                        // through the byte check below. Cancelling never installs.
                        if (len == -1 || isCancel) {
                            if (len == -1 && filecontLen <= 0) {
                                updatehandler.sendEmptyMessage(INSTALL_TOKEN);
                            }
                            break;
                        }
                        // Only the len bytes just read are written, since the final read may fill
                        // only part of the buffer.
                        out.write(buffer, 0, len);
                        readedLength += len;

                        // Example: 524,288 of 2,097,152 bytes gives (int)(0.25 * 100) = 25.
                        curProgress = (int) (((float) readedLength / filecontLen) * 100);
                        updatehandler.sendEmptyMessage(UPDARE_TOKEN);

                        // With a known length, installation starts as soon as the counted bytes
                        // reach it. If the stream ends short of the declared length, no install
                        // message is sent and the dialog stays open.
                        if (filecontLen > 0 && readedLength >= filecontLen) {
                            updatehandler.sendEmptyMessage(INSTALL_TOKEN);
                            break;
                        }
                    }
                    // Errors are only logged, so a failed download leaves the dialog showing its
                    // last progress.
                    out.flush();
                } catch (Exception e) {
                	LogUtils.e(e.getMessage(), e);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 解析版本更新的信息
     * @return
     */
    public AppVersionUpdateVo loadAppVersionUpdateInfo() {
    	// Returns null on an HTTP or I/O error or a non-success code, and the check methods treat
    	// null as no update.
    	AppVersionUpdateVo appVersionUpdateVo = null;
    	RequestParams params = new RequestParams();
		params.addQueryStringParameter("appType","1");
        params.addQueryStringParameter("appVer", MyApplication.appVersionName);
        params.addQueryStringParameter("buildVer", curVersionCode+"");
        // The OS release is URL-encoded before it is added as a query value.
        params.addQueryStringParameter("osVer",URLEncoder.encode(Build.VERSION.RELEASE));
        params.addQueryStringParameter("deviceType","3");
        params.addQueryStringParameter("deviceName",Build.MODEL);
        params.addQueryStringParameter("isReqDif", "1");
        // A random value keeps each version request URL distinct, just as the download does.
        params.addQueryStringParameter("t",Math.random()+"");
        try {
			// Each check method makes this request from its loader's input callback, separate from
			// the output callback that shows the dialogs.
			versionResponseStream = BulterHttpUtils.getInstance().requestSync(HttpRequest.HttpMethod.GET, updateUrl,params);
			AppVersionManagerVo appVersionManagerVo = AppVersionManagerParser.parser(versionResponseStream.readString());
	        // Only a response whose code equals Constants.VM_SUCCESS_CODE yields an update record.
	        // Any other code logs its message and returns null.
	        if(Constants.VM_SUCCESS_CODE.equals(appVersionManagerVo.getCode())){
	        	appVersionUpdateVo = appVersionManagerVo.getAppVersionUpdateVo();
	        }else{
	        	LogUtils.e(appVersionManagerVo.getCodeMsg());
	        }
		} catch (HttpException e) {
			LogUtils.e(e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
		}
        return appVersionUpdateVo;
    }

    /**
     * 检查是否需要更新版本
     * 
     * @return
     */
    public boolean isNeedUpdate(AppVersionUpdateVo appVersionUpdateVo) {
        // Example: local 12 with server "13" returns true, while "12" or "11" returns false. A
        // non-numeric server code makes Integer.valueOf throw NumberFormatException.
        int versionCode = curVersionCode;
        if (appVersionUpdateVo != null) {
        	int serviceCode = Integer.valueOf(appVersionUpdateVo.getVersionCode());
        	if (serviceCode > versionCode) {
        		return true;
        	}
        }
        return false;
    }

    /**
     * 解析版本更新的信息
     * @return
     */
    public AppVersionUpdateVo parseVerUpdateXml(InputStream inStream) throws Exception {
    	// The contents list is attached first and filled in place, so it stays empty when the XML
    	// has no contents element.
    	AppVersionUpdateVo appVersionUpdateVo = new AppVersionUpdateVo();
    	List<String> contents = new ArrayList<>();
    	appVersionUpdateVo.setContents(contents);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // 禁止解析外部实体
        factory.setExpandEntityReferences(false);
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            LogUtils.e(e.getMessage(), e);
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(inStream);
        Element root = document.getDocumentElement();
        NodeList childNodes = root.getChildNodes();
        for (int j = 0; j < childNodes.getLength(); j++) {
            Node childNode = childNodes.item(j);
            // Only direct element children of the root are read, and whitespace and text nodes are
            // skipped. Each value is the element's first child node, so an empty element throws
            // NullPointerException to the caller.
            if (childNode.getNodeType() == Element.ELEMENT_NODE) {
                Element childElement = (Element) childNode;
                if ("versionCode".equals(childElement.getNodeName())) {
                	appVersionUpdateVo.setVersionCode(childElement.getFirstChild().getNodeValue());
                }
                if ("forceUpdateFlg".equals(childElement.getNodeName())) {
                	appVersionUpdateVo.setForceUpdateFlg(childElement.getFirstChild().getNodeValue());
                } else if ("url".equals(childElement.getNodeName())) {
                	appVersionUpdateVo.setUrl(childElement.getFirstChild().getNodeValue());
                } else if ("contents".equals(childElement.getNodeName())) {
                	// Every element child of contents adds its text in document order, whatever
                	// its tag. For example, <contents><a>X</a><b>Y</b></contents> yields [X, Y].
                	for(int k = 0;k < childNode.getChildNodes().getLength();k++ ) {
                		Node nextNode=childNode.getChildNodes().item(k);
                		if (nextNode.getNodeType() == Element.ELEMENT_NODE) {
	                		Element nextEle=(Element)nextNode;
	                		contents.add(nextEle.getFirstChild().getNodeValue());
                		}
                	}
                }
            }
        }
        return appVersionUpdateVo;
    }

    /**
     * 安装新版本程序
     * 
     * @param ac
     * @param fileName
     */
    public void installApp(Activity ac, String fileName) {
        File appFile = new File(FILE_NAME);
        // If no package file exists nothing happens, and no error is reported.
        if (appFile.exists()) {
            String SDSTATE = android.os.Environment.MEDIA_REMOVED;
            try {
                SDSTATE = android.os.Environment.getExternalStorageState();
            } catch (Exception e) {}
            // Without mounted external storage the file is in the app's private files directory,
            // so chmod is run through execShell to let the installer read it.
            if (!android.os.Environment.MEDIA_MOUNTED.equals(SDSTATE)) {
                // 文件在内部存储中，需放开读权限供安装程序读取
                String[] args = {"chmod", "604", fileName};
                execShell(args);
            }
            // 通过Intent安装APK文件
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The installer is started in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + appFile.toString()), "application/vnd.android.package-archive");
            ac.startActivity(intent);
        }
    }

    /**
     * Starts the command, reads its error stream to the end, then its output stream, and returns
     * both joined as one string in the platform charset. It returns an empty string if the process
     * cannot be started.
     */
    public String execShell(String[] command) {
        String result = "";
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        Process process = null;
        InputStream errIs = null;
        InputStream inIs = null;
        int read = -1;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = processBuilder.start();
            errIs = process.getErrorStream();
            // The error stream is drained fully before the output stream is read.
            while ((read = errIs.read()) != -1) {
                baos.write(read);
            }
            baos.write("n".getBytes());
            inIs = process.getInputStream();
            while ((read = inIs.read()) != -1) {
                baos.write(read);
            }
            byte[] data = baos.toByteArray();
            result = new String(data);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (errIs != null) {
                    errIs.close();
                }
                if (inIs != null) {
                    inIs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                // Destroys the process after its streams are closed, whether or not reading
                // succeeded.
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Callback checkUpdate uses to let the caller continue, either when no newer version exists or
     * when the user declines an optional update.
     */
    public interface ForceUpdateCallBack {
        void callback();
    }
}
