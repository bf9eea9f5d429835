package com.bralevel.szpitale.model.enums;

/**
 * Podstawa powiązania.
 */
public enum LinkBasis {
}
