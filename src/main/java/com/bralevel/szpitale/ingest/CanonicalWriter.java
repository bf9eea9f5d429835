/*
 * Turns parsed hospital records for one voivodeship into a single canonical JSON dataset. For each
 * raw record it builds a hospital, then walks that record's person entries to get one person per
 * generated id within the hospital, one role per kept entry, and an affiliation where party text
 * is given. The people from all hospitals then go through the deduplicator. The dataset is
 * pretty-printed to canonical/<voivodeship>.json under the output directory, and the resulting
 * counts are added to the caller's results object.
 */
package com.bralevel.szpitale.ingest;

import com.bralevel.szpitale.ingest.normalize.Deduplicator;
import com.bralevel.szpitale.ingest.normalize.NameNormalizer;
import com.bralevel.szpitale.ingest.normalize.PartyNormalizer;
import com.bralevel.szpitale.model.Affiliation;
import com.bralevel.szpitale.model.CanonicalDataset;
import com.bralevel.szpitale.model.Hospital;
import com.bralevel.szpitale.model.Person;
import com.bralevel.szpitale.model.RawHospitalRecord;
import com.bralevel.szpitale.model.Role;
import com.bralevel.szpitale.model.enums.AffiliationType;
import com.bralevel.szpitale.model.enums.ConfidenceLevel;
import com.bralevel.szpitale.model.enums.LegalForm;
import com.bralevel.szpitale.model.enums.OrganType;
import com.bralevel.szpitale.model.enums.RoleStatus;
import com.bralevel.szpitale.model.enums.RoleType;
import com.bralevel.szpitale.model.enums.SupervisoryBodyType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Writes Java model objects to canonical JSON files.
 */
public class CanonicalWriter {

  /**
   * Configured once in the constructor and reused by every write call.
   */
  private final ObjectMapper objectMapper;
  private final NameNormalizer nameNormalizer;
  private final PartyNormalizer partyNormalizer;
  private final Deduplicator deduplicator;

  public CanonicalWriter() {
    this.objectMapper = new ObjectMapper();
    // The Java time module plus disabled timestamp dates make the generation LocalDateTime
    // serialize as ISO-8601 text instead of a numeric array.
    this.objectMapper.registerModule(new JavaTimeModule());
    this.objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    this.nameNormalizer = new NameNormalizer();
    this.partyNormalizer = new PartyNormalizer();
    this.deduplicator = new Deduplicator();
  }

