package com.renrolix.sdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class CryptoUtil {
    /** Undoes the server's encoding of data: Base64 of the UTF-8 text. */
    public static String decrypt(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
