package com.solnodor.sellersbussiness.butler.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.solnodor.sellersbussiness.butler.common.sys.MyApplication;
import com.solnodor.sellersbussiness.platform.util.SharePreferenceUtil;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;

public class SignInSmokeTest extends AppTest {
    @Test
    public void signsIn() {
        signIn();
        SharePreferenceUtil spu = new SharePreferenceUtil(MyApplication.getInstance(), "userinfo");
        assertEquals("10001", spu.getUserId());
        assertNotNull(spu.getCommonticket());
    }
}
