package com.pelrirex.xunjia.ui.main.eventbus;

/** Posted when the peer notices were read, so the screens showing unread counts refresh them. */
public class PeerEventBus {
}
