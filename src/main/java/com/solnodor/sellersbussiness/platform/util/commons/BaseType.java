/*
 * Declares an empty interface with no methods for types to implement.
 */
package com.solnodor.sellersbussiness.platform.util.commons;

public interface BaseType {
}
