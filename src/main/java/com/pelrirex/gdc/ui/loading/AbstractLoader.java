/*
 * Base for Loader implementations; it only keeps the Context given at construction, for use by
 * subclasses.
 */
package com.pelrirex.gdc.ui.loading;

import android.content.Context;

/**
 * 抽象的
 */
public abstract class AbstractLoader implements Loader {

    protected Context context;

    public AbstractLoader(Context context) {
        this.context = context;
    }
}
