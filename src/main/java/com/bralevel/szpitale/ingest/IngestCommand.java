/*
 * Spring Shell command that runs the ingest over markdown research files found under data/ in the
 * working directory. It discovers one source per voivodeship and narrows them to the requested one
 * if asked. It then fetches each source's hospital records and passes them to a single shared
 * CanonicalWriter, summing each voivodeship's counts into a total. After the loop it writes a
 * summary JSON report and returns the totals as the shell output.
 */
package com.bralevel.szpitale.ingest;

import com.bralevel.szpitale.ingest.source.MarkdownRegistrySource;
import com.bralevel.szpitale.ingest.source.VoivodeshipSource;
import com.bralevel.szpitale.model.RawHospitalRecord;
import org.springframework.shell.standard.ShellComponent;
import org.springframework.shell.standard.ShellMethod;
import org.springframework.shell.standard.ShellOption;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Main ingest command orchestration.
 * Discovers sources, parses them, normalizes data, and writes canonical models.
 */
@ShellComponent
public class IngestCommand {

  /**
   * Both directories resolve against the process working directory. A source other than
   * "markdown", or no matching files, yields an error or warning string rather than an exception.
   */
  @ShellMethod(key = "ingest", value = "Parse data/research-<voivodeship>.md files and write canonical JSON datasets.")
  public String ingest(@ShellOption(defaultValue = "all") String voivodeship,
                       @ShellOption(defaultValue = "markdown") String source,
                       @ShellOption(defaultValue = "out") String outDir,
                       @ShellOption(defaultValue = "false") boolean split) {
    if (!"markdown".equals(source)) {
      return "Error: Only 'markdown' source is currently supported.";
    }

    Path outputDir = Path.of(outDir).toAbsolutePath().normalize();
    Path researchDir = Path.of("data").toAbsolutePath().normalize();

    List<VoivodeshipSource> sources = MarkdownRegistrySource.discoverAllSources(researchDir);

    if (sources.isEmpty()) {
      return "Error: No research-*.{md,markdown} files found in data/ directory.";
    }

    // Only the argument is lower-cased, so "Mazowieckie" matches a source named "mazowieckie", but
    // source names are compared as they come.
    if (!"all".equals(voivodeship)) {
      String target = voivodeship.toLowerCase();
      sources = sources.stream()
          .filter(s -> s.voivodeship().equals(target))
          .collect(Collectors.toList());
      if (sources.isEmpty()) {
        return "Warning: No source found for voivodeship: " + voivodeship;
      }
    }

    IngestResults totalResults = new IngestResults();
    CanonicalWriter writer = new CanonicalWriter();

    // If writing one voivodeship throws IOException, the error is printed and the loop continues;
    // that voivodeship's results stay at zero, so totals include only successful writes.
    for (VoivodeshipSource src : sources) {
      System.out.println("\nProcessing voivodeship: " + src.voivodeship());
      List<RawHospitalRecord> records = src.fetch();
      System.out.println("  Found " + records.size() + " hospital records");

      // A fresh counter per source lets the totals be added up only from what this write reported.
      IngestResults results = new IngestResults();
      try {
        writer.write(outputDir, records, src.voivodeship(), results);
        System.out.println("  Written: " + outputDir.resolve("canonical")
            .resolve(src.voivodeship() + ".json"));
      } catch (IOException e) {
        System.err.println("  Error writing: " + e.getMessage());
      }

      totalResults.addHospitals(results.getHospitalCount());
      totalResults.addPeople(results.getPersonCount());
      totalResults.addRoles(results.getRoleCount());
      totalResults.addAffiliations(results.getAffiliationCount());
      totalResults.addGaps(results.getGapCount());
    }

    // The report is written even if some voivodeships failed; voivodeshipsProcessed counts the
    // selected sources, not successful writes.
    try {
      writeIngestReport(outputDir, totalResults, sources);
    } catch (IOException e) {
      System.err.println("Error writing ingest report: " + e.getMessage());
    }

    return totalResults.toString();
  }

  private void writeIngestReport(Path outputDir, IngestResults results, List<VoivodeshipSource> sources) throws IOException {
    Path reportPath = outputDir.resolve("ingest-report.json");
    // Built by concatenation with only numbers and a LocalDateTime string, so no JSON escaping is
    // needed; writeString needs outputDir to exist, which CanonicalWriter creates as the parent of
    // canonical/.
    String report = "{\"schemaVersion\":\"1.0\",\"generatedAt\":\"" + LocalDateTime.now() +
        "\",\"voivodeshipsProcessed\":" + sources.size() +
        ",\"hospitals\":" + results.getHospitalCount() +
        ",\"people\":" + results.getPersonCount() +
        ",\"roles\":" + results.getRoleCount() +
        ",\"affiliations\":" + results.getAffiliationCount() +
        ",\"gaps\":" + results.getGapCount() + "}";

    Files.writeString(reportPath, report);
    System.out.println("\nIngest report written to: " + reportPath);
  }
}
