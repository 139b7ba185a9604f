/*
 * Shows one notification in full. The list item passed in the arguments supplies the subject and
 * read flag at once, and the HTML body is then requested by id through the
 * NotificationBusinessDelegate singleton, with results arriving in postUpdater. ViewInfo holds the
 * state the callbacks share: the loaded id, its older and newer neighbours, the merchant notice id
 * and the id whose subject is on screen. Title bar buttons reach doCommand, where prev and next
 * reload a neighbour and delete sends the loaded ids to the delegate. Buttons are disabled while a
 * request runs, and only a successful load enables them again.
 */
package com.solnodor.sellersbussiness.butler.notification.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationListItemVo;
import com.solnodor.sellersbussiness.butler.notification.bean.vo.NotificationVo;
import com.solnodor.sellersbussiness.butler.notification.parser.AbstractNotificaionParser.Failure;
import com.solnodor.sellersbussiness.butler.notification.provider.INotificationCallback;
import com.solnodor.sellersbussiness.butler.notification.provider.INotificationPostUpdater;
import com.solnodor.sellersbussiness.butler.notification.provider.NotificationBusinessDelegate;
import com.solnodor.sellersbussiness.platform.util.commons.ToastUtils;
import com.solnodor.sellersbussiness.platform.views.RequestLoadingWeb;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

public class NotificationDetailFragment extends Fragment implements INotificationCallback {
    @ViewInject(R.id.notification_list_title_bar)
    NotificationDetailTitleBarView mTitleBar;

    @ViewInject(R.id.notification_detail_subject)
    TextView mSubjectTextView;

    @ViewInject(R.id.notification_detail)
    ImageOnDemandHtmlTextView mContentTextView;
    
    @ViewInject(R.id.notification_detail_scrollview)
    ScrollView mScrollView;

    @ViewInject(R.id.notification_details_view)
    View mDetailView;

    private RequestLoadingWeb mLoadingDialog;

    protected SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Called when a detail load succeeds: renders the HTML body, then records the neighbour ids
     * and merchant id that prev, next and delete depend on.
     */
    protected INotificationPostUpdater<NotificationVo,Failure> postUpdater = new INotificationPostUpdater<NotificationVo,Failure>(){
        @Override
        public void succeed(NotificationVo vo) {
            mLoadingDialog.statuesToNormal();
            mContentTextView.setHtml(vo.getNoticeContent());
            
            viewInfo.currentId = vo.getId();
            // Neighbours are looked up relative to the id just loaded; a null result means there
            // is none, and navigate2AnotherNotification then shows a tip instead of loading.
            viewInfo.prevId = NotificationBusinessDelegate.getInstance().getOlderId(viewInfo.currentId);
            viewInfo.nextId = NotificationBusinessDelegate.getInstance().getNewerId(viewInfo.currentId);
            viewInfo.currentInshopNoticeMerchantId = vo.getInshopNoticeMerchantId();
            enableButtons();

            if (viewInfo.currentId != viewInfo.currentSubjectId) {
                setSubject(vo);
            }

            // readStatus is reset from the list item on each open or cached navigation, so a
            // notification is reported as read at most once while it is shown.
            if (!viewInfo.readStatus) {
                NotificationBusinessDelegate.getInstance().recordReadNotifications(vo.getId());
                viewInfo.readStatus = true;
            }
        }
        @Override
        public void fail(Failure error) {
            // The error state offers retry; buttons stay disabled, so prev, next and delete are
            // unavailable until a retry succeeds.
            mLoadingDialog.statuesToError();
            disableButtons();
            if(error!=null && getActivity()!=null){
                ToastUtils.showShortToast(getActivity(),
                        getActivity().getResources().getString(R.string.request_failed,
                                error.getMessage()));
            }
        }
    };

