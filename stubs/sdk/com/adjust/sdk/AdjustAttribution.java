/*
 * Stand-in for the Adjust SDK's AdjustAttribution (the Adjust SDK is not served here): the type of
 * the attribution that IAdjustListener is handed; the project reads none of its fields.
 */
package com.adjust.sdk;

public class AdjustAttribution {
}
