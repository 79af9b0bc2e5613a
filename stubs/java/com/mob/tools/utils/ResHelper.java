// Stands in for MobTools' ResHelper (com.mob.tools.utils): finds the app's resources by name.
package com.mob.tools.utils;

import android.content.Context;

public class ResHelper {

    public static int getBitmapRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
