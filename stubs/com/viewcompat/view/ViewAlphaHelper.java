package com.viewcompat.view;

/**
 * Replacement for the alpha-helper library under its other package name: the same helper as
 * com.compat.view.ViewAlphaHelper, whose setAlpha it inherits.
 */
public class ViewAlphaHelper extends com.compat.view.ViewAlphaHelper {
}
