// Stand-in for the Zoom SDK's monitor-log event builder (not served here), under the shortened
// names AppUtils calls it by: each a(...) adds fields, a() builds the event as one text line.
package com.zipow.videobox.b.a;

public class a_2 {
    private final StringBuilder fields = new StringBuilder();

    public a_2 a(int first, int second, int third) {
        return add(first).add(second).add(third);
    }

    public a_2 a(int eventId, long time) {
        return add(eventId).add(time);
    }

    public String a() {
        return fields.toString();
    }

    private a_2 add(Object value) {
        if (fields.length() > 0) fields.append(',');
        fields.append(value);
        return this;
    }
}
