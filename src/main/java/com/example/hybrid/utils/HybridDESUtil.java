package com.example.hybrid.utils;

import cncn.mochou.hybrid.utils.MCHybridDESUtil;

/**
 * DES of the parameters a page receives: the merchant container's MCHybridDESUtil (one copy for both).
 */
public class HybridDESUtil extends MCHybridDESUtil {
}
