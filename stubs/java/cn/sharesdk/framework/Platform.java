// Stands in for ShareSDK's Platform: one share / sign-in service. Sign-in completes at once with this
// device's account of the platform (made on first use); a share is logged and reported back as sent.
// The listener is answered on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(Context context) {
        db = new PlatformDb(context.getApplicationContext(), getName());
    }

    public abstract String getName();

    /** The "Id" of the developer settings given to ShareSDK.setPlatformDevInfo, 0 when none. */
    public int getId() {
        return devInfoInt("Id");
    }

    public int getSortId() {
        return devInfoInt("SortId");
    }

    private int devInfoInt(String key) {
        HashMap<String, Object> info = ShareSDK.getDevInfo(getName());
        Object value = info == null ? null : info.get(key);
        return value == null ? 0 : Integer.parseInt(value.toString());
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in this device's account (the app passes null: no account of its own), made on first use, and answers with it. */
    public void showUser(String account) {
        // Never reaches a service, unlike ShareSDK, which first authorizes the user with the
        // platform.
        String userId = db.getUserId();
        String userName = db.getUserName();
        if (userId.length() == 0) {
            userId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            userName = getName().toLowerCase() + "_" + userId.substring(0, 6);
            db.save(userId, userName);
        }
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", userId);
        res.put("nickname", userName);
        answer(ACTION_USER_INFOR, res);
    }

    public void share(ShareParams params) {
        Log.i("ShareSDK", getName() + " shared: " + params);
        answer(ACTION_SHARE, new HashMap<String, Object>());
    }

    /**
     * Only onComplete is ever called here; ShareSDK also answers through onError and onCancel.
     */
    private void answer(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }

    /** What one share sends. */
    public static class ShareParams {
        String title, text, url, imageUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String toString() {
            return "title=" + title + ", text=" + text + ", url=" + url + ", image=" + imageUrl;
        }
    }
}
