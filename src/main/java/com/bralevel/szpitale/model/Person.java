package com.bralevel.szpitale.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Encja osoby.
 * Tytuł przechowywany w osobnym polu title.
 */
public record Person(
        @JsonProperty("id") String id,
        @JsonProperty("fullName") String fullName,
        @JsonProperty("displayName") String displayName,
        @JsonProperty("titles") List<String> titles,
        @JsonProperty("sourceUrls") List<String> sourceUrls,
        @JsonProperty("title") String title,
        @JsonProperty("pwzNumber") String pwzNumber
) {}
