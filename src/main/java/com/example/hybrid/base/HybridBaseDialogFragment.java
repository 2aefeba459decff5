package com.example.hybrid.base;

import cncn.mochou.hybrid.base.MCHybridBaseDialogFragment;

/**
 * The web container's dialog fragment: the merchant container's MCHybridBaseDialogFragment (one copy
 * for both); this is the name the container's dialogs extend.
 */
public class HybridBaseDialogFragment extends MCHybridBaseDialogFragment {
}
