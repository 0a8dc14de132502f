package com.renrolix.sdk;

import android.content.Context;

public class DrawableResolver {
    /** The id of the app's resource of that type and name, -1 when there is none. */
    public static int getResourceId(Context context, String type, String name) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? -1 : id;
    }
}
