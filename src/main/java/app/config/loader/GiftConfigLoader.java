/*
 * Builds the ordered list of download tasks for the gift config XML across up to three server
 * URLs, and turns a downloaded XML stream into a GiftConfig. buildTasks walks the primary,
 * secondary and tertiary URLs in that order and numbers the tasks from zero with no gaps.
 * parseConfig streams the document with a pull parser and copies each recognized tag into one
 * GiftConfig, converting the interval tags to milliseconds. Each ad_num tag adds one AdEntry.
 */
package app.config.loader;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.ad.AdEntry;
import app.gift.GiftConfig;
import app.remote.ConfigServer;
import util.MusicCompare;

public class GiftConfigLoader extends ConfigLoader<GiftConfig> {
    public GiftConfigLoader(ConfigServer server, String channel) {
        super(server, channel);
    }

    // Each server gets a channel-specific task first when a non-default channel is set and the server supports it.
    @Override
    protected List<ConfigLoader.DownloadTask> buildTasks()
    {
        List<DownloadTask> tasks = new ArrayList<>();
        boolean isChannelEmpty = TextUtils.isEmpty(channel);
        // Channel tasks are enabled only for a non-empty channel other than "default". For
        // example, "abc" enables them, while "" or "default" gives only the tasks built with false
        // as the last argument.
        boolean enableChannelConfig = !isChannelEmpty && !"default".equals(channel);
        // taskIndex grows after every add, so indices run on across servers. With all three URLs
        // set and channel support only on the primary, the tasks are 0 primary-channel, 1 primary,
        // 2 secondary, 3 tertiary.
        int taskIndex = 0;

        if (!TextUtils.isEmpty(server.getPrimaryUrl()))
        {
            if ((enableChannelConfig)
                && (server.isPrimaryChannelSupported()))
            {
                tasks.add(createTask(taskIndex, server.getPrimaryUrl(), "appgiftconfig.xml", channel, true));
                taskIndex += 1;
            }
            // The task built with false is added for every non-empty URL, whatever the channel
            // settings.
            tasks.add(createTask(taskIndex, server.getPrimaryUrl(), "appgiftconfig.xml", channel, false));
            taskIndex += 1;
        }
        if (!TextUtils.isEmpty(server.getSecondaryUrl()))
        {
            if ((enableChannelConfig)
                && (server.isSecondaryChannelSupported()))
            {
                tasks.add(createTask(taskIndex, server.getSecondaryUrl(), "appgiftconfig.xml", channel, true));
                taskIndex += 1;
            }
            tasks.add(createTask(taskIndex, server.getSecondaryUrl(), "appgiftconfig.xml", channel, false));
            taskIndex += 1;
        }
        if (!TextUtils.isEmpty(server.getTertiaryUrl()))
        {
            if ((enableChannelConfig)
                && (server.isTertiaryChannelSupported()))
            {
                tasks.add(createTask(taskIndex, server.getTertiaryUrl(), "appgiftconfig.xml", channel, true));
                taskIndex += 1;
            }
            // No increment follows because this is the last task that can be added.
            tasks.add(createTask(taskIndex, server.getTertiaryUrl(), "appgiftconfig.xml", channel, false));
        }
        return tasks;

    }

    @Override
    public GiftConfig parseConfig(InputStream inputStream, String charset) throws IOException, XmlPullParserException {
        GiftConfig config = new GiftConfig();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, charset);
        // Only START_TAG events are handled, so unknown tags and text outside the known tags are
        // passed over. nextText reads the element's text and leaves the parser on its end tag.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if ("cur_ver".equals(tagName)) {
                    config.setCurrentVersion(parser.nextText());
                } else if ("Interval".equals(tagName)) {
                    // Interval is in days, with 1 given as the fallback to parseInt. The 24L makes
                    // the product a long, so "2" gives 172,800,000 ms without int overflow.
                    int timeValue = MusicCompare.parseInt(parser.nextText(), 1);
                    config.setInterval(timeValue * 24L * 3600 * 1000);
                } else if ("Interval_h".equals(tagName)) {
                    // Interval_h writes the same field in hours, but only when it parses to zero
                    // or more, since the fallback is -1. Whichever of Interval and a valid
                    // Interval_h comes later in the document wins. For example, "6" gives
                    // 21,600,000 ms.
                    int timeValue = MusicCompare.parseInt(parser.nextText(), -1);
                    if (timeValue >= 0) {
                        config.setInterval(timeValue * 3600L * 1000);
                    }
                } else if ("SubInterval".equals(tagName)) {
                    // SubInterval is in hours with a fallback of 12, which comes to 43,200,000 ms.
                    int timeValue = MusicCompare.parseInt(parser.nextText(), 12);
                    config.setSubInterval(timeValue * 3600L * 1000);
                } else if ("dialog_style".equals(tagName)) {
                    config.setDialogStyle(MusicCompare.parseInt(parser.nextText(), 0));
                } else if ("reopen_dialog_interval".equals(tagName)) {
                    // Unlike the interval tags, this value is stored exactly as parsed, with 40000
                    // as the fallback.
                    config.setReopenDialogInterval(MusicCompare.parseInt(parser.nextText(), 40000));
                } else if ("dialog_interval".equals(tagName)) {
                    config.setDialogInterval(MusicCompare.parseInt(parser.nextText(), -1));
                } else if ("max_click_count".equals(tagName)) {
                    config.setMaxClickCount(MusicCompare.parseInt(parser.nextText(), 3));
                } else if ("ad_num".equals(tagName)) {
                    // Every ad_num tag makes a new AdEntry from its attributes only. Attributes
                    // that are absent leave that entry's defaults, and repeated tags each append
                    // their own entry.
                    AdEntry entry = new AdEntry();
                    for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                        String attrName = parser.getAttributeName(i);
                        String attrValue = parser.getAttributeValue(i);
                        if ("classify".equals(attrName)) {
                            entry.setClassify(attrValue);
                        } else if ("main".equals(attrName)) {
                            entry.setMain(MusicCompare.parseInt(attrValue, 5));
                        } else if ("extra".equals(attrName)) {
                            entry.setExtra(MusicCompare.parseInt(attrValue, 3));
                        } else if ("banner".equals(attrName)) {
                            entry.setBanner(attrValue);
                        } else if ("interstitial_enable".equals(attrName)) {
                            entry.setInterstitialEnable(MusicCompare.parseInt(attrValue, -1));
                        }
                    }
                    config.addAdEntry(entry);
                }
            }
        }
        return config;
    }
}
