/*
 * Checks a remote XML feed for a newer app version, shows an update dialog, downloads the package
 * with progress and opens the system installer. getInstance fills one shared instance with the
 * feed URL and the running version code and recomputes the static download paths. Each check
 * method fetches and parses the feed on a worker via ThreadHandlerLoadUtils, then compares version
 * codes in isNeedUpdate on the result callback to pick a dialog. A dialog's start button calls
 * downloadApp, whose thread streams into FILE_NAME and posts progress and finish messages to a
 * Handler; on finish the Handler closes the dialog, finishes the activity and calls installApp.
 * The dialog field and the isCancel flag are shared between the current dialog, its buttons and
 * the download thread.
 */
package com.solnodor.sellersbussiness.platform.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solnodor.sellersbussiness.platform.R;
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
 * 程序说明：版本更新处理类
 */
public class VersionUpdateComp {
	
	// 文件分隔符
	private static final String FILE_SEPARATOR = "/";
	
	/**
	 * Value of the feed's forceUpdateFlg that marks an update as mandatory; any other value,
	 * including null, makes it optional in checkUpdate and skipped in checkForceUpdate.
	 */
	private static final String FORCE_UPDATE_TAG = "1";
	
	/**
	 * Message codes for the download Handler, one for a progress refresh and one for a finished
	 * download; the two values only need to differ.
	 */
	private static final int UPDARE_TOKEN = 0x29;
	private static final int INSTALL_TOKEN = 0x31;
	
	/**
	 * Set by init on every getInstance call, so all code, including a running download thread,
	 * uses the directory and the fixed autoupdate.apk target from the latest call.
	 */
	private static String FILE_PATH;
	private static String FILE_NAME;
	
	/**
	 * Percentage written by the download thread just before it posts UPDARE_TOKEN, and read by the
	 * Handler when it handles that message.
	 */
	private int curProgress;
	/**
	 * Set to true by a dialog's cancel or close button; the download loop checks it after each
	 * read and stops writing once it is set. Reset to false whenever a dialog is shown.
	 */
	private boolean isCancel;
	
	/**
	 * Holds the most recently shown update dialog; the download Handler dismisses whatever this
	 * refers to when the download ends.
	 */
	private Dialog dialog;
	
	// 更新地址
	private String updateUrl;
	
	// 当前版本号
	private int curVersionCode;
	
	private static VersionUpdateComp versionUpdateUtils = null;
	
	private VersionUpdateComp() {
		
	}

	/**
	 * Creates the single instance lazily, but overwrites its feed URL, version code and the static
	 * paths on every call, so the last caller's values win.
	 */
	public static VersionUpdateComp getInstance(Context context, String updateUrl, int curVersionCode) {
		if(versionUpdateUtils == null) {
			versionUpdateUtils = new VersionUpdateComp();
		}
		init(context);
		versionUpdateUtils.updateUrl = updateUrl;
		versionUpdateUtils.curVersionCode = curVersionCode;
		return versionUpdateUtils;
	}
	
