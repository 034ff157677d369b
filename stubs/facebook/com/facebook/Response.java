/* Stand-in for the Facebook SDK's Response: nothing of it is read. */
package com.facebook;

/**
 * Unlike the SDK's Response, it carries no graph object and no error.
 */
public class Response {
}
