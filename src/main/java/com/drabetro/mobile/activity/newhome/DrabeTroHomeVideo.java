package com.drabetro.mobile.activity.newhome;

/**
 * Video home: the channel home with the video channels (extra type "app:video").
 */
public class DrabeTroHomeVideo extends DrabeTroHome {
    {
        // An instance initializer runs at construction, before any lifecycle callback of
        // DrabeTroHome.
        contentType = "video";
    }
}
