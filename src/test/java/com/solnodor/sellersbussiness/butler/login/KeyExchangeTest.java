package com.solnodor.sellersbussiness.butler.login;

import static com.solnodor.sellersbussiness.support.Screens.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnodor.sellersbussiness.butler.common.http.BaseTask;
import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.platform.bean.model.CommonBean;
import com.solnodor.sellersbussiness.platform.parsers.CommonParse;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * After the key exchange (getInfo) and the RSA-encrypted login, the app's signed requests
 * (MD5 over the parameters with the exchanged salt, and the ticket) are accepted by the stand-in; a
 * bad signature or a ticket it has dropped is refused with the code the app handles (-999).
 */
public class KeyExchangeTest extends AppTest {

    /** The store-info request every signed screen makes (BaseTask), and its answer. */
    private static CommonBean storeInfo() {
        MyApplication app = MyApplication.getInstance();
        Map<Object, Object> params = new HashMap<>();
        // The merchant id comes from what signIn stored.
        params.put("merchantId", new SharePreferenceUtil(app, "userinfo").getMerchantId());
        CommonBean[] answer = new CommonBean[1];
        new BaseTask(app, "http://seller.example/app/home/getStoreInfo.do", params, new CommonParse(),
                result -> answer[0] = (CommonBean) result).execute();
        // Blocks until BaseTask delivers the parsed answer.
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void signedRequestsPassAndABadSignatureOrADroppedTicketIsRefused() {
        signIn();
        assertEquals("10001", new SharePreferenceUtil(MyApplication.getInstance(), "userinfo").getUserId());
        CommonBean ok = storeInfo();
        assertEquals(0, ok.getCode());
        assertTrue(ok.getShttpResult().contains("索诺多服饰旗舰店"));

        // A wrong salt makes the MD5 signature mismatch, so the request is refused with -999.
        KeyUtils.setVisitorServiceSalt("not-the-exchanged-salt");
        assertEquals(-999, storeInfo().getCode());
        // The next request is expected to pass again, so a null salt must bring back the exchanged
        // one.
        KeyUtils.setVisitorServiceSalt(null);
        assertEquals(0, storeInfo().getCode());

        // Every ticket is dropped on the server, so even a correctly signed request is refused.
        standIn("/standin/expireTickets");
        assertEquals(-999, storeInfo().getCode());
    }
}
