package com.pelrirex.gdc.app;

/**
 * Which set of loading and error states (LoadingConfigs) a page loader shows.
 */
public enum LoadingSource {
    DEFAULT
}
