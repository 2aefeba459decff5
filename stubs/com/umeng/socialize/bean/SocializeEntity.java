/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): the share entity handed to the
 * post listener; it names the descriptor the share was made under.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
