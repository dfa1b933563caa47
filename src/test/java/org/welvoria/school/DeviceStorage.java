package org.welvoria.school;

import android.os.Environment;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A device's public folders (Downloads, DCIM, the app's Doc folder) lie in its shared storage, where the app's provider
 * serves them; Robolectric keeps them in a folder of their own, and resolves a name with a leading slash at the root.
 */
@Implements(Environment.class)
public class DeviceStorage extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        if (type == null) return ShadowEnvironment.getExternalStoragePublicDirectory(null); // the app's own external files
        File dir = new File(Environment.getExternalStorageDirectory(), type);
        dir.mkdirs();
        return dir;
    }
}
