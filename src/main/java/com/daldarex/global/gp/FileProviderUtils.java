/*
 * Subclasses FileProvider and builds its authority as the package name plus ".fileprovider", so
 * package "a.b" gives "a.b.fileprovider".
 */
package com.daldarex.global.gp;

import android.content.Context;

import androidx.core.content.FileProvider;

/**
 * 处理 FileProvider
 */
public class FileProviderUtils extends FileProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
