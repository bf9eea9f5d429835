package com.bralevel.szpitale.ingest.normalize;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NameNormalizerTest {

    private final NameNormalizer normalizer = new NameNormalizer();

    @Test
    void slugsTitlesAndIds() {
        assertEquals("lukasz-zolc-grzegorzewski", normalizer.makeSlug("Łukasz Żółć-Grzegorzewski"));
        assertEquals("Anna Nowak", normalizer.extractFullName("prof. dr hab. n. med. Anna Nowak"));
        assertEquals("person:jan-slaski", normalizer.makePersonId("Jan Śląski"));
        assertEquals("hosp:opolskie:szpital-w-opolu", normalizer.makeHospitalId("opolskie", "Szpital w Opolu"));
    }
}
