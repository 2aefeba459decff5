package com.example.hybrid.param;

/**
 * page.forward: the page or native screen to open, how it comes in and whether it has a title bar.
 */
public class HybridParamForward {
    public String url;
    public HybridParamAnimation animate;
    public boolean hasnavgation = true;
}
