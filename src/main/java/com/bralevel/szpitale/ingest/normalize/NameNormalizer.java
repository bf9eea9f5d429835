package com.bralevel.szpitale.ingest.normalize;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.text.similarity.JaroWinklerSimilarity;

/**
 * Name normalization: extract Polish titles, generate slug IDs,
 * fuzzy matching for deduplication.
 */
public class NameNormalizer {
    
    /**
     * Matched as substrings anywhere in the lowercased name. Set.of iteration order is
     * unspecified, so extractTitles may return titles in any order.
     */
    private static final Set<String> TITLE_TOKENS = Set.of(
            "prof.", "prof", "dr hab.", "dr.hab.", "dr.", "mgr", "mgr inż.", "inż.",
            "licencjat inż.", "lek.", "lek.med.", "n. med.", "n. o zdr."
    );
    
    private final JaroWinklerSimilarity jaroWinkler;
    
    public NameNormalizer() {
        this.jaroWinkler = new JaroWinklerSimilarity();
    }
    
    /**
     * Convert a Polish name to a URL-safe, lowercase, hyphen-separated slug.
     */
    public String makeSlug(String fullName) {
        // Normalize: decompose Unicode (é → e + combining ´), remove combining marks
        String normalized = Normalizer.normalize(fullName, Normalizer.Form.NFKD);
        // NFKD splits ó, ą, ę, ś, ź, ż, ć and ń into a base letter plus a combining mark, so they
        // lose their marks here. ł has no decomposition and is left for transliteratePolish.
        // Example: "Łódź" becomes "Łodz", then "lodz".
        normalized = normalized.replaceAll("\\p{M}", "");  // Remove combining marks
        
        // Remove punctuation except hyphen and space (digits stay: "nr 1" and "nr 2" are different hospitals)
        normalized = normalized.replaceAll("[^\\p{L}\\p{N}\\s-]", "");
        
        // Transliterate Polish characters
        normalized = transliteratePolish(normalized.toLowerCase());
        
        // Replace spaces with hyphens, collapse multiple hyphens
        normalized = normalized.replaceAll("\\s+", "-")
                              .replaceAll("-+", "-");
        
        // Remove leading/trailing hyphens
        normalized = normalized.replaceAll("^-|-$", "");
        
        // Example: "Szpital Nr 1 im. Jana" gives "szpital-nr-1-im-jana". A name with no letters or
        // digits gives an empty slug.
        return normalized;
    }
    
    /**
     * Transliterate Polish-specific characters to ASCII.
     */
    private String transliteratePolish(String input) {
        Map<String, String> map = new HashMap<>();
        map.put("ł", "l"); map.put("Ł", "l");
        map.put("ę", "e"); map.put("Ę", "e");
        map.put("ó", "o"); map.put("Ó", "o");
        map.put("ą", "a"); map.put("Ą", "a");
        map.put("ś", "s"); map.put("Ś", "s");
        map.put("ź", "z"); map.put("Ź", "z");
        map.put("ż", "z"); map.put("Ż", "z");
        map.put("ć", "c"); map.put("Ć", "c");
        map.put("ń", "n"); map.put("Ń", "n");
        
        String result = input;
        // Each key is one character and no value is a key, so iteration order does not change the
        // result.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }
        return result;
    }
    
    /**
     * Extract full name (given + family) without leading title prefixes.
     */
    public String extractFullName(String rawName) {
        return extractGivenAndFamilyNames(rawName);
    }
    
    /**
     * Extract Polish titles/degrees from the full name string.
     */
    public List<String> extractTitles(String rawName) {
        List<String> titles = new ArrayList<>();
        String lower = rawName.toLowerCase();
        
        // Example: "mgr inż. Anna" yields only "mgr inż.". "mgr" and "inż." are dropped because
        // the longer matching token contains them.
        for (String title : TITLE_TOKENS) {
            // a token inside a longer token that also matches ("mgr" in "mgr inż.") is not a title of its own
            if (lower.contains(title.toLowerCase()) && TITLE_TOKENS.stream().noneMatch(longer ->
                    longer.length() > title.length() && longer.contains(title) && lower.contains(longer))) {
                titles.add(title.trim());
            }
        }
        
        return titles;
    }
    
