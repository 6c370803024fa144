package com.lorvara.callback;

/**
 * StyledSpan under the name that the layout table (HolderType) extends: the class whose annotated
 * public static fields ViewHolderFactory scans once setBaseClass names it.
 */
public abstract class BaseLayoutItem extends StyledSpan {
}
