package com.bralevel.szpitale.model.enums;

/**
 * Forma prawna szpitala.
 */
public enum LegalForm {
    SPZOZ, SPOLKA_Z_OO, SP_PSYCHIATRYCZNY_ZOZ
}
