/*
 * Holds the full canonical data for one voivodeship as a Jackson-serialisable record: hospitals,
 * people, companies and organizations, plus the role, mandate, affiliation and link lists that
 * join them through id strings. The constructor turns every null list into an empty one, so
 * readers can loop over any list without a null check. The three scalar fields are stored as given
 * and may be null.
 */
package com.bralevel.szpitale.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDateTime;
import java.util.List;

/**
 * Kanoniczny zbiór danych dla jednego województwa.
 * Brakujące listy zastępowane są pustymi.
 */
public record CanonicalDataset(
        @JsonProperty("schemaVersion") String schemaVersion,
        @JsonProperty("voivodeship") String voivodeship,
        @JsonProperty("generatedAt") LocalDateTime generatedAt,
        @JsonProperty("hospitals") List<Hospital> hospitals,
        @JsonProperty("people") List<Person> people,
        @JsonProperty("affiliations") List<Affiliation> affiliations,
        @JsonProperty("roles") List<Role> roles,
        @JsonProperty("mandates") List<Mandate> mandates,
        @JsonProperty("organizations") List<Organization> organizations,
        @JsonProperty("companies") List<Company> companies,
        @JsonProperty("personOrganizationLinks") List<PersonOrganizationLink> personOrganizationLinks,
        @JsonProperty("organizationLinks") List<OrganizationLink> organizationLinks,
        @JsonProperty("personCompanyLinks") List<PersonCompanyLink> personCompanyLinks
) {
    /**
     * Explicit canonical constructor; Jackson builds records through it, so a JSON document with
     * an absent array also ends up with an empty list instead of null.
     */
    public CanonicalDataset(
            String schemaVersion,
            String voivodeship,
            LocalDateTime generatedAt,
            List<Hospital> hospitals,
            List<Person> people,
            List<Affiliation> affiliations,
            List<Role> roles,
            List<Mandate> mandates,
            List<Organization> organizations,
            List<Company> companies,
            List<PersonOrganizationLink> personOrganizationLinks,
            List<OrganizationLink> organizationLinks,
            List<PersonCompanyLink> personCompanyLinks
    ) {
        // Scalar fields are not defaulted: a null schemaVersion, voivodeship or generatedAt stays
        // null.
        this.schemaVersion = schemaVersion;
        this.voivodeship = voivodeship;
        this.generatedAt = generatedAt;
        // A non-null list is stored as passed, without a copy, so the caller's list remains
        // shared. Only null becomes List.of(), which is immutable; for example, null hospitals
        // gives a list of size 0 that throws on add.
        this.hospitals = hospitals != null ? hospitals : List.of();
        this.people = people != null ? people : List.of();
        this.affiliations = affiliations != null ? affiliations : List.of();
        this.roles = roles != null ? roles : List.of();
        this.mandates = mandates != null ? mandates : List.of();
        this.organizations = organizations != null ? organizations : List.of();
        this.companies = companies != null ? companies : List.of();
        this.personOrganizationLinks = personOrganizationLinks != null ? personOrganizationLinks : List.of();
        this.organizationLinks = organizationLinks != null ? organizationLinks : List.of();
        this.personCompanyLinks = personCompanyLinks != null ? personCompanyLinks : List.of();
    }
}
