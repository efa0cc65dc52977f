package one.library.framework;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Checks a group of permissions; {@link ApplicationManager} asks the one given to
 * {@link FrameworkLibs#init(android.app.Application, PermissionCheckerFactory)}.
 */
public abstract class PermissionCheckerFactory {
    /**
     * Abstract, so each subclass decides what an empty permission list means.
     */
    public abstract boolean hasSelfPermissions(Context context, String... permissions);

    public abstract boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions);

    public abstract boolean shouldShowRequestPermissionRationale(Fragment fragment, String... permissions);
}
