package com.bralevel.szpitale.model;

import com.bralevel.szpitale.model.enums.LinkBasis;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Powiązanie między dwiema organizacjami.
 */
public record OrganizationLink(
        @JsonProperty("fromOrganizationId") String fromOrganizationId,
        @JsonProperty("toOrganizationId") String toOrganizationId,
        @JsonProperty("basis") LinkBasis basis,
        @JsonProperty("note") String note,
        @JsonProperty("sourceUrls") List<String> sourceUrls
) {}
