package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

/**
 * The merchant app's latest version, as the update check answers it.
 */
public class MCAppVersion extends MCBaseInfo {
}
