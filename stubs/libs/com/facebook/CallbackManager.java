// Stand-in for the Facebook SDK's CallbackManager: the stand-in sign-in answers without an activity result, so there
// is never a result of its own to take.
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
