package com.drabetro.mobile.activity.newhome;

/**
 * Picture home: the channel home with the picture channels (extra type "app:picture").
 */
public class DrabeTroHomePic extends DrabeTroHome {
    {
        // An instance initializer runs at construction, before any lifecycle callback of
        // DrabeTroHome.
        contentType = "picture";
    }
}
