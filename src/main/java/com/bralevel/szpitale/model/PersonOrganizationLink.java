package com.bralevel.szpitale.model;

import com.bralevel.szpitale.model.enums.LinkBasis;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Powiązanie osoby z daną organizacją w określonej roli.
 */
public record PersonOrganizationLink(
        @JsonProperty("personId") String personId,
        @JsonProperty("organizationId") String organizationId,
        @JsonProperty("roleLabel") String roleLabel,
        @JsonProperty("basis") LinkBasis basis,
        @JsonProperty("sourceUrls") List<String> sourceUrls
) {}
