/*
 * Writes one research markdown file into a temporary directory, discovers sources from it, and
 * checks that the pipe table and the HTML table under numbered hospital headings both become raw
 * records. Records keep file order, and persons keep row order.
 */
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
        // The file name follows research-<voivodeship>.markdown; the voivodeship name is taken
        // from it, as the assertion on voivodeship() shows.
        Files.writeString(researchDir.resolve("research-lubuskie.markdown"), """
                ## 1. Szpital Wojewódzki w Zielonej Górze

                Organ tworzący: Samorząd Województwa Lubuskiego. KRS 0000012345.

                | Funkcja | Imię i nazwisko | Przynależność | Źródło |
                |---|---|---|---|
                | Dyrektor | Jan Kowalski | PSL | https://szpital.zgora.pl/dyrekcja |
                | Rada Społeczna | Ewa Lis | KO | https://bip.lubuskie.pl/rada |
                | p.o. Dyrektora ds. Medycznych | Adam Kot | brak danych | https://szpital.zgora.pl/dyrekcja |

                ## 2. Szpital Miejski w Gorzowie

                Forma prawna: spółka z o.o., KRS: 0000067890, nadzór: Rada Nadzorcza.

                <table>
                <tr><th>Funkcja</th><th>Imię i nazwisko</th><th>Przynależność</th><th>Źródło</th></tr>
                <tr><td colspan="4">Zarząd</td></tr>
                <tr><td>Prezes Zarządu</td><td>Olga Sowa</td><td>PO</td><td>https://szpital.gorzow.pl</td></tr>
                </table>
                """);

        List<VoivodeshipSource> sources = MarkdownRegistrySource.discoverAllSources(researchDir);
        assertEquals(1, sources.size());
        assertEquals("lubuskie", sources.get(0).voivodeship());

        List<RawHospitalRecord> records = sources.get(0).fetch();
        // The header and separator rows yield no persons; the three data rows give three entries
        // in table order.
        List<RawHospitalRecord.RawPersonEntry> persons = records.get(0).persons();
        assertEquals(List.of("Jan Kowalski", "Ewa Lis", "Adam Kot"),
                persons.stream().map(RawHospitalRecord.RawPersonEntry::fullName).toList());
        assertEquals("https://bip.lubuskie.pl/rada", persons.get(1).sourceUrl());
        // An organ named in the function column, such as a social council, is mapped to the
        // OrganType name, and the source URL comes from the last column.
        assertEquals("RADA_SPOLECZNA", persons.get(1).organ());
        // The function text is kept verbatim, including the acting prefix, and a "brak danych"
        // affiliation does not drop the row.
        assertEquals("p.o. Dyrektora ds. Medycznych", persons.get(2).function());

        RawHospitalRecord gorzow = records.get(1);
        assertEquals("0000067890", gorzow.krs());
        // In the HTML table, the header row and the colspan section row produce no person, which
        // leaves a single entry.
        assertEquals(List.of("Olga Sowa"), gorzow.persons().stream().map(RawHospitalRecord.RawPersonEntry::fullName).toList());
    }
}
