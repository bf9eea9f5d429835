package com.bralevel.szpitale.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Organizacja.
 */
public record Organization(
        @JsonProperty("id") String id,
        @JsonProperty("name") String name,
        @JsonProperty("krs") String krs,
        @JsonProperty("nip") String nip,
        @JsonProperty("sourceUrls") List<String> sourceUrls
) {}
