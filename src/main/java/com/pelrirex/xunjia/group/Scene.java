/*
 * Scene key for LoadingConfig.createEntity; DEFAULT is its only value.
 */
package com.pelrirex.xunjia.group;

public enum Scene {
    DEFAULT
}
