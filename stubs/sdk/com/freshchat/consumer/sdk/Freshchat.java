// Stand-in for the Freshchat chat-support SDK, which is not served here: only the members the app
// calls. It keeps the config and the chat user; the conversation screen is asked for with a VIEW
// intent for https://<domain>/conversations.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Freshchat {
    private static Freshchat instance;

    public FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) instance = new Freshchat();
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) {
        this.user = user;
    }

    public static void resetUser(Context context) {
        getInstance(context).user = new FreshchatUser();
    }

    public static void showConversations(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://" + getInstance(context).config.domain + "/conversations"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
