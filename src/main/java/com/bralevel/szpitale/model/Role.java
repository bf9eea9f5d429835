package com.bralevel.szpitale.model;

import com.bralevel.szpitale.model.enums.OrganType;
import com.bralevel.szpitale.model.enums.RoleStatus;
import com.bralevel.szpitale.model.enums.RoleType;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;
import java.util.List;

/**
 * Powiązanie osoby z funkcją w szpitalu.
 */
public record Role(
        @JsonProperty("hospitalId") String hospitalId,
        @JsonProperty("personId") String personId,
        @JsonProperty("roleType") RoleType roleType,
        @JsonProperty("roleLabel") String roleLabel,
        @JsonProperty("organ") OrganType organ,
        @JsonProperty("status") RoleStatus status,
        @JsonProperty("validFrom") LocalDate validFrom,
        @JsonProperty("validTo") LocalDate validTo,
        @JsonProperty("note") String note,
        @JsonProperty("sourceUrls") List<String> sourceUrls
) {}
