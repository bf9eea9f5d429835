package com.bralevel.szpitale.ingest.normalize;

import com.bralevel.szpitale.model.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Deduplication: merges persons sharing a slug ID, then warns about fuzzy name similarity.
 * Persons appearing in several hospitals are merged and their source_urls combined.
 */
public class Deduplicator {
    
    private static final double DUPLICATE_THRESHOLD = 0.85;  // Jaro-Winkler
    /**
     * Pairs at or above this similarity are only printed for review. Nothing is merged on name
     * similarity, only on equal IDs.
     */
    private static final double SUSPECT_THRESHOLD = 0.70;    // Warn but don't auto-merge
    
    private final NameNormalizer nameNormalizer;
    
    public Deduplicator() {
        this.nameNormalizer = new NameNormalizer();
    }
    
    /**
     * Deduplicate persons by slug ID (exact), then report fuzzy name matches for manual review.
     */
    public List<Person> deduplicate(List<Person> persons) {
        // Output order follows the grouping map, not the input list.
        List<Person> deduped = new ArrayList<>();
        
        // Group by slug (exact duplicates)
        Map<String, List<Person>> bySlug = persons.stream()
                .collect(Collectors.groupingBy(Person::id));
        
        for (Map.Entry<String, List<Person>> entry : bySlug.entrySet()) {
            List<Person> duplicates = entry.getValue();
            
            // A person whose ID occurs once is kept with all its fields, enrichment included.
            if (duplicates.size() == 1) {
                deduped.add(duplicates.get(0));
            } else {
                // Merge: combine all source_urls
                Person merged = mergeBySlug(duplicates);
                deduped.add(merged);
            }
        }
        
        // Now check fuzzy similarity within the deduped list
        checkFuzzyDuplicates(deduped);
        
        return deduped;
    }
    
    /**
     * Merge duplicate persons by combining all source_urls.
     */
    private Person mergeBySlug(List<Person> duplicates) {
        // The merged person takes ID, names and titles from the first entry in input order,
        // because groupingBy keeps encounter order within a group.
        Person first = duplicates.get(0);
        
        // A set, so a URL listed by several entries appears once. URL order is not kept.
        Set<String> allUrls = duplicates.stream()
                .flatMap(p -> p.sourceUrls().stream())
                .collect(Collectors.toSet());
        
        return new Person(
                first.id(),
                first.fullName(),
                first.displayName(),
                first.titles(),
                new ArrayList<>(allUrls),
                null,  // enrichment data is not merged
                null
        );
    }
    
    /**
     * Check for fuzzy duplicates within the deduped list and warn.
     */
    private void checkFuzzyDuplicates(List<Person> people) {
        Map<String, List<String>> suspectedDuplicates = new HashMap<>();
        
        // Each pair is compared once, against earlier entries only, and listed under the later ID.
        // Cost grows with the square of the list size.
        for (int i = 0; i < people.size(); i++) {
            Person p1 = people.get(i);
            List<String> matches = new ArrayList<>();
            
            for (int j = 0; j < i; j++) {
                Person p2 = people.get(j);
                // Compares full names rather than IDs, so it catches people whose slugs differ,
                // e.g. by one letter.
                double similarity = nameNormalizer.fuzzySimilarity(p1.fullName(), p2.fullName());
                
                if (similarity >= SUSPECT_THRESHOLD) {
                    matches.add(p2.id());
                }
            }
            
            if (!matches.isEmpty()) {
                suspectedDuplicates.put(p1.id(), matches);
            }
        }
        
        // Only prints. The returned list is not changed.
        if (!suspectedDuplicates.isEmpty()) {
            System.out.println("Warning: Possible name similarity conflicts (manual review recommended):");
            suspectedDuplicates.forEach((id, similar) ->
                System.out.println("  " + id + " -> similar to: " + String.join(", ", similar))
            );
        }
    }
}
