package com.fenrenix.tde.debug.core.model;

/**
 * The token a value holds while it fetches its children, so that one fetch runs at a time.
 */
public class ValueToken {
}
