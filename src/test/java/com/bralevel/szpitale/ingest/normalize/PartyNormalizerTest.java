/*
 * Exercises the three mappings: party alias or long form to a canonical name, affiliation text to
 * an AffiliationType, and a confidence string to a ConfidenceLevel.
 */
package com.bralevel.szpitale.ingest.normalize;

import com.bralevel.szpitale.model.enums.AffiliationType;
import com.bralevel.szpitale.model.enums.ConfidenceLevel;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PartyNormalizerTest {

    private final PartyNormalizer normalizer = new PartyNormalizer();

    @Test
    void canonicalNameTypeAndConfidence() {
        assertEquals("Prawo i Sprawiedliwość", normalizer.canonicalize("PiS"));
        assertEquals("Lewica", normalizer.canonicalize("Nowa Lewica"));
        // Names that are already canonical pass through unchanged.
        assertEquals("Konfederacja", normalizer.canonicalize("Konfederacja"));
        assertEquals("Bezpartyjni Samorządowcy", normalizer.canonicalize("Bezpartyjni Samorządowcy"));

        // Text starting with KWW is a local committee, a full "Komitet Wyborczy" name is an
        // electoral committee, and a bare party abbreviation is a party.
        assertEquals(AffiliationType.KWW_LOKALNY, normalizer.determineType("KWW Razem dla Opola"));
        assertEquals(AffiliationType.KOMITET_WYBORCZY, normalizer.determineType("Komitet Wyborczy Nasz Region"));
        assertEquals(AffiliationType.PARTIA, normalizer.determineType("PSL"));

        assertEquals(ConfidenceLevel.NIEZWERYFIKOWANA, normalizer.mapConfidence("NIEZWERYFIKOWANA"));
        assertEquals(ConfidenceLevel.NIEPOTWIERDZONA, normalizer.mapConfidence("NIEPOTWIERDZONA"));
        // A null confidence maps to BRAK_DANYCH instead of failing.
        assertEquals(ConfidenceLevel.BRAK_DANYCH, normalizer.mapConfidence(null));
        assertEquals(ConfidenceLevel.POTWIERDZONA, normalizer.mapConfidence("POTWIERDZONA"));
    }
}