  /**
   * Precondition: rawRecords, each record's persons list, and every entry's fullName and function
   * are non-null, since all are dereferenced without checks. The results object is updated only
   * after writeValue succeeds, so a call that throws IOException adds nothing to the counts.
   */
  public void write(Path outputDir, List<RawHospitalRecord> rawRecords,
                    String voivodeship, IngestResults results) throws IOException {
    // normalize() collapses any "." or ".." segments left in the resolved path.
    Path canonicalDir = outputDir.resolve("canonical").normalize();
    Files.createDirectories(canonicalDir);

    List<Hospital> hospitals = new ArrayList<>();
    List<Person> people = new ArrayList<>();
    List<Role> roles = new ArrayList<>();
    List<Affiliation> affiliations = new ArrayList<>();

    for (RawHospitalRecord rawRecord : rawRecords) {
      // The id depends only on voivodeship and hospital name, so two records with the same name
      // share an id; hospitals are not deduplicated here.
      String hospitalId = nameNormalizer.makeHospitalId(voivodeship, rawRecord.hospitalName());

      Hospital hospital = new Hospital(
          hospitalId, rawRecord.hospitalName(), rawRecord.shortName(), rawRecord.city(),
          voivodeship, parseLegalForm(rawRecord.legalForm()), rawRecord.foundingBody(),
          parseSupervisoryBodyType(rawRecord.supervisoryBodyType()),
          rawRecord.nip(), rawRecord.krs(), rawRecord.website(),
          extractUniqueUrls(rawRecord.persons())
      );
      hospitals.add(hospital);

      // These maps are per hospital: a person repeated in several entries of one record yields one
      // Person but one Role per entry, and LinkedHashMap keeps first-seen order.
      Map<String, Person> peopleMap = new LinkedHashMap<>();
      Map<String, Set<String>> personUrlsMap = new LinkedHashMap<>();

      for (RawHospitalRecord.RawPersonEntry personEntry : rawRecord.persons()) {
        String fullName = personEntry.fullName();
        // Skips an entry whose name is empty, or whose name contains "brak" while its URL is null
        // or also contains "brak"; a "brak" name with a real URL is kept.
        if (fullName.isEmpty() || (fullName.toLowerCase().contains("brak") && 
            (personEntry.sourceUrl() == null || personEntry.sourceUrl().toLowerCase().contains("brak")))) {
          continue;
        }

        // The id is built from the raw text including titles, while the stored name has titles
        // stripped, so whether two spellings share an id depends on makePersonId.
        String personId = nameNormalizer.makePersonId(fullName);
        List<String> titles = nameNormalizer.extractTitles(fullName);
        String extractedName = nameNormalizer.extractFullName(fullName);

        // The first entry wins for name, displayTitle and titles; later entries with the same id
        // only add URLs and roles.
        if (!peopleMap.containsKey(personId)) {
          Person person = new Person(personId, extractedName, personEntry.displayTitle(), titles,
              new ArrayList<>(), null, null);
          peopleMap.put(personId, person);
          personUrlsMap.put(personId, new LinkedHashSet<>());
        }

        // Empty URLs are kept out of the person's URL set here, but the role and affiliation
        // source lists below only test for null.
        if (personEntry.sourceUrl() != null && !personEntry.sourceUrl().isEmpty()) {
          personUrlsMap.get(personId).add(personEntry.sourceUrl());
        }

        // Each parse is case-insensitive and falls back to a default type rather than failing on
        // unknown text.
        RoleType roleType = parseRoleType(personEntry.function());
        OrganType organType = parseOrganType(personEntry.organ());
        RoleStatus status = parseStatus(personEntry.statusNote());

        // The source list is empty when the URL is null, otherwise a one-element immutable list.
        Role role = new Role(hospitalId, personId, roleType, personEntry.function(),
            organType, status, null, null, null,
            personEntry.sourceUrl() == null ? List.of() : List.of(personEntry.sourceUrl()));
        roles.add(role);

        String affiliationText = personEntry.partyAffiliation();
        // An affiliation is recorded only for non-empty text containing neither "brak" nor
        // "bezpartyj" in any case; otherwise this entry produces no Affiliation.
        if (affiliationText != null && !affiliationText.isEmpty() &&
            !affiliationText.toLowerCase().contains("brak") &&
            !affiliationText.toLowerCase().contains("bezpartyj")) {
          String partyCode = partyNormalizer.canonicalize(affiliationText);
          AffiliationType affiliationType = partyNormalizer.determineType(affiliationText);
          ConfidenceLevel confidence = partyNormalizer.mapConfidence(personEntry.confidence());

          // This check is case-sensitive, unlike the filters above; for example "X (historycznie)"
          // becomes the note "historycznie: X (historycznie)".
          String note = affiliationText.contains("historycznie") ? 
              "historycznie: " + affiliationText : affiliationText;

          Affiliation affiliation = new Affiliation(
              personId, affiliationType, partyCode, confidence, note,
              personEntry.sourceUrl() == null ? List.of() : List.of(personEntry.sourceUrl())
          );
          affiliations.add(affiliation);
        }
      }

      // Rebuilds each Person with the URLs gathered from all of its entries in this hospital, in
      // first-seen order; both maps receive keys together, so p is found for every key.
      List<Person> updatedPeople = new ArrayList<>();
      for (Map.Entry<String, Set<String>> entry : personUrlsMap.entrySet()) {
        Person p = peopleMap.get(entry.getKey());
        if (p != null) {
          updatedPeople.add(new Person(p.id(), p.fullName(), p.displayName(), p.titles(),
              new ArrayList<>(entry.getValue()), null, null));
        }
      }
      people.addAll(updatedPeople);
    }

    // The same person id can appear once per hospital before this step; the returned list replaces
    // people and is what gets written and counted, while roles and affiliations keep their person
    // ids unchanged.
    people = deduplicator.deduplicate(people);

    // The schema version is fixed at "1.0", the timestamp is local time without a zone, and the
    // six trailing lists are written empty.
    CanonicalDataset dataset = new CanonicalDataset(
        "1.0", voivodeship, LocalDateTime.now(),
        hospitals, people, affiliations, roles,
        List.of(), List.of(), List.of(), List.of(), List.of(), List.of()
    );

    // There is one file per voivodeship, and writing replaces any existing file with that name.
    Path outputFile = canonicalDir.resolve(voivodeship + ".json");
    objectMapper.writerWithDefaultPrettyPrinter().writeValue(outputFile.toFile(), dataset);

    results.addHospitals(hospitals.size());
    results.addPeople(people.size());
    results.addRoles(roles.size());
    results.addAffiliations(affiliations.size());
    // A gap is a hospital with an empty sourceUrls list. For example, a hospital whose entries all
    // have null, empty or "brak" URLs counts as one gap.
    results.addGaps((int) hospitals.stream().filter(h -> h.sourceUrls().isEmpty()).count());
  }

