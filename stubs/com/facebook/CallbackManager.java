// Stand-in for the Facebook SDK's CallbackManager (Facebook's servers cannot be reached here). The
// stand-in LoginManager completes a login without starting an activity, so no activity result is
// ever its own: onActivityResult handles nothing and answers false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
