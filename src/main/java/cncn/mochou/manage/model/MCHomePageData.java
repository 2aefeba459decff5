package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

/**
 * The merchant home page's data, kept as JSON by MCHomePageManager.
 */
public class MCHomePageData extends MCBaseInfo {
}