  /**
   * Returns distinct URLs in first-seen order, skipping null, empty and "brak" values; the result
   * becomes the hospital's sourceUrls and drives the gap count.
   */
  private List<String> extractUniqueUrls(List<RawHospitalRecord.RawPersonEntry> persons) {
    return persons.stream()
        .map(RawHospitalRecord.RawPersonEntry::sourceUrl)
        .filter(url -> url != null && !url.isEmpty() && !url.toLowerCase().contains("brak"))
        .distinct()
        .collect(Collectors.toList());
  }

  /**
   * Null or unmatched text defaults to SPZOZ; the SPOLKA test runs first, so text containing both
   * keywords maps to SPOLKA_Z_OO.
   */
  private LegalForm parseLegalForm(String form) {
    if (form == null) return LegalForm.SPZOZ;
    String upper = form.toUpperCase();
    if (upper.contains("SPOLKA")) return LegalForm.SPOLKA_Z_OO;
    if (upper.contains("PSYCHIATRYCZNY")) return LegalForm.SP_PSYCHIATRYCZNY_ZOZ;
    return LegalForm.SPZOZ;
  }

  /**
   * Only a case-insensitive exact "RADA_NADZORCZA" selects the supervisory board; anything else,
   * including null, falls back to RADA_SPOLECZNA.
   */
  private SupervisoryBodyType parseSupervisoryBodyType(String type) {
    if (type == null) return SupervisoryBodyType.RADA_SPOLECZNA;
    return "RADA_NADZORCZA".equalsIgnoreCase(type) ? SupervisoryBodyType.RADA_NADZORCZA : SupervisoryBodyType.RADA_SPOLECZNA;
  }

  /**
   * Tests run in order and the first match wins. For example, "Z-ca Przewodniczącego" fails the
   * deputy-director test because of "przewodnicz", fails the chair test because of "z-ca", and
   * ends at Z_CA_PRZEWODNICZACEGO, while "Z-ca Dyrektora" stops at ZASTEPCA_DYREKTORA. Unmatched
   * text becomes CZLONEK_ORGANU_NADZORCZEGO.
   */
  private RoleType parseRoleType(String function) {
    String lower = function.toLowerCase();
    if (lower.contains("dyrektor nacz")) return RoleType.DYREKTOR;
    if (lower.contains("dyrektor") && !lower.contains("z-ca") && !lower.contains("zast")) return RoleType.DYREKTOR;
    if ((lower.contains("z-ca") || lower.contains("zast")) && !lower.contains("przewodnicz")) return RoleType.ZASTEPCA_DYREKTORA;
    if (lower.contains("glown") || lower.contains("główn") || lower.contains("gl. ")) return RoleType.GLOWNY_KSIEGOWY;
    if (lower.contains("naczel") && (lower.contains("pieleg") || lower.contains("pielęg"))) return RoleType.PRZELOZONA_PIELEGNIARKOW;
    if (lower.contains("przewodnicz") && !lower.contains("z-ca") && !lower.contains("zast")) return RoleType.PRZEWODNICZACY_ORGANU;
    if (lower.contains("sekre")) return RoleType.SEKRETARZ_ORGANU;
    if (lower.contains("z-ca") || lower.contains("zast")) return RoleType.Z_CA_PRZEWODNICZACEGO;
    return RoleType.CZLONEK_ORGANU_NADZORCZEGO;
  }

  /**
   * Null or unmatched organ text defaults to RADA_SPOLECZNA; DYREKCJA is tested before NADZORCZA.
   */
  private OrganType parseOrganType(String organ) {
    if (organ == null) return OrganType.RADA_SPOLECZNA;
    String upper = organ.toUpperCase();
    if (upper.contains("DYREKCJA")) return OrganType.DYREKCJA;
    if (upper.contains("NADZORCZA")) return OrganType.RADA_NADZORCZA;
    return OrganType.RADA_SPOLECZNA;
  }

  /**
   * A null note means the role is current; "pelniac" or "p.o." marks an acting holder and is
   * tested before "elekt".
   */
  private RoleStatus parseStatus(String note) {
    if (note == null) return RoleStatus.AKTUALNY;
    String lower = note.toLowerCase();
    if (lower.contains("pelniac") || lower.contains("p.o.")) return RoleStatus.PELNIACY_OBOWIAZKI;
    if (lower.contains("elekt")) return RoleStatus.ELEKT;
    return RoleStatus.AKTUALNY;
  }
}
