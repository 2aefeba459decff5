package cncn.mochou;

import java.io.Serializable;

/**
 * Base of the merchant (MC) models, so they can travel in bundles.
 */
public class MCBaseInfo implements Serializable {
}
