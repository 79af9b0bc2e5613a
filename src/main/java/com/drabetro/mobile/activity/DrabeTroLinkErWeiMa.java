package com.drabetro.mobile.activity;

import com.drabetro.mobile.util.ShareNavUtils;

/**
 * Link page (extra content = URL, e.g. a scanned QR code or a link app): the home-ad web page,
 * except that back and cancel close it instead of going home.
 */
public class DrabeTroLinkErWeiMa extends DrabeTroLinkHomeAd {

    @Override
    public void navigateHome() {
        // Closes only this page, where the home-ad page would go home.
        ShareNavUtils.closeWithSlideOut(this);
    }
}
