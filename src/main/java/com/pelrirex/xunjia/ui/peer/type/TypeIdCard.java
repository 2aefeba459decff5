package com.pelrirex.xunjia.ui.peer.type;

/** What a picked contact's card is sent to: a peer (同行) chat message. */
public enum TypeIdCard {
    TONGHANG_MSG
}
