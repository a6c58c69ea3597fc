// Stand-in for the Freshchat chat-support SDK's chat user: the name the app gives it.
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    public String firstName;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
