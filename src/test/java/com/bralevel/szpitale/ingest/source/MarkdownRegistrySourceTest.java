package com.bralevel.szpitale.ingest.source;

import com.bralevel.szpitale.model.RawHospitalRecord;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MarkdownRegistrySourceTest {

    @Test
    void discoversMarkdownFileAndReadsPipeTableRows(@TempDir Path researchDir) throws Exception {
        Files.writeString(researchDir.resolve("research-lubuskie.markdown"), """
                ## 1. Szpital Wojewódzki w Zielonej Górze

                Organ tworzący: Samorząd Województwa Lubuskiego. KRS 0000012345.

                | Funkcja | Imię i nazwisko | Przynależność | Źródło |
                |---|---|---|---|
                | Dyrektor | Jan Kowalski | PSL | https://szpital.zgora.pl/dyrekcja |
                | Rada Społeczna | Ewa Lis | KO | https://bip.lubuskie.pl/rada |
                """);

        List<VoivodeshipSource> sources = MarkdownRegistrySource.discoverAllSources(researchDir);
        assertEquals(1, sources.size());
        assertEquals("lubuskie", sources.get(0).voivodeship());

        List<RawHospitalRecord.RawPersonEntry> persons = sources.get(0).fetch().get(0).persons();
        assertEquals(List.of("Jan Kowalski", "Ewa Lis"),
                persons.stream().map(RawHospitalRecord.RawPersonEntry::fullName).toList());
        assertEquals("https://bip.lubuskie.pl/rada", persons.get(1).sourceUrl());
        assertEquals("RADA_SPOLECZNA", persons.get(1).organ());
    }
}
