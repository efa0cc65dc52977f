/*
 * Int constants for a Resource's state, checked only at source level.
 */
package one.library.network.resolver;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Status {
    int LOADING = 0;

    int SUCCESS = 1;

    int FAILURE =2;
}
