/*
 * Stand-in for the Facebook SDK's ShareContent (the Facebook SDK is not served here): the common
 * type of what a ShareDialog shows (link, photo or video content).
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
