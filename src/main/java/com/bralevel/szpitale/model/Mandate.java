package com.bralevel.szpitale.model;

import com.bralevel.szpitale.model.enums.MandateType;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Mandat sprawowany przez osobę.
 */
public record Mandate(
        @JsonProperty("personId") String personId,
        @JsonProperty("mandateType") MandateType mandateType,
        @JsonProperty("body") String body,
        @JsonProperty("term") String term,
        @JsonProperty("voivodeship") String voivodeship,
        @JsonProperty("sourceUrls") List<String> sourceUrls
) {}
