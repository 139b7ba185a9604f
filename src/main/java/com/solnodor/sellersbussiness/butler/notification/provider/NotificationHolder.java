/*
 * Holds the map from notification type id to display name, seeded with two fixed entries, and lets
 * threads block until the remaining types are supplied once. initNotificationTypes accepts only
 * the first map, merges it under the lock and wakes waiters; the getters return read-only views of
 * the same map.
 */
package com.solnodor.sellersbussiness.butler.notification.provider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NotificationHolder {
    
    public static final String ID_ALL_NOTIFICATION = "-1";
    public static final String ID_IMPORTANT_NOTIFICATIOJN = "-2";
    private static Lock lock = new ReentrantLock();
    private static Condition hasInit = lock.newCondition();
    
    /**
     * Insertion order keeps the two fixed entries first, then the merged types; an incoming id of
     * -1 or -2 would replace a fixed label.
     */
    private static Map<String, String> init = new LinkedHashMap<String, String>();
    static {
        init.put(ID_ALL_NOTIFICATION, "所有通知");
        init.put(ID_IMPORTANT_NOTIFICATIOJN, "重要通知");
    }
    
    private static AtomicReference<Map<String, String>> typeRef = new AtomicReference<Map<String,String>>(null);
    
    public static boolean initNotificationTypes(Map<String, String> otherNotificationTypes) {
        // Only the first call wins the swap from null; later calls leave the map alone and return
        // false.
        if (typeRef.compareAndSet(null, otherNotificationTypes)) {
            lock.lock();
            try {
                init.putAll(otherNotificationTypes);
                hasInit.signalAll();
            } finally {
                lock.unlock();
            }
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean hasInitNotificationTypes() {
        return typeRef.get() != null;
    }
    
    /**
     * A view of the live map, not a copy: before init it holds only the two fixed entries.
     */
    public static Map<String, String> getNotificatonTypes() {
        return (Collections.unmodifiableMap(init));
    }
    
    public static Map<String, String> getAndWaitNotificatonTypes(long timeout, TimeUnit unit) throws InterruptedException {
        lock.lock();
        try {
            long nanos = unit.toNanos(timeout);
            while (typeRef.get() == null) {
                if (nanos < 0)
                    return null;
                // awaitNanos returns the time left, so a wake-up before init waits again only for
                // the remainder; running out returns null.
                nanos = hasInit.awaitNanos(nanos);
            }
            // Passes the wake-up on to one more waiter, if any.
            hasInit.signal();
            return Collections.unmodifiableMap(init);
        } finally {
            lock.unlock();
        }
    }
    
    public static Map<String, String> getAndWaitNotificatonTypes() throws InterruptedException {
        lock.lock();
        try {
            while (typeRef.get() == null) {
                hasInit.await();
            }
            hasInit.signal();
            return Collections.unmodifiableMap(init);
        } finally {
            lock.unlock();
        }
    }
    
}
