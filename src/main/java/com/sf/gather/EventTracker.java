/*
 * Turns page lifecycle, UI and visit notifications into events through the current EventMaker and
 * stores each one with SfGather.storeEvent. setEventMaker swaps the maker, and calls made after
 * that use the new one.
 */
package com.sf.gather;

import java.util.Map;

/**
 * 页面生命周期、界面事件和页面访问的跟踪：生成事件并交给 SfGather 保存
 */
public class EventTracker {

    private final SfGather gather;
    private EventMaker eventMaker;

    public EventTracker(SfGather gather, EventMaker eventMaker) {
        this.gather = gather;
        this.eventMaker = eventMaker;
    }

    public void setEventMaker(EventMaker eventMaker) {
        this.eventMaker = eventMaker;
    }

    public void onActivityLifeInfo(String className, String lifeInfo) {
        // className serves as both the event name and pageClass; lifeInfo becomes the event type.
        gather.storeEvent(eventMaker.recordEvent(className, lifeInfo, null, className, null));
    }

    public void onEventInfo(String target, String eventType, Map<String, String> args) {
        gather.storeEvent(eventMaker.recordEvent(target, eventType, null, null, args));
    }

    public void onTrackVisit(String serverName, String pageName, Map<String, String> args) {
        // Visit events get the type "visit", with serverName stored in pageId and pageName as both
        // name and pageClass.
        gather.storeEvent(eventMaker.recordEvent(pageName, "visit", serverName, pageName, args));
    }
}
