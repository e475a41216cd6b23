package com.draberia.cordova.plugins.radioportal.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Process;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * Decides which packages may browse the media of the service: the app itself and the system, and
 * the packages of the "caller" entries of the given xml resource, when the calling uid owns them.
 */
public class PackageValidator {
    private static final String TAG = "PackageValidator";

    private final Set<String> allowedPackages = new HashSet<>();

    public PackageValidator(Context context, int xmlResId) {
        try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "caller".equals(parser.getName())) {
                    allowedPackages.add(parser.getAttributeValue(null, "package"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read the allowed media browser callers", e);
        }
    }

    public boolean isCallerAllowed(Context context, String callingPackage, int callingUid) {
        if (callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID) {
            return true;
        }
        String[] packages = context.getPackageManager().getPackagesForUid(callingUid);
        return allowedPackages.contains(callingPackage)
                && packages != null && Arrays.asList(packages).contains(callingPackage);
    }
}
