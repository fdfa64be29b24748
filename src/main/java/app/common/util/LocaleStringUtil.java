/*
 * Reads string resources through one shared instance.
 */
package app.common.util;

import android.content.Context;

public class LocaleStringUtil {
    private static final LocaleStringUtil instance = new LocaleStringUtil();

    public static LocaleStringUtil getInstance() {
        return instance;
    }

    /**
     * The app's string resource, formatted with the arguments when there are any.
     */
    public String getTranslatedString(Context context, int resId, Object... args) {
        // With no arguments the plain getString is used, so the resource text never passes through
        // the formatter.
        return args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }
}
