/*
 * Runs the whole Spring Boot application with the ingest command for one voivodeship into a
 * temporary directory, then reads back the canonical JSON dataset and the ingest report. It checks
 * hospital, person, role and affiliation content, and the report totals. A second test calls the
 * command object directly and checks the messages returned for an unsupported source and for a
 * voivodeship with no source. Lookups go through a helper that indexes JSON arrays by one field.
 */
package com.bralevel.szpitale.ingest;

import com.bralevel.szpitale.SzpitaleGraphApplication;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IngestCommandTest {

  /**
   * JUnit supplies a fresh directory for each test, so every run writes into an empty output tree.
   */
  @TempDir
  Path outDir;

  @Test
  void ingestFromStartWritesDatasetAndReport() throws Exception {
    // close() shuts the context down after the command has run, so the files are read only once
    // the run has finished.
    SpringApplication.run(SzpitaleGraphApplication.class,
        "ingest", "--voivodeship", "opolskie", "--outDir", outDir.toString()).close();

    ObjectMapper mapper = new ObjectMapper();
    // The canonical dataset is written to canonical/<voivodeship>.json under the output directory.
    JsonNode dataset = mapper.readTree(outDir.resolve("canonical/opolskie.json").toFile());
    Map<String, JsonNode> hospitals = byField(dataset.get("hospitals"), "name");
    assertEquals(3, hospitals.size());
    assertEquals("SPZOZ", hospitals.get("Wojewódzkie Centrum Medyczne w Opolu").get("legalForm").asText());
    assertEquals("SPOLKA_Z_OO", hospitals.get("Szpital Powiatowy w Nysie").get("legalForm").asText());
    assertEquals("RADA_NADZORCZA", hospitals.get("Szpital Powiatowy w Nysie").get("supervisoryBodyType").asText());
    assertEquals("RADA_SPOLECZNA", hospitals.get("Wojewódzkie Centrum Medyczne w Opolu").get("supervisoryBodyType").asText());
    // A hospital with no source URLs is still emitted, with an empty array rather than a missing
    // entry.
    assertTrue(hospitals.get("Szpital Miejski w Brzegu").get("sourceUrls").isEmpty());

    Map<String, JsonNode> people = byField(dataset.get("people"), "fullName");
    // This id is read from the dataset instead of being built by hand; the role check further down
    // uses it.
    String kowalskiId = people.get("Jan Kowalski").get("id").asText();
    assertTrue(people.containsKey("Maria Wiśniewska"));
    // Six people in total, while one person has source URLs from two hospitals' pages, so the same
    // person is merged across hospitals rather than repeated.
    assertEquals(6, dataset.get("people").size());
    // byField keeps only the first role for each personId, so this checks that person's first
    // listed role.
    assertEquals("DYREKTOR", byField(dataset.get("roles"), "personId").get("person:piotr-zielinski").get("roleType").asText());
    List<String> nowakUrls = new ArrayList<>();
    people.get("Anna Nowak").get("sourceUrls").forEach(url -> nowakUrls.add(url.asText()));
    // The URLs are compared as sets because their order is not fixed by the test.
    assertEquals(Set.of("https://bip.opolskie.pl/rada-wcm", "https://bip.nysa.pl/rada-nadzorcza"), Set.copyOf(nowakUrls));
    assertEquals("DYREKTOR", byField(dataset.get("roles"), "personId").get(kowalskiId).get("roleType").asText());
    // Roles keep the label text exactly as written, including feminine forms, while roleType and
    // organ hold the normalised values.
    Map<String, JsonNode> rolesByLabel = byField(dataset.get("roles"), "roleLabel");
    assertEquals("GLOWNY_KSIEGOWY", rolesByLabel.get("Główna Księgowa").get("roleType").asText());
    assertEquals("Z_CA_PRZEWODNICZACEGO", rolesByLabel.get("Z-ca Przewodniczącej Rady Społecznej").get("roleType").asText());
    assertEquals("RADA_SPOLECZNA", rolesByLabel.get("Z-ca Przewodniczącej Rady Społecznej").get("organ").asText());
    assertEquals("PRZEWODNICZACY_ORGANU", rolesByLabel.get("Rada Nadzorcza, przewodnicząca").get("roleType").asText());
    // The affiliation name is the canonical party name, not the alias written in the source.
    assertEquals("Prawo i Sprawiedliwość",
        byField(dataset.get("affiliations"), "personId").get("person:anna-nowak").get("name").asText());

    JsonNode report = mapper.readTree(outDir.resolve("ingest-report.json").toFile());
    assertEquals(1, report.get("voivodeshipsProcessed").asInt());
    assertEquals(3, report.get("hospitals").asInt());
    assertEquals(6, report.get("people").asInt());
    // Seven roles for six people means at least one person holds more than one role.
    assertEquals(7, report.get("roles").asInt());
    assertEquals(1, report.get("gaps").asInt());
  }

  @Test
  void ingestRefusesOtherSourceAndUnknownVoivodeship() {
    // Built with new, outside any Spring context, because these two paths only return a message
    // string.
    IngestCommand command = new IngestCommand();
    assertEquals("Error: Only 'markdown' source is currently supported.",
        command.ingest("opolskie", "csv", outDir.toString(), false));
    assertEquals("Warning: No source found for voivodeship: slaskie",
        command.ingest("slaskie", "markdown", outDir.toString(), false));
  }

  /**
   * Maps each element by the text of field; putIfAbsent keeps the first node, so later elements
   * with the same key are not reachable, and an element without the field fails on asText.
   */
  private static Map<String, JsonNode> byField(JsonNode array, String field) {
    Map<String, JsonNode> map = new HashMap<>();
    array.forEach(node -> map.putIfAbsent(node.get(field).asText(), node));
    return map;
  }
}
