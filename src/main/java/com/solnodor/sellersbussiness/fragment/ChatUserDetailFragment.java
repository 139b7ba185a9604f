/*
 * Shows one end user's profile. onCreateView reads the end-user id from the arguments and calls
 * loadUserInfo. That method builds a signed, encrypted request, posts it with xUtils HttpUtils and
 * passes the response to a UserDetailCallback built with this fragment. The injected text views
 * and avatar ImageView are the targets that this fragment's callback and handler objects can fill.
 * loadBitmap opens a blocking HTTP connection, so it must not run on the main thread.
 */
package com.solnodor.sellersbussiness.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.util.CryptoHelper;
import com.solnodor.sellersbussiness.util.CryptoUtils.RsaUtil;
import com.solnodor.sellersbussiness.util.ErrorHandler;
import com.solnodor.sellersbussiness.util.KeyProvider;
import com.solnodor.sellersbussiness.util.LogUtil;
import com.solnodor.sellersbussiness.util.UserPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;

public class ChatUserDetailFragment extends Fragment {

    private View rootView;
    private Long endUserId;
    @ViewInject(R.id.name_content) TextView nameText;
    @ViewInject(R.id.phone_content) TextView phoneText;
    @ViewInject(R.id.address_content) TextView addressText;
    @ViewInject(R.id.gender_content) TextView genderText;
    @ViewInject(R.id.level_content) TextView levelText;
    @ViewInject(R.id.email_content) TextView emailText;
    @ViewInject(R.id.register_content) TextView registerText;
    @ViewInject(R.id.user_icon) ImageView avatarView;

    String imageUrl = null;

    public void loadUserInfo(String endUserId)
    {
        final UserPrefs userPrefs = new UserPrefs(getActivity(), "userinfo");
        RequestParams requestParams = new RequestParams();
        // Six pairs: the first four are filled here, and tdif and appTime are added inside the
        // try. The array is read only by the signing call.
        BasicNameValuePair[] params = new BasicNameValuePair[6];
        params[0] = new BasicNameValuePair("merchantId", String.valueOf(userPrefs.getMerchantId()));
        params[1] = new BasicNameValuePair("endUserId", endUserId);
        params[2] = new BasicNameValuePair("ticketId", userPrefs.getTicketId());
        params[3] = new BasicNameValuePair("userId", userPrefs.getUserId());
        try
        {
            // Milliseconds since the epoch. One value is used both in the array and in the data
            // string, so the signed and the sent timestamps match.
            long appTime = new Date().getTime();
            String key = KeyProvider.getKey();
            String pwd = userPrefs.getPassword();
            // The stored password is encrypted with the key from KeyProvider and sent as tdif.
            String tdip = new CryptoHelper(key).encrypt(pwd);
            params[4] = new BasicNameValuePair("tdif", tdip);
            params[5] = new BasicNameValuePair("appTime", String.valueOf(appTime));

            // The signed query string is sent RSA-encrypted as a single parameter
            String data = "merchantId=" + userPrefs.getMerchantId()
                + "&ticketId=" + userPrefs.getTicketId()
                + "&userId=" + userPrefs.getUserId()
                + "&endUserId=" + endUserId
                + "&appTime=" + appTime
                + "&tdif=" + tdip
                + "&signMsg=" + ErrorHandler.sign(params, KeyProvider.getKey());

            // signMsg is computed by ErrorHandler.sign over the six pairs. The data string lists
            // the same fields in a different order, with endUserId after userId. The whole string
            // is then encrypted with the embedded key string.
            String ret = RsaUtil.encrypt(
                data,
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHF0i1Gi6HeCITLHGNTqaplcfXtyUMe+n2n3lRN5YlqpdG7yY5BUASdvlFIcWMkjpV0SAZ+IU4ln2phGl60prsBsswhlHP+sxN/JeUp+BUypaAyTMLcTwN6YVViiLNMaE9zRcE+l2MlUOdKmXhi7LiaIciNDzLGEnXJGIn5r/9awIDAQAB");
            requestParams.b("paramStrs", ret);
            requestParams.b("r", String.valueOf(Math.random()));
        }
        catch (Exception ex)
        {
            LogUtil.error(ex.getMessage(), ex);
            // If key lookup, encryption or signing fails, the error is logged and nothing is sent,
            // so the detail views stay empty.
            return;
        }

        HttpUtils config = new HttpUtils();
        config.a(10000L);
        // POSTed to the detail endpoint; success and failure both go to UserDetailCallback.
        config.send(HttpRequest.HttpMethod.POST,
                "http://seller.shop.example/app/home/getEndUserInfo.do",
                requestParams,
                new UserDetailCallback(this));
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new UserDetailHandler(this);

    public Bitmap loadBitmap(String url)
    {
        Bitmap bitmap = null;
        URL conn = null;
        try
        {
            conn = new URL(url);
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
            // A malformed URL returns null just as an IO failure does, so callers must treat null
            // as "no image".
            return bitmap;
        }

        HttpURLConnection connection = null;
        InputStream stream = null;
        try
        {
            connection = (HttpURLConnection) conn.openConnection();
            connection.setDoInput(true);
            connection.connect();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel and no alpha. inSampleSize 3 shrinks each side, and
            // the decoder may round that factor down to 2.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;
            options.inSampleSize = 3;

            stream = connection.getInputStream();
            // decodeStream returns null when the data cannot be decoded as an image.
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        }
        catch (IOException e)
        {
            LogUtil.error(e.getMessage(), e);
        }
        finally
        {
            // Runs on success and failure alike: the stream is closed first, then the connection
            // is disconnected. A close failure is logged, and the bitmap already decoded is still
            // returned.
            try
            {
                if (stream != null)
                {
                    stream.close();
                }
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
            catch (IOException e)
            {
                LogUtil.error(e.getMessage(), e);
            }
        }

        return bitmap;
    }

    Runnable loadTask = new UserDetailRunnable(this);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_user_detail, null);
        ViewUtils.inject(this, rootView);
        // The fragment must be created with arguments; a missing "endUserId" key yields 0, which
        // is then requested as "0".
        endUserId = getArguments().getLong("endUserId");
        loadUserInfo(endUserId.toString());
        return rootView;
    }
}