    /**
     * Generate Person ID in lowercase form: "person:slug"
     * Use fullName for slug, not displayName.
     */
    public String makePersonId(String fullName) {
        String slug = makeSlug(fullName);
        // Equal names give equal IDs, and Deduplicator merges persons by ID.
        return "person:" + slug;
    }
    
    /**
     * Generate Hospital ID: "hosp:voivodeship:slug"
     */
    public String makeHospitalId(String voivodeship, String hospitalName) {
        String slug = makeSlug(hospitalName);
        // The voivodeship is inserted as given, not slugged. Example: ("x", "Szpital Nr 1") gives
        // "hosp:x:szpital-nr-1".
        return "hosp:" + voivodeship + ":" + slug;
    }
    
    /**
     * Calculate fuzzy similarity between two Polish names (Jaro-Winkler).
     */
    public double fuzzySimilarity(String name1, String name2) {
        // Only lowercases, so titles, diacritics and punctuation still count. The result lies
        // between 0 and 1, with 1 for equal strings.
        return jaroWinkler.apply(name1.toLowerCase(), name2.toLowerCase());
    }
    
    /**
     * Find duplicate candidates: names similar to this one above threshold.
     */
    public List<String> findDuplicateCandidates(List<String> existingNames, String targetName, double threshold) {
        // The threshold is inclusive. Only an exact, case-sensitive copy of the target is
        // excluded, so a differently cased variant is still returned.
        return existingNames.stream()
                .filter(name -> fuzzySimilarity(name, targetName) >= threshold)
                .filter(name -> !name.equals(targetName))
                .collect(Collectors.toList());
    }
    
    // ==================== Private Helpers ====================
    
    // Title prefixes to strip from names
    static final List<String> TITLE_PREFIXES = List.of(
        "prof. dr hab.",
        "prof.dr hab.",
        "prof. dr.",
        "prof. dr",
        "dr hab.",
        "dr.hab.",
        "dr. hab.",
        "dr.hab",
        "mgr inż.",
        "mgr inż",
        "mgr.inż.",
        "mgr.inż",
        "prof.",
        "prof",
        "dr.",
        "dr",
        "mgr.",
        "mgr",
        "inż.",
        "inż",
        "lek.",
        "lek.med.",
        "n. med.",
        "n. o zdr.",
        "licencjat inż.",
        "licencjat inż"
    );

    /**
     * Strip known Polish academic/professional title prefixes from the raw name,
     * then return the remaining "Given Family" string as-is (case preserved).
     * If no prefix is recognised, the name is returned unchanged.
     */
    private String extractGivenAndFamilyNames(String rawName) {
        String name = rawName.trim();
        String lower = name.toLowerCase();

        // One pass in list order, which is why the longer combined forms come first. A title is
        // removed only if the titles before it in the name sit earlier in the list: "dr hab. prof.
        // X" gives "X", but "mgr prof. X" gives "prof. X".
        for (String prefix : TITLE_PREFIXES) {
            // a prefix that ends in a letter must end the word too ("dr" but not "Drozd")
            if (lower.startsWith(prefix.toLowerCase()) && (prefix.endsWith(".") || lower.length() == prefix.length()
                    || !Character.isLetter(lower.charAt(prefix.length())))) {
                // A dotted prefix is removed even with no space after it, e.g. "dr.Jan" gives
                // "Jan".
                name = name.substring(prefix.length()).trim();
                lower = name.toLowerCase();
                // The loop continues after a strip, so later prefixes in the list
                // can also be removed from stacked titles.
            }
        }

        return name;
    }
}
