package com.bralevel.szpitale.model.enums;

/**
 * Organ szpitala, w którym osoba pełni funkcję.
 */
public enum OrganType {
    DYREKCJA, RADA_SPOLECZNA, RADA_NADZORCZA
}
