/*
 * No-argument callback that the fragments invoke on a throttled click.
 */
package com.pelrirex.gdc.ui.receivables.fragment;

public interface ClickListener {
    void onClick();
}
