package com.bralevel.szpitale.model.enums;

/**
 * Poziom pewności informacji o przynależności.
 */
public enum ConfidenceLevel {
    POTWIERDZONA, NIEPOTWIERDZONA, NIEZWERYFIKOWANA, BRAK_DANYCH
}