    /**
     * On success, closes the detail screen through the activity's back handling; both callbacks
     * return early when the fragment is no longer attached.
     */
    INotificationPostUpdater<Void,Failure> postDeletionUpater = new INotificationPostUpdater<Void,Failure>() {
        @Override
        public void succeed(Void t) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.deletion_success));
            activity.onBackPressed();
        }
        @Override
        public void fail(Failure error) {
            if (getActivity() == null) return;
            ToastUtils.showShortToast(getActivity(),
                            getActivity().getResources().getString(R.string.deletion_failed, error.getMessage()));
        }
    };

    private ViewInfo viewInfo = new ViewInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_notification_detail, container, false);

        // Fields marked @ViewInject stay null until this call, so every use of the views must come
        // after it.
        ViewUtils.inject(this,rootView);

        mTitleBar.setCallback(this);

        Bundle bundle = this.getArguments();
        // The caller must supply a NotificationListItemVo under this key, because setSubject and
        // hasRead dereference it.
        NotificationListItemVo itemVo = bundle.getParcelable("notification_single_item_details");
        setSubject(itemVo);

        mContentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mLoadingDialog = new RequestLoadingWeb(mDetailView);
        // Retry reloads currentSubjectId, the notification whose subject is on screen, which after
        // a navigation is the target even if its load failed.
        mLoadingDialog.setAgainListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long id = viewInfo.currentSubjectId;
                if (id != null) {
                    requestNotificationDetails(id);
                } else {
                    FragmentActivity activity = getActivity();
                    ToastUtils.showShortToast(activity, activity.getResources().getString(R.string.ask_reenter));
                }
            }
        });

        // The read flag is captured before the request so succeed knows whether to record the
        // read.
        viewInfo.readStatus = itemVo.hasRead();
        requestNotificationDetails(itemVo);

        return rootView;
    }

    private void requestNotificationDetails(NotificationListItemVo item) {
        requestNotificationDetails(item.getId());
    }
    private void requestNotificationDetails(long id) {
        // Disabling first prevents navigating or deleting against ids from the previous
        // notification while this one loads.
        disableButtons();
        mLoadingDialog.statuesToNormal();
        mLoadingDialog.statuesToInLoading();
        NotificationBusinessDelegate.getInstance().requestNotificationDetails(id,getActivity(),postUpdater);
    }

    private void enableButtons() {
        mTitleBar.setNavigationButtonStatus(true);
        mTitleBar.setDeleteButtonStatus(true);
    }

    private void disableButtons() {
        mTitleBar.setNavigationButtonStatus(false);
        mTitleBar.setDeleteButtonStatus(false);
    }

    @Override
    public void doCommand(String command, View view, Object obj) {
        // Commands are matched case-insensitively against the title bar constants; any other
        // command is ignored.
        if (NotificationDetailTitleBarView.ACTION_PREV.equalsIgnoreCase(command)) {
            navigate2AnotherNotification(viewInfo.prevId, getResources().getString(R.string.no_older_notification));
        } else if (NotificationDetailTitleBarView.ACTION_NEXT.equalsIgnoreCase(command)) {
            navigate2AnotherNotification(viewInfo.nextId, getResources().getString(R.string.no_newer_notification));
        } else if (NotificationDetailTitleBarView.ACTION_DELTE.equalsIgnoreCase(command)) {
            // Both ids are set only in succeed, so after an open whose load failed, delete just
            // logs a warning.
            if (viewInfo.currentInshopNoticeMerchantId != null && viewInfo.currentId != null) {
                Map<Object,Object> params = new ArrayMap<Object,Object>(); // inshopNoticeMerchantId
                // The merchant notice id is sent under "noticeIds" and the notification id under
                // "id".
                params.put(new String("noticeIds"), viewInfo.currentInshopNoticeMerchantId);
                params.put(new String("id"), viewInfo.currentId);
                NotificationBusinessDelegate.getInstance().deleteNotifications(getActivity(), params, postDeletionUpater);
            } else {
                LogUtils.w("Current id is not loaded, deletion aborted");
            }
        }
    }

    /**
     * With a cached list item, the new subject shows immediately and the old body is cleared so it
     * never appears under the new title; without one, subject and read flag keep their previous
     * values until the load completes.
     */
    private void navigate2AnotherNotification(Long id, String notAvailableTip) {
        if (id != null) {
            NotificationListItemVo itemVo = NotificationBusinessDelegate.getInstance().getCachedNotificationListItemVo(id);
            if (itemVo != null) {
                setSubject(itemVo);
                mContentTextView.setText("");
                viewInfo.readStatus = itemVo.hasRead();
            }
            requestNotificationDetails(id);
        } else {
            Toast.makeText(getActivity(), notAvailableTip, Toast.LENGTH_SHORT).show();
        }
    }

    private void setSubject(NotificationListItemVo itemVo) {
        // Subject text is the title, a line break, then the effect time in yyyy-MM-dd HH:mm:ss
        // using the default locale.
        mSubjectTextView.setText(itemVo.getTitle() + "\n" + mSimpleDateFormat.format(itemVo.getEffectTime()));
        // This id is what the retry listener reloads.
        viewInfo.currentSubjectId = itemVo.getId();
    }
    /**
     * Each Long stays null until the matching value is known.
     */
    class ViewInfo {
        Long nextId;
        Long prevId;
        Long currentId;
        Long currentInshopNoticeMerchantId;

        Long currentSubjectId;
        boolean readStatus;
    }

    @Override
    public void onResume() {
        Log.w("百度统计", "NotificationDetailFragment.onResume()");
        super.onResume();
        // The analytics page session is opened here and closed in onPause, so the two calls must
        // stay paired.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        Log.w("百度统计", "NotificationDetailFragment.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

}
