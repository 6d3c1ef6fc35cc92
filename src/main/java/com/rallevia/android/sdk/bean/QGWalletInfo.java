/*
 * Plain data holder for a wallet APK: its package name, version code, a unique value, a download
 * URL, and flags for a forced update and for whether the wallet is open. The fields are public and
 * the accessors only read or write them, so both routes change the same state.
 */
package com.rallevia.android.sdk.bean;

public class QGWalletInfo {
  public boolean isMustUpdate = false;
  /**
   * Starts at 1 rather than 0 until a setter or a direct write replaces it.
   */
  public int versionCode = 1;
  public String packName = "";
  public boolean isOpenWallet = false;
  public String apkUniqueValue = "";
  public String downloadUrl = "";

  public String getApkUniqueValue() {
    return apkUniqueValue;
  }

  public String getPackName() {
    return packName;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public String getdownloadUrl() {
    return downloadUrl;
  }

  public boolean isMustUpdate() {
    return isMustUpdate;
  }

  public boolean isOpenWallet() {
    return isOpenWallet;
  }

  public void setApkUniqueValue(String apkUniqueValue) {
    this.apkUniqueValue = apkUniqueValue;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  public void setMustUpdate(boolean mustUpdate) {
    isMustUpdate = mustUpdate;
  }

  public void setOpenWallet(boolean openWallet) {
    isOpenWallet = openWallet;
  }

  public void setPackName(String packName) {
    this.packName = packName;
  }

  public void setVersionCode(int versionCode) {
    this.versionCode = versionCode;
  }
}