	private static void init(Context context) {
		// Defaults to removed so that a failing state query falls through to app-private storage.
		String state = Environment.MEDIA_REMOVED;
		try {
			state = Environment.getExternalStorageState();
		}catch(Exception e) {}
		String sdPath;
		// Mounted external storage is used when available, otherwise the app's private files
		// directory.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			sdPath = Environment.getExternalStorageDirectory().toString() + File.separator;
        } else {
        	sdPath = context.getFilesDir().toString();
        }
		FILE_PATH = sdPath + FILE_SEPARATOR;
		FILE_NAME = FILE_PATH + "autoupdate.apk";
	}
	
	/**
	 * 检查强制升级
	 */
	public void checkForceUpdate(final Activity ac) {
		// Loads the feed off the calling thread; here only an update that is both newer and
		// mandatory opens a dialog, otherwise nothing happens.
		ThreadHandlerLoadUtils threadHandlerLoadUtils = new ThreadHandlerLoadUtils("Parcelable");
		threadHandlerLoadUtils.execute(new ThreadHandlerLoadUtils.InputCallback() {
			@Override
			public Object handle() {
				return loadAppVersionUpdateInfo();
			}
		}, new ThreadHandlerLoadUtils.OutputCallback() {
			@Override
			public void handle(Object obj) {
				AppVersionUpdateVo appVersionUpdateVo = (AppVersionUpdateVo)obj;
				// isNeedUpdate returns false for a null result, so the flag is only read on a
				// non-null value.
				if(isNeedUpdate(appVersionUpdateVo) && FORCE_UPDATE_TAG.equals(appVersionUpdateVo.getForceUpdateFlg())) {
					showForceUpdateDialog(ac, appVersionUpdateVo.getUrl(), appVersionUpdateVo);
				}
			}
		});
	}
	
	/**
	 * 检查升级（主动触发更新）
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
			public void handle(Object obj) {
				AppVersionUpdateVo appVersionUpdateVo = (AppVersionUpdateVo)obj;
				// Three outcomes: a mandatory update opens the force dialog, an optional one asks
				// first, and no update, including a failed feed load that yields null, runs
				// fcCallback at once.
				if(isNeedUpdate(appVersionUpdateVo)) {
					if(FORCE_UPDATE_TAG.equals(appVersionUpdateVo.getForceUpdateFlg())) {
						showForceUpdateDialog(ac, appVersionUpdateVo.getUrl(), appVersionUpdateVo);
					} else {
						showOptionalUpdateDialog(ac, appVersionUpdateVo, fcCallback);
					}
				} else {
					fcCallback.callback();
				}
			}
		});
	}
	
	/**
	 * Choosing to upgrade opens the same download dialog as a forced update, without running
	 * fcCallback; declining runs fcCallback so the caller can carry on.
	 */
	private void showOptionalUpdateDialog(final Activity ac, final AppVersionUpdateVo appVersionUpdateVo, final ForceUpdateCallBack fcCallback) {
		DialogUtils.getCallbackConfirmDialog(ac, "发现新版本，是否立刻升级？", "去升级", "继续旧", new DialogUtils.YesCallback() {
			@Override
			public void callback() {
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
	 * Any newer version opens the auto update dialog whatever the force flag; loginName is only
	 * shown in its title.
	 */
	public void checkAutoUpdate(final Activity ac, final String loginName) {
		ThreadHandlerLoadUtils threadHandlerLoadUtils = new ThreadHandlerLoadUtils("Parcelable");
		threadHandlerLoadUtils.execute(new ThreadHandlerLoadUtils.InputCallback() {
			@Override
			public Object handle() {
				return loadAppVersionUpdateInfo();
			}
		}, new ThreadHandlerLoadUtils.OutputCallback() {
			@Override
			public void handle(Object obj) {
				AppVersionUpdateVo appVersionUpdateVo = (AppVersionUpdateVo)obj;
				if(isNeedUpdate(appVersionUpdateVo)) {
					showAutoUpdateDialog(ac, appVersionUpdateVo, loginName);
				}
			}
		});
	}
	
	/**
	 * Builds the optional download dialog from dialog_ver_update. Cancel and close both only
	 * dismiss and set isCancel, leaving the activity open and stopping a running download at its
	 * next read.
	 */
	public void showAutoUpdateDialog(final Activity ac, final AppVersionUpdateVo appVersionUpdateVo, String loginName) {
		isCancel = false;
		dialog = new AlertDialog.Builder(ac).create();
		// The dialog is shown only while the activity is not finishing, but its window is
		// configured either way.
		if (!ac.isFinishing()) {
			dialog.show();
		}

		dialog.getWindow().setContentView(R.layout.dialog_ver_update);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);

		TextView dialogVerUpdateTitle = (TextView) dialog.getWindow().findViewById(R.id.dialog_ver_update_title);
		dialogVerUpdateTitle.setText("账号：" + loginName);
		final ProgressBar progressBar = (ProgressBar) dialog.getWindow().findViewById(R.id.progressBar);
		final TextView appSize = (TextView) dialog.getWindow().findViewById(R.id.appSize);
		final TextView progressBarVal = (TextView) dialog.getWindow().findViewById(R.id.progressBarVal);
		// The size is fetched on a worker; the text view is updated only when that lookup returns.
		initApkSize(appVersionUpdateVo.getUrl(), appSize);

		dialog.getWindow().findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isCancel = true;
			}
		});

		dialog.getWindow().findViewById(R.id.dialog_start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the start button keeps another tap from starting a second download
				// thread.
				dialog.getWindow().findViewById(R.id.dialog_start_btn).setVisibility(View.GONE);
				downloadApp(ac, appVersionUpdateVo.getUrl(), progressBar, progressBarVal);
			}
		});

		dialog.getWindow().findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isCancel = true;
			}
		});
		
		/* 填充ListView */
		ListView updateContentListView = (ListView) dialog.getWindow().findViewById(R.id.updateContentListView);
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Each content line becomes one row map keyed by updateContentListItem, which the adapter
		// binds to the row view with the matching id; null contents give an empty list.
		if(appVersionUpdateVo.getContents() != null) {
			for(String str : appVersionUpdateVo.getContents()) {
	        	HashMap<String, Object> map = new HashMap<String, Object>();
	        	map.put("updateContentListItem", str);
	        	listItem.add(map);
			}
		}
        // 生成适配器的Item和动态数组对应的元素
        SimpleAdapter listItemAdapter = new SimpleAdapter(ac, listItem, // 数据源
        				R.layout.update_content_list_item,	// ListItem的XML实现
        				new String[] {"updateContentListItem"},
        	            new int[] {R.id.updateContentListItem}
        );
        updateContentListView.setAdapter(listItemAdapter);
	}
	
	/**
	 * Runs getApkSize on a worker and writes the text on the callback; a failed lookup returns an
	 * empty string, so no number appears.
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
			public void handle(Object obj) {
				String apkSize = (String)obj;
				apkSizeText.setText("共" + apkSize + "MB");
			}
		});
	}
	
	/**
	 * Mandatory variant of showAutoUpdateDialog with the dialog_ver_force_update layout: its
	 * cancel button also finishes the activity, and it has no separate close button or account
	 * title.
	 */
	public void showForceUpdateDialog(final Activity ac, final String downloadUrl, AppVersionUpdateVo appVersionUpdateVo) {
		isCancel = false;
		dialog = new AlertDialog.Builder(ac).create();
		if (!ac.isFinishing()) {
			dialog.show();
		}

		dialog.getWindow().setContentView(R.layout.dialog_ver_force_update);
		dialog.getWindow().setGravity(Gravity.CENTER); 
		dialog.setCanceledOnTouchOutside(false);
		final ProgressBar progressBar = (ProgressBar)dialog.getWindow().findViewById(R.id.forceUpdateProgressBar);
    	final TextView forceUpdateAppSize = (TextView)dialog.getWindow().findViewById(R.id.forceUpdateAppSize);
    	final TextView progressBarVal = (TextView)dialog.getWindow().findViewById(R.id.forceUpdateProgressBarVal);
    	initApkSize(downloadUrl, forceUpdateAppSize);
    	
    	dialog.getWindow().findViewById(R.id.forceUpdate_dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		
		/* 填充ListView */
		ListView forceUpdateContentList = (ListView) dialog.getWindow().findViewById(R.id.forceUpdateContentList);
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		if(appVersionUpdateVo.getContents() != null) {
			for(String str : appVersionUpdateVo.getContents()) {
	        	HashMap<String, Object> map = new HashMap<String, Object>();
	        	map.put("updateContentListItem", str);
	        	listItem.add(map);
			}
		}
        // 生成适配器的Item和动态数组对应的元素
        SimpleAdapter listItemAdapter = new SimpleAdapter(ac, listItem, // 数据源
        				R.layout.update_content_list_item,	// ListItem的XML实现
        				new String[] {"updateContentListItem"},
        	            new int[] {R.id.updateContentListItem}
        );
        forceUpdateContentList.setAdapter(listItemAdapter);
	}
	
	/**
	 * Connects only to read the Content-Length and converts bytes to megabytes rounded half up to
	 * two places, e.g. 3,670,016 / 1,048,576 = 3.5, giving "3.5". Any exception leaves the result
	 * as an empty string.
	 */
	private String getApkSize(final String downloadUrl) {
		InputStream is = null;
		HttpURLConnection urlConnection = null;
		String result = "";
		try {
			URL url = new URL(downloadUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			long fileLength = urlConnection.getContentLength();
			double fileLengthMB = fileLength * 1D / (1024 * 1024);
			BigDecimal b = new BigDecimal(fileLengthMB);
			double sizeMb = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			result = String.valueOf(sizeMb);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;
	}
	
	private void downloadApp(final Activity ac, final String downloadUrl, final ProgressBar pb, final TextView pbText) {
		// The Handler is tied to the thread that calls downloadApp, here a button click callback,
		// so its messages update the views on that thread.
		final Handler updatehandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDARE_TOKEN:
					pb.setProgress(curProgress);
					pbText.setText("已下载：" + curProgress + "%");
					break;
				case INSTALL_TOKEN:
					// The dialog is closed and the activity finished before the installer is
					// started through that activity.
					dialog.dismiss();
					ac.finish();
					installApp(ac, FILE_NAME);
					break;
				default:
					break;
				}
			}
		};
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				HttpURLConnection urlConnection = null;
				try {
					// A random query value gives each download request a different URL.
					URL url = new URL(downloadUrl + "?r=" + Math.random());
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.connect();
					long fileLength = urlConnection.getContentLength();
					is = urlConnection.getInputStream();
					// Creates the target directory if missing; each download overwrites the file
					// at FILE_NAME.
					File filePath = new File(FILE_PATH);
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					fos = new FileOutputStream(new File(FILE_NAME));
					byte[] buffer = new byte[1024];
					int len;
					long readedLength = 0L;
					// Reading stops at end of stream or once isCancel is set; a cancelled download
					// leaves a partial file and sends no install message.
					while ((len = is.read(buffer)) != -1 && !isCancel) {
						fos.write(buffer, 0, len);
						readedLength += len;
						if (fileLength > 0) {
							// Example: 524,288 of 1,048,576 bytes read gives 0.5 * 100 = 50, shown
							// as 50%.
							curProgress = (int) (((float) readedLength / fileLength) * 100);
							updatehandler.sendEmptyMessage(UPDARE_TOKEN);
						}
						// With a known length the install message is sent as soon as that many
						// bytes have arrived, ending the loop without another read.
						if (fileLength > 0 && readedLength >= fileLength) {
							updatehandler.sendEmptyMessage(INSTALL_TOKEN);
							break;
						}
					}
					fos.flush();
					// Without a known length no progress is shown, and install is requested only
					// after the stream was read to its end without a cancel.
					if (fileLength <= 0 && !isCancel) {
						updatehandler.sendEmptyMessage(INSTALL_TOKEN);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Fetches the feed with GET and a 5000 ms connect timeout; a non-200 status or any exception
	 * returns null, which isNeedUpdate treats as no update.
	 */
	public AppVersionUpdateVo loadAppVersionUpdateInfo() {
		AppVersionUpdateVo appVersionUpdateVo = null;
		try {
			URL url = new URL(updateUrl + "?r=" + Math.random());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				appVersionUpdateVo = parseVerUpdateXml(inStream);
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(),e);
		}
		return appVersionUpdateVo;
	}
	
	/**
	 * Example: a feed versionCode "12" against curVersionCode 11 returns true; an equal or lower
	 * code, or a null input, returns false. The code string must parse as an int.
	 */
	public boolean isNeedUpdate(AppVersionUpdateVo appVersionUpdateVo) {
		int versionCode = this.curVersionCode;
		if(appVersionUpdateVo != null) {
			int serviceCode = Integer.valueOf(appVersionUpdateVo.getVersionCode());
			if(serviceCode > versionCode) {
				return true;
			}
		}
		return false;
		
	}

	/**
	 * 解析版本更新XML：versionCode、forceUpdateFlg、url、contents
	 */
	public AppVersionUpdateVo parseVerUpdateXml(InputStream inStream) throws Exception {
		AppVersionUpdateVo appVersionUpdateVo = new AppVersionUpdateVo();
		List<String> contents = new ArrayList<String>();
		appVersionUpdateVo.setContents(contents);
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE，防止外部实体注入；解析器不支持时忽略
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(inStream);
		Element root = document.getDocumentElement();
		
		NodeList childNodes = root.getChildNodes();
		for (int j = 0; j < childNodes.getLength(); j++) {
			Node childNode = childNodes.item(j);
			// Only direct element children of the root are read; text and whitespace nodes between
			// them are skipped.
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) childNode;
				// Each recognised element is read through its first child node, which must exist;
				// its value is stored as is.
				if ("versionCode".equals(childElement.getNodeName())) {
					appVersionUpdateVo.setVersionCode(childElement.getFirstChild().getNodeValue());
				}
				if ("forceUpdateFlg".equals(childElement.getNodeName())) {
					appVersionUpdateVo.setForceUpdateFlg(childElement.getFirstChild().getNodeValue());
				} else if ("url".equals(childElement.getNodeName())) {
					appVersionUpdateVo.setUrl(childElement.getFirstChild().getNodeValue());
				} else if ("contents".equals(childElement.getNodeName())) {
					// Each element child of contents adds its first child's value as one change
					// line, in document order, to the list already set on the value object.
					for(int k = 0; k < childNode.getChildNodes().getLength(); k++) {
						Node nextNode = childNode.getChildNodes().item(k);
						if (nextNode.getNodeType() == Node.ELEMENT_NODE) {
							Element nextEle = (Element) nextNode;
							contents.add(nextEle.getFirstChild().getNodeValue());
						}
					}
				}
			}
		}
		return appVersionUpdateVo;
	}

	/**
	 * Checks that the downloaded file exists, then starts an ACTION_VIEW intent in a new task with
	 * the package MIME type and a file URI for it; nothing happens if the file is absent.
	 */
	public void installApp(Activity ac, String fileName){
		File appFile = new File(FILE_NAME);
		if (appFile.exists()) {
			
			
			String state = Environment.MEDIA_REMOVED;
			try {
				state = Environment.getExternalStorageState();
			}catch(Exception e) {}
			
			// Only a file in the app's private directory has its mode changed; a file on external
			// storage is left as is.
			if (!Environment.MEDIA_MOUNTED.equals(state)) {
				//修改APP文件为可读权限
				String[] args = new String[] { "chmod", "604", fileName};
				execShell(args);
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://"+ appFile.toString()),"application/vnd.android.package-archive");
			ac.startActivity(intent);
		}
	}
	
	/**
	 * Runs the command and returns its error output, then the byte 'n', then its standard output
	 * as one string in the platform charset. The error stream is read to its end before the
	 * standard stream; on an exception the empty string is returned.
	 */
	public String execShell(String[] args) {
		String result = "";
		ProcessBuilder processBuilder = new ProcessBuilder(args);
	 
		Process process = null;
		InputStream errIs = null;
		InputStream inIs = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			process = processBuilder.start();
	 
			errIs = process.getErrorStream();
			int read = -1;
			while ((read = errIs.read()) != -1) {
				baos.write(read);
			}
	 
			baos.write('n');
	 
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
			// The process is destroyed after both streams are closed, whether or not reading
			// succeeded.
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}
	
	/**
	 * Run by checkUpdate when no update is needed or the user declines the optional one; not run
	 * when the forced dialog opens.
	 */
	public interface ForceUpdateCallBack {
		void callback();
	}
}
