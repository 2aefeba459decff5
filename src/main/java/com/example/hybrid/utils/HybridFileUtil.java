package com.example.hybrid.utils;

import cncn.mochou.hybrid.utils.MCHybridFileUtil;

/**
 * The web container's file helpers: the merchant container's MCHybridFileUtil (one copy for both);
 * this is the name the container's classes call them by.
 */
public class HybridFileUtil extends MCHybridFileUtil {
}
