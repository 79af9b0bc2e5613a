// Stands in for the Sina weibo SDK's authorization callback (the app's weibo wrapper listens with
// it): onComplete gets the token values access_token, expires_in (seconds) and uid.
package com.drabetro.mobile.share.weibo.sdk;

import android.os.Bundle;

public interface AuthListener {
    void onComplete(Bundle values);

    void onAuthError(AuthError e);

    void onException(WeiboException e);

    void onCancel();
}
