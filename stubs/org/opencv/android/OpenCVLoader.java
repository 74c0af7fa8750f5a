// Stand-in for OpenCV's Android loader (the Android build of OpenCV carries only Android native
// libraries): initDebug loads the native library bundled in org.openpnp:opencv for this machine.
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
