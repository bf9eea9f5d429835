/*
 * Turns one voivodeship's Markdown research notes into RawHospitalRecord objects. fetch locates
 * research-<slug>.md (or .markdown) under the research directory, reads it whole and cuts it into
 * hospital sections at "## N. " headings, falling back to plain "## " headings when that yields
 * nothing. Each section gives hospital metadata through keyword and regex checks, and a person
 * list from HTML tables parsed with Jsoup, or from pipe-delimited rows when no table yields
 * entries. discoverAllSources builds one source per matching file, and a missing or unreadable
 * file yields an empty list instead of an exception.
 */
package com.bralevel.szpitale.ingest.source;

import com.bralevel.szpitale.model.RawHospitalRecord;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarkdownRegistrySource implements VoivodeshipSource {
    
    private static final Logger log = LoggerFactory.getLogger(MarkdownRegistrySource.class);
    
    /**
     * fetch and discoverAllSources both look in this directory, and file names are resolved
     * against it.
     */
    private final Path researchDir;
    /**
     * The slug picks the file to read and is stored as the voivodeship of every record produced.
     */
    private final String voivodeshipSlug;
    
    public MarkdownRegistrySource(Path researchDir, String voivodeshipSlug) {
        this.researchDir = researchDir;
        this.voivodeshipSlug = voivodeshipSlug;
    }
    
    @Override
    public String voivodeship() {
        return voivodeshipSlug;
    }
    
    @Override
    public List<RawHospitalRecord> fetch() {
        // A missing file gives an empty list and a warning instead of an exception.
        Path researchFile = findResearchFile(voivodeshipSlug);
        if (researchFile == null) {
            log.warn("No research file found for voivodeship: {}", voivodeshipSlug);
            return List.of();
        }
        return parseMarkdownFile(researchFile);
    }
    
    private Path findResearchFile(String voivodeship) {
        // The .md name is tried first, so when both files exist the .markdown one is not read. For
        // example, slug "opolskie" gives research-opolskie.md.
        Path path = researchDir.resolve("research-" + voivodeship + ".md");
        if (Files.exists(path)) return path;
        
        path = researchDir.resolve("research-" + voivodeship + ".markdown");
        if (Files.exists(path)) return path;
        
        return null;
    }
    
    private List<RawHospitalRecord> parseMarkdownFile(Path filePath) {
        List<RawHospitalRecord> records = new ArrayList<>();
        
        try {
            // The whole file is read at once. On an IOException the error is logged and the list
            // comes back empty, because parsing never started.
            String content = Files.readString(filePath);
            parseContent(content, records);
        } catch (IOException e) {
            log.error("Failed to read research file: {}", filePath, e);
        }
        
        return records;
    }
    
    private void parseContent(String content, List<RawHospitalRecord> records) {
        // Split by ## \d+\. headers (hospital sections)
        String[] sections = content.split("## \\d+\\. ");
        
        // The split removes the heading marker and its number, so each section starts with the
        // hospital name. Element 0 is the text before the first heading and is skipped; for
        // example, "## 3. **Szpital X**" yields a section beginning "**Szpital X**".
        for (int i = 1; i < sections.length; i++) {
            RawHospitalRecord record = parseHospitalSection(sections[i]);
            if (record != null) {
                records.add(record);
            }
        }
        
        // Fallback: if no numbered sections were parsed, split on plain "## " headers
        if (records.isEmpty()) {
            // Used only when no numbered heading produced a record. Methodology, discrepancy, gap
            // and recommendation sections are skipped, as is any record whose name contains
            // "Nota".
            String[] fallbackSections = content.split("## ");
            for (int i = 1; i < fallbackSections.length; i++) {
                if (fallbackSections[i].contains("Nota metodologiczna") || 
                    fallbackSections[i].contains("Rozbiezności") ||
                    fallbackSections[i].contains("Główne luki") ||
                    fallbackSections[i].contains("Rekomendacje")) {
                    continue;
                }
                RawHospitalRecord record = parseHospitalSection(fallbackSections[i]);
                if (record != null && record.hospitalName() != null && !record.hospitalName().contains("Nota")) {
                    records.add(record);
                }
            }
        }
    }
    
    private RawHospitalRecord parseHospitalSection(String section) {
        // The limit of 3 keeps the rest of the section intact in lines[2], so lines[1] plus
        // lines[2] is the whole body below the heading. A section with no line break is dropped.
        String[] lines = section.split("\n", 3);
        if (lines.length < 2) return null;
        
        // Extract hospital name (first line, strip *)
        String headerLine = lines[0].trim();
        String hospitalName = headerLine.replace("*", "").trim();
        
        // A header that starts with "|" is a table row, not a hospital name, so that section
        // yields no record.
        if (hospitalName.isEmpty() || hospitalName.startsWith("|")) {
            return null;
        }
        
        // Parse metadata from the rest
        String metadataSection = lines.length > 2 ? lines[1] + "\n" + lines[2] : lines[1];
        
        // These extractors read only the body below the heading, while the person tables are
        // parsed from the whole section.
        String legalForm = extractLegalForm(metadataSection);
        String foundingBody = extractFoundingBody(metadataSection);
        String supervisoryBodyType = extractSupervisoryBodyType(metadataSection);
        String krs = extractKrs(metadataSection);
        
        // Parse person tables
        List<RawHospitalRecord.RawPersonEntry> persons = parsePersonTables(
                section, legalForm, supervisoryBodyType, extractWebsite(section), hospitalName);
        
        // The website is the first URL in the heading or body. The short name and city are derived
        // from the hospital name alone.
        return new RawHospitalRecord(
                hospitalName,
                extractShortName(hospitalName),
                extractCity(hospitalName),
                voivodeship(),
                legalForm,
                foundingBody,
                supervisoryBodyType,
                null,
                krs,
                extractWebsite(headerLine + "\n" + metadataSection),
                persons
        );
    }
    
    /**
     * Only tables whose header row mentions both "Funkcja" and "Imię" count. Cells are read by
     * position: function, name, affiliation, source URL.
     */
    private List<RawHospitalRecord.RawPersonEntry> parsePersonTables(
            String section, String defaultLegalForm, String defaultSupervisory, 
            String defaultWebsite, String hospitalName) {
        List<RawHospitalRecord.RawPersonEntry> entries = new ArrayList<>();
        
        Document doc = Jsoup.parse(section);
        Elements tables = doc.select("table");
        
        for (Element table : tables) {
            Elements rows = table.select("tr");
            // A table needs a header row plus at least one data row.
            if (rows.size() < 2) continue;
            
            // Check header row for "Funkcja | Imię i nazwisko"
            Element headerRow = rows.get(0);
            Elements headerCells = headerRow.select("th, td");
            boolean isPersonTable = headerCells.stream()
                    .map(Element::text)
                    .collect(Collectors.joining(" "))
                    .contains("Funkcja") && headerCells.stream()
                    .map(Element::text)
                    .collect(Collectors.joining(" "))
                    .contains("Imię");
            
            if (!isPersonTable) continue;
            
            for (int i = 1; i < rows.size(); i++) {
                Element row = rows.get(i);
                Elements cells = row.select("td");
                
                if (cells.isEmpty()) continue;
                
                // Check for "brak danych" row
                if (cells.get(0).text().contains("brak danych") || cells.get(0).text().contains("brak imiennego")) {
                    // This is break, not continue: a "brak danych" or "brak imiennego" row ends
                    // that table, so rows below it are ignored, while later tables are still read.
                    break;
                }
                
                String function = cleanText(cells.get(0).html());
                // Missing cells get defaults. An empty name is skipped below, and the default
                // affiliation "brak/niepotwierdzona" maps to NIEPOTWIERDZONA.
                String fullName = cells.size() > 1 ? cleanText(cells.get(1).html()) : "";
                String affiliation = cells.size() > 2 ? cleanText(cells.get(2).html()) : "brak/niepotwierdzona";
                String sourceUrl = cells.size() > 3 ? extractUrl(cells.get(3).html()) : "";
                
                // Skip rows without a usable name
                if (fullName.isEmpty() || "brak".equalsIgnoreCase(fullName) || 
                    function.contains("brak") && fullName.contains("brak danych")) {
                    // && binds tighter than ||, so the last test needs both a "brak" function and
                    // a "brak danych" name.
                    continue;
                }
                
                // Detect organ
                String organ = detectOrgan(function, defaultSupervisory, defaultLegalForm);
                
                // Map confidence
                String confidence = mapConfidence(affiliation);
                
                // Map status (check function for p.o.)
                String status = mapStatus(function);
                
                // Extract display title if p.o. or specific func
                String displayTitle = extractDisplayTitle(fullName, function);
                
                entries.add(new RawHospitalRecord.RawPersonEntry(
                        function,
                        fullName,
                        displayTitle,
                        affiliation,
                        confidence,
                        sourceUrl,
                        organ,
                        status
                ));
            }
        }
        
        // If no entries found, try fallback with pipe parsing
        if (entries.isEmpty()) {
            // Jsoup finds table elements only for HTML tables, so Markdown pipe tables reach this
            // fallback.
            parseFallbackEntries(section, entries, defaultSupervisory, defaultLegalForm);
        }
        
        return entries;
    }
    
    private void parseFallbackEntries(String section, List<RawHospitalRecord.RawPersonEntry> entries,
            String defaultSupervisory, String defaultLegalForm) {
        String[] lines = section.split("\n");
        Pattern personPattern = Pattern.compile(
            "^\\s*\\|\\s*((?:Dyrektor|Z-ca|p\\.o|Rada|Naczelna|Główne)\\b[^|]*)\\|\\s*([^|]+)\\|([^|]*)\\|([^|]*)\\|?\\s*$",
            Pattern.MULTILINE
        );
        
        for (String line : lines) {
            Matcher matcher = personPattern.matcher(line);
            if (matcher.find()) {
                String function = cleanText(matcher.group(1));
                String fullName = cleanText(matcher.group(2)).trim();
                String affiliation = cleanText(matcher.group(3)).trim();
                String sourceUrl = cleanText(matcher.group(4)).trim();
                
                if (!fullName.isEmpty()) {
                    // Rows from the fallback carry no display title and an empty status, unlike
                    // rows read from tables.
                    entries.add(new RawHospitalRecord.RawPersonEntry(
                            function, fullName, null, affiliation,
                            mapConfidence(affiliation),
                            sourceUrl,
                            detectOrgan(function, defaultSupervisory, defaultLegalForm),
                            ""
                    ));
                }
            }
        }
    }
    
    private String detectOrgan(String function, String defaultSupervisory, String defaultLegalForm) {
        String lower = function.toLowerCase();
        
        // Directors, deputies, acting heads and chief staff go to DYREKCJA. A "z-ca" whose text
        // also contains "przewodnicz" is a deputy chair, so it falls through to the council
        // checks.
        if (lower.contains("dyrektor") && !lower.contains("z-ca") && !lower.contains("p.o.")) {
            return "DYREKCJA";
        }
        if ((lower.contains("z-ca") && !lower.contains("przewodnicz")) || lower.contains("p.o.") || lower.contains("główn") ||
            lower.contains("naczel") || lower.contains("przel")) {
            return "DYREKCJA";
        }
        // Council roles, and every function not matched above, go to RADA_NADZORCZA when
        // defaultSupervisory mentions NADZORCZA, and to RADA_SPOLECZNA otherwise.
        if (lower.contains("rada")) {
            if (defaultSupervisory != null && defaultSupervisory.contains("NADZORCZA")) {
                return "RADA_NADZORCZA";
            }
            return "RADA_SPOLECZNA";
        }
        
        // For other functions, infer from defaults
        if (defaultSupervisory != null && defaultSupervisory.contains("NADZORCZA")) {
            return "RADA_NADZORCZA";
        }
        return "RADA_SPOLECZNA";
    }
    
    private String extractLegalForm(String body) {
        // The first match wins: any "spółka" gives SPOLKA_Z_OO even in a psychiatric unit, and
        // SPZOZ is the default.
        if (body.contains("sp. z o.o.") || body.contains("spółka")) {
            return "SPOLKA_Z_OO";
        }
        if (body.contains("Psychiatryczny")) {
            return "SP_PSYCHIATRYCZNY_ZOZ";
        }
        return "SPZOZ";
    }
    
    private String extractFoundingBody(String body) {
        // The capture is lazy and stops at the first period followed by whitespace or the end;
        // DOTALL lets it span lines. Example: "Organ tworzący: Województwo Opolskie. Dalej" gives
        // "Województwo Opolskie".
        Matcher mat = Pattern.compile("Organ tworzący:\\s*(.+?)\\.(?:\\s|$)", 
            Pattern.DOTALL | Pattern.MULTILINE).matcher(body);
        if (mat.find()) {
            return cleanText(mat.group(1)).trim();
        }
        return null;
    }
    
    private String extractSupervisoryBodyType(String body) {
        // Only these two spellings are recognised; any other text is taken as a social council.
        if (body.contains("Rada Nadzorcza") || body.contains("RADA NADZORCZA")) {
            return "RADA_NADZORCZA";
        }
        return "RADA_SPOLECZNA";
    }
    
    private String extractKrs(String body) {
        // Accepts "KRS" with an optional colon, or lowercase "krs" with a colon, followed by 8 to
        // 10 digits; the first hit wins. Example: "KRS: 0000123456" gives "0000123456".
        Matcher mat = Pattern.compile("(?:KRS\\s*:?\\s*|krs\\s*:\\s*)(\\d{8,10})").matcher(body);
        if (mat.find()) {
            return mat.group(1);
        }
        return null;
    }
    
    private String extractWebsite(String text) {
        // The URL ends at whitespace or "|", so a link inside a pipe table cell does not run into
        // the next cell.
        Matcher mat = Pattern.compile("(https?://[^\\s|]+)").matcher(text);
        if (mat.find()) {
            return mat.group(1);
        }
        return null;
    }
    
    private String extractShortName(String fullName) {
        // Try to extract short name like "ŚUM", "USK Wrocław"
        if (fullName.contains("Kliniczny") && fullName.contains("w ")) {
            // Returns the fixed "USK" when the text before "Kliniczny" has a run of 2 to 4 ASCII
            // capitals ending a word; otherwise the result is null.
            Matcher mat = Pattern.compile("([A-Z]{2,4})\\b").matcher(fullName.split("Kliniczny")[0]);
            if (mat.find()) {
                return "USK"; // fallback
            }
        }
        return null;
    }
    
    private String extractCity(String hospitalName) {
        // Takes the text after the first lowercase "w" plus whitespace, up to a comma, period or
        // parenthesis, keeping the inflected form. Example: "Szpital Miejski w Opolu (oddział)"
        // gives "Opolu".
        Matcher mat = Pattern.compile("w\\s+([^,.(]+)").matcher(hospitalName);
        if (mat.find()) {
            return cleanText(mat.group(1)).trim();
        }
        return null;
    }
    
    private String extractDisplayTitle(String fullName, String function) {
        // "Dyrektor Naczelny" is tested first, so "p.o. Dyrektor Naczelny" gets "Dyrektor
        // Naczelny".
        if (function.contains("Dyrektor Naczelny")) {
            return "Dyrektor Naczelny";
        }
        if (function.contains("p.o.")) {
            return "p.o. " + function.replace("p.o. ", "");
        }
        return null;
    }
    
    private String mapConfidence(String affiliation) {
        // Missing-data, unverified and unconfirmed markers are checked before party names, so "PiS
        // (niepotwierdzone)" stays NIEPOTWIERDZONA. Party names are matched case-sensitively on
        // the original text.
        if (affiliation == null) return "BRAK_DANYCH";
        
        String lower = affiliation.toLowerCase();
        
        if (lower.contains("brak danych")) {
            return "BRAK_DANYCH";
        }
        if (lower.contains("niezweryfik") || lower.contains("NIEZWERYFIKOWANE")) {
            return "NIEZWERYFIKOWANA";
        }
        if (lower.contains("brak/niepotwierdzona") || lower.contains("niepotwierdzona") || 
            lower.contains("niepotwierdzone") || lower.contains("niepotwierdzony")) {
            return "NIEPOTWIERDZONA";
        }
        if (lower.contains("NIEZWERYFIKOWANE (zbieżność") || lower.contains("nieweryfikow")) {
            return "NIEZWERYFIKOWANA";
        }
        if (affiliation.contains("KO") || affiliation.contains("PO") || 
            affiliation.contains("PiS") || affiliation.contains("PSL") ||
            affiliation.contains("Trzecia Droga") || affiliation.contains("Polska 2050") ||
            affiliation.contains("KWW ") || affiliation.contains("KOMITET") ||
            affiliation.contains("Prawica") || affiliation.contains("SLD") ||
            affiliation.contains("Lewica")) {
            return "POTWIERDZONA";
        }
        
        return "NIEPOTWIERDZONA";
    }
    
    private String mapStatus(String function) {
        String lower = function.toLowerCase();
        // Acting status is checked first, then elect, then former, with AKTUALNY as the default.
        // For example, "Dyrektor elekt" gives ELEKT.
        if (lower.contains("p.o.") || lower.contains("pełniący")) {
            return "PELNIACY_OBOWIAZKI";
        }
        if (lower.contains("elekt")) {
            return "ELEKT";
        }
        if (lower.contains("były") || lower.contains("dawniej")) {
            return "BYLY";
        }
        return "AKTUALNY";
    }
    
    private String cleanText(String html) {
        // Jsoup parsing drops tags and collapses whitespace. Null gives "", and one trailing "|"
        // left by a regex cell capture is removed.
        if (html == null) return "";
        Document doc = Jsoup.parse(html);
        String text = doc.text().trim();
        // Remove trailing pipes
        if (text.endsWith("|")) {
            text = text.substring(0, text.length() - 1).trim();
        }
        return text;
    }
    
    private String extractUrl(String text) {
        String cleaned = cleanText(text);
        Matcher mat = Pattern.compile("(https?://[^\\s]+)").matcher(cleaned);
        if (mat.find()) {
            return mat.group(1).replaceAll("[)]+$", ""); // strip trailing parens
        }
        return cleaned;
    }
    
    /**
     * Static discovery: scan research dir and return all sources.
     */
    public static List<VoivodeshipSource> discoverAllSources(Path researchDir) {
        List<VoivodeshipSource> sources = new ArrayList<>();
        
        // The slug is the file name without "research-" and the extension, so research-opolskie.md
        // gives "opolskie". If the directory cannot be listed, a warning is logged and the list is
        // empty.
        try (Stream<Path> paths = Files.list(researchDir)) {
            paths
                    .filter(p -> p.toString().endsWith(".md") || p.toString().endsWith(".markdown"))
                    .filter(p -> p.getFileName().toString().startsWith("research-"))
                    .forEach(p -> {
                        String voiv = p.getFileName().toString()
                                .replace("research-", "")
                                .replaceAll("\\.(md|markdown)$", "");
                        sources.add(new MarkdownRegistrySource(researchDir, voiv));
                        log.info("Discovered research source for voivodeship: {}", voiv);
                    });
        } catch (IOException e) {
            log.warn("Could not scan research directory: {}", researchDir);
        }
        
        return sources;
    }
}
