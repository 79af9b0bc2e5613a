package com.drabetro.mobile.component.init;

import android.app.Application;

import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.db.ChannelDao;
import com.drabetro.mobile.model.ChannelInfo;
import com.drabetro.mobile.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sets the app going at start: API client, context and settings, screen size, first channels.
 */
public class ComponentInitializer {

    /**
     * The order matters: the config must be set before seedChannels, which reads it through
     * DrabeTro.getConfig.
     */
    public static void initialize(Application app) {
        ((DrabeTro) app).initApiClient();
        DrabeTro.setContext(app);
        DrabeTro.setConfig(AppUtils.getAppSettings(app));
        AppUtils.init(app);
        seedChannels(app);
    }

    /**
     * Stores the channels of the settings ("channels": for each home screen type, its ChannelInfo
     * JSON objects) for each type that has none stored yet.
     */
    private static void seedChannels(Application app) {
        // The settings must hold a "channels" object; its keys are the home screen types.
        JSONObject channels = DrabeTro.getConfig().toJson().optJSONObject("channels");
        List<ChannelInfo> selected = new ArrayList<ChannelInfo>();
        List<ChannelInfo> unselected = new ArrayList<ChannelInfo>();
        for (Iterator<String> types = channels.keys(); types.hasNext(); ) {
            String type = types.next();
            // A type with any stored channel, selected or not, is left as it is, so the user's
            // choices survive restarts.
            if (!ChannelDao.getChannels(app, 1, type).isEmpty() || !ChannelDao.getChannels(app, 0, type).isEmpty()) {
                continue;
            }
            JSONArray list = channels.optJSONArray(type);
            for (int i = 0; i < list.length(); i++) {
                ChannelInfo channel = new ChannelInfo(list.optJSONObject(i));
                (channel.getColumnType() == 1 ? selected : unselected).add(channel);
            }
        }
        // One save per group covers all seeded types. When nothing needs seeding, both lists are
        // empty and no row changes.
        ChannelDao.saveChannels(app, selected, 1);
        ChannelDao.saveChannels(app, unselected, 0);
    }
}
