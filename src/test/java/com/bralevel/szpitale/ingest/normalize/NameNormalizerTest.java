/*
 * Checks slug and id building: diacritics are folded to ASCII, text is lowercased and spaces
 * become hyphens, academic titles are stripped, surname-first order is kept, and ids get a person:
 * or hosp:<voivodeship>: prefix.
 */
package com.bralevel.szpitale.ingest.normalize;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NameNormalizerTest {

    private final NameNormalizer normalizer = new NameNormalizer();

    @Test
    void slugsTitlesAndIds() {
        assertEquals("lukasz-zolc-grzegorzewski", normalizer.makeSlug("Łukasz Żółć-Grzegorzewski"));
        assertEquals("Anna Nowak", normalizer.extractFullName("prof. dr hab. n. med. Anna Nowak"));
        assertEquals("Drozd Jan", normalizer.extractFullName("Drozd Jan"));
        assertEquals("person:jan-slaski", normalizer.makePersonId("Jan Śląski"));
        assertEquals("hosp:opolskie:szpital-w-opolu", normalizer.makeHospitalId("opolskie", "Szpital w Opolu"));
        // Digits survive slugging.
        assertEquals("hosp:opolskie:szpital-nr-2", normalizer.makeHospitalId("opolskie", "Szpital nr 2"));
    }
}
