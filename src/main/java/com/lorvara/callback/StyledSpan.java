/*
 * Empty base type whose public fields ViewHolderFactory scans for layout bindings by default.
 */
package com.lorvara.callback;

public abstract class StyledSpan {
}
