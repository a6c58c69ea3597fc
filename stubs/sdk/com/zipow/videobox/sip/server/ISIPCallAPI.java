// Stand-in for the Zoom SDK's SIP call API (not served here): AppUtils only fetches it, so it has
// no members.
package com.zipow.videobox.sip.server;

public class ISIPCallAPI {
}
