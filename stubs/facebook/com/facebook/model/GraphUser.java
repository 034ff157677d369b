/* Stand-in for the Facebook SDK's GraphUser: called members only. */
package com.facebook.model;

/**
 * Unlike the SDK's GraphUser, it doesn't extend GraphObject.
 */
public interface GraphUser {
    String getName();

    Object getProperty(String property);
}
