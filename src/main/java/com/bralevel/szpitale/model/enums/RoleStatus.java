package com.bralevel.szpitale.model.enums;

/**
 * Status pełnionej funkcji.
 */
public enum RoleStatus {
    AKTUALNY, PELNIACY_OBOWIAZKI, ELEKT
}
