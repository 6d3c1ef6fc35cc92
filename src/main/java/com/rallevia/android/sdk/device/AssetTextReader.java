/*
 * Reads a text asset, choosing a charset from its first two bytes, and returns at most 200 lines
 * joined by newlines. readAssetText opens the asset twice, once for detectEncoding (which closes
 * that stream) and once for the real read. On an IOException it logs and returns whatever text was
 * gathered so far, possibly empty.
 */
package com.rallevia.android.sdk.device;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetTextReader {
    public static String readAssetText(Context ctx, String file) {
        StringBuffer buffer = new StringBuffer();
        AssetManager assetManager = ctx.getAssets();
        try {
            // detectEncoding closes the stream it is given, which is why a fresh stream is opened
            // on the next line.
            String encoding = detectEncoding(assetManager.open(file));
            InputStream inputStream = assetManager.open(file);
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, encoding));


            // reads at most 200 lines
            String line;
            int lineCount = 0;
            for (line = bufReader.readLine(); line != null; line = bufReader.readLine()) {
                lineCount++;
                // The newline goes before every line except the first, so there is no trailing
                // newline. readLine has already stripped the file's own line endings.
                if (lineCount >= 2) {
                    buffer.append("\n");
                }
                buffer.append(line);


                if (lineCount == 200)
                    break;
            }
            bufReader.close();
        } catch (IOException e) {
            Log.e("QGQuickGame", e.getMessage());
        }

        return buffer.toString();
    }

    /**
     * Combines the two bytes big-endian; missing bytes read as -1, so an empty file gives
     * (-1<<8)+(-1) = -257 and falls through to GBK.
     */
    public static String detectEncoding(InputStream is) {
        String code = "";
        try {
            BufferedInputStream bin = new BufferedInputStream(is);
            // the first two bytes are taken as a byte-order mark
            int p = (bin.read() << 8) + bin.read();
            switch (p) {
                case 61371:
                    code = "UTF-8";
                    break;
                case 65279:
                    code = "UTF-16BE";
                    break;
                case 65534:
                    code = "Unicode";
                    break;
                default:
                    code = "GBK";
                    break;
            }

            is.close();
        } catch (IOException e) {
            Log.e("QGQuickGame", e.getMessage());
            // An empty charset name makes the InputStreamReader in readAssetText throw an
            // IOException, which ends in an empty result.
            return "";
        }

        return code;
    }

}
