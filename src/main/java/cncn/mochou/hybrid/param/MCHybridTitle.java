package cncn.mochou.hybrid.param;

/**
 * 修改标题
 *
 */

public class MCHybridTitle {
}
