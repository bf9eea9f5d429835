package com.bralevel.szpitale.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Firma.
 */
public record Company(
        @JsonProperty("id") String id,
        @JsonProperty("name") String name,
        @JsonProperty("krs") String krs,
        @JsonProperty("nip") String nip,
        @JsonProperty("ceidgId") String ceidgId,
        @JsonProperty("sourceUrls") List<String> sourceUrls
) {}
