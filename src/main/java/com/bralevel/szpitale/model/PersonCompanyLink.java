package com.bralevel.szpitale.model;

import com.bralevel.szpitale.model.enums.LinkBasis;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Powiązanie osoby z firmą w określonej roli.
 */
public record PersonCompanyLink(
        @JsonProperty("personId") String personId,
        @JsonProperty("companyId") String companyId,
        @JsonProperty("roleLabel") String roleLabel,
        @JsonProperty("basis") LinkBasis basis,
        @JsonProperty("sourceUrls") List<String> sourceUrls
) {}
