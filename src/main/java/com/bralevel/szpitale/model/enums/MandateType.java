package com.bralevel.szpitale.model.enums;

/**
 * Rodzaj mandatu.
 */
public enum MandateType {
}
