/*
 * Maps free-text party affiliation strings to a canonical party name, an AffiliationType and a
 * ConfidenceLevel. The three public methods are independent: each lowercases its input and tests
 * it against fixed keys or substrings, and the first rule that matches decides the result, so the
 * order of the checks matters.
 */
package com.bralevel.szpitale.ingest.normalize;

import com.bralevel.szpitale.model.enums.AffiliationType;
import com.bralevel.szpitale.model.enums.ConfidenceLevel;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Party affiliation normalization: canonical forms, confidence mapping.
 */
public class PartyNormalizer {
    
    /**
     * Keys are lowercase and are compared with lowercased input. The TreeMap gives the whole-word
     * scan in canonicalize a fixed alphabetical order, so when several keys occur in one name the
     * alphabetically first key wins.
     */
    private static final Map<String, String> PARTY_CANONICAL_MAPPINGS = new TreeMap<>(Map.ofEntries(
            // KO (Koalicja Obywatelska)
            Map.entry("koalicja obywatelska", "Koalicja Obywatelska"),
            Map.entry("po", "Koalicja Obywatelska"),
            Map.entry("polska oferta", "Koalicja Obywatelska"),
            Map.entry("ko", "Koalicja Obywatelska"),
            
            // PiS
            Map.entry("prawo i sprawiedliwosc", "Prawo i Sprawiedliwość"),
            Map.entry("pis", "Prawo i Sprawiedliwość"),
            Map.entry("psl", "PSL"),
            
            // Trzecia Droga
            Map.entry("polska 2050", "Polska 2050"),
            Map.entry("trzecia droga", "Trzecia Droga"),
            Map.entry("polska 2050 pisl", "Trzecia Droga"),
            
            // Left
            Map.entry("sl d", "SLD"),
            Map.entry("lewica", "Lewica"),
            
            // Other parties
            Map.entry("prawica rzeczpospolitej", "Prawica Rzeczypospolitej"),
            Map.entry("ruch ludowy", "Ruch Ludowy"),
            
            // Local committees
            Map.entry("kww", "KWW_LOKALNY")
    ));
    
    private static final Set<String> COMMITTEE_KEYWORDS = Set.of("kww", "komitet wyborczy", "komitet lokalny", "komitet wyborców");
    
    public PartyNormalizer() {
    }
    
    /**
     * Return canonical form of party name; unmapped names are returned unchanged.
     */
    public String canonicalize(String rawName) {
        // The exact lookup uses the trimmed lowercase form, but a name that matches nothing comes
        // back in its original case and spacing.
        String lower = rawName.toLowerCase().trim();
        
        if (PARTY_CANONICAL_MAPPINGS.containsKey(lower)) {
            return PARTY_CANONICAL_MAPPINGS.get(lower);
        }
        
        // Whole-word match against the known keys, in the map's sorted order
        for (Map.Entry<String, String> entry : PARTY_CANONICAL_MAPPINGS.entrySet()) {
            // The \b bounds stop short keys from matching inside words: "ko" does not match
            // "komitet", so "Komitet Wyborczy KWW Y" reaches the "kww" key and gives KWW_LOKALNY.
            if (Pattern.compile("\\b" + Pattern.quote(entry.getKey()) + "\\b").matcher(lower).find()) {
                return entry.getValue();
            }
        }
        
        // Return as-is if no mapping
        return rawName;
    }
    
    /**
     * Determine AffiliationType for a party name.
     */
    public AffiliationType determineType(String rawName) {
        String lower = rawName.toLowerCase();
        
        // This test runs before the generic "komitet" test because "komitet wyborców" also
        // contains "komitet". Anything without these words counts as a party.
        if (lower.contains("kww") || lower.contains("komitet wyborców")) {
            return AffiliationType.KWW_LOKALNY;
        }
        
        if (lower.contains("komitet")) {
            return AffiliationType.KOMITET_WYBORCZY;
        }
        
        return AffiliationType.PARTIA;
    }
    
    /**
     * Map confidence string to ConfidenceLevel.
     */
    public ConfidenceLevel mapConfidence(String confidenceText) {
        // Null is treated as missing data, not as an error.
        if (confidenceText == null) {
            return ConfidenceLevel.BRAK_DANYCH;
        }
        
        String lower = confidenceText.toLowerCase();
        
        if (lower.contains("brak danych")) {
            return ConfidenceLevel.BRAK_DANYCH;
        }
        if (lower.contains("niezweryfik")) {
            return ConfidenceLevel.NIEZWERYFIKOWANA;
        }
        if (lower.contains("niepotwierdzona")) {
            return ConfidenceLevel.NIEPOTWIERDZONA;
        }
        
        // Any text without one of the three markers, the empty string included, counts as
        // confirmed. "niepotwierdzona" is tested earlier so that it is not read as confirmed.
        return ConfidenceLevel.POTWIERDZONA;
    }
}
