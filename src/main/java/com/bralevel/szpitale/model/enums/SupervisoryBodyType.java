package com.bralevel.szpitale.model.enums;

/**
 * Rodzaj organu nadzorującego szpital.
 */
public enum SupervisoryBodyType {
    RADA_SPOLECZNA, RADA_NADZORCZA
}
