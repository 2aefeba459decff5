package com.example.hybrid.param;

/**
 * 修改标题
 *
 */

public class HybridTitle {
}
