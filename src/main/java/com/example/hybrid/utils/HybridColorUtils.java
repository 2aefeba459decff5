package com.example.hybrid.utils;

import cncn.mochou.hybrid.utils.MCHybridColorUtils;

/**
 * The web container's colour helpers: the merchant container's MCHybridColorUtils (one copy for both);
 * this is the name the container's views call them by.
 */
public class HybridColorUtils extends MCHybridColorUtils {
}
