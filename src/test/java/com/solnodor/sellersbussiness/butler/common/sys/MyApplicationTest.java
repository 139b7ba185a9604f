/*
 * Tests that the running application has opened its database and loads its keys from the server in
 * the background: the UC key must appear and begin with MIG, and both salts must be 32 characters
 * long.
 */
package com.solnodor.sellersbussiness.butler.common.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solnodor.sellersbussiness.butler.common.util.DbKit;
import com.solnodor.sellersbussiness.butler.common.util.KeyUtils;
import com.solnodor.sellersbussiness.support.AppTest;

import org.junit.Test;

/** The application opens its database and loads the keys through getInfo from the server. */
public class MyApplicationTest extends AppTest {

    @Test
    public void startsWithDatabaseAndServerKeys() {
        MyApplication app = MyApplication.getInstance();
        assertNotNull(DbKit.getDatabase());
        // The keys arrive asynchronously, so the key is polled for rather than read at once.
        waitUntil(() -> app.getUcKey() != null);
        assertTrue(app.getUcKey().startsWith("MIG"));
        assertEquals(32, KeyUtils.getSalt().length());
        assertEquals(32, KeyUtils.getVisitorServiceSalt().length());
    }
}
