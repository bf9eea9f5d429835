/*
 * Holds one hospital's unparsed input, with every value kept as a String, including the legal form
 * and supervisory body type, plus the people listed for it. Two nested records carry per-person
 * entries and mandates.
 */
package com.bralevel.szpitale.model;

import java.util.List;

/**
 * Surowy rekord szpitala z danych wejściowych.
 */
public record RawHospitalRecord(
        String hospitalName,
        String shortName,
        String city,
        String voivodeship,
        String legalForm,
        String foundingBody,
        String supervisoryBodyType,
        String nip,
        String krs,
        String website,
        List<RawPersonEntry> persons
) {
    /**
     * Confidence and function stay as raw text here.
     */
    public record RawPersonEntry(
            String function,
            String fullName,
            String displayTitle,
            String partyAffiliation,
            String confidence,
            String sourceUrl,
            String organ,
            String statusNote
    ) {}

    /**
     * Names its person by plain name text rather than by id.
     */
    public record RawMandate(
            String personName,
            String mandateType,
            String body,
            String term,
            String voivodeship,
            String sourceUrl
    ) {}
}
