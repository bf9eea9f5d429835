package com.bralevel.szpitale.ingest.source;

import java.util.List;

/**
 * Abstraction for PWZ registry lookups.
 */
@FunctionalInterface
public interface PwzLookupClient {
    /**
     * Query PWZ registry for a person by name/variants.
     */
    List<String> query(String lookupValue);
}
