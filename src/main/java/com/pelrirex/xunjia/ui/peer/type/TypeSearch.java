package com.pelrirex.xunjia.ui.peer.type;

/** How the peer search screen opens: the plain search, or the advanced (high) one. */
public enum TypeSearch {
    TYPE_NOMAL, TYPE_HIGH
}
