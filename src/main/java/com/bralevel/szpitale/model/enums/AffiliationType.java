/*
 * Three affiliation kinds, with no fields or methods.
 */
package com.bralevel.szpitale.model.enums;

/**
 * Rodzaj przynależności.
 */
public enum AffiliationType {
    /**
     * Reordering these constants changes their ordinal() values and compareTo results.
     */
    PARTIA, KOMITET_WYBORCZY, KWW_LOKALNY
}
