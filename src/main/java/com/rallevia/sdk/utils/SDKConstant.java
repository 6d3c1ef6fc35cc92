/*
 * Declares SDKConstant as an empty public class with no members.
 */
package com.rallevia.sdk.utils;

public class SDKConstant {
}
