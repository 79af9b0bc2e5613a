// Stands in for the support library's MultiDex: one class path here, nothing to install.
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    /**
     * Does nothing here; the library one installs secondary dex files on runtimes without multidex
     * support.
     */
    public static void install(Context context) {
    }
}
