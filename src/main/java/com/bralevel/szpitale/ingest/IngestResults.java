/*
 * Mutable counters for an ingest: CanonicalWriter adds one voivodeship's sizes, and IngestCommand
 * copies them through the getters into a running total.
 */
package com.bralevel.szpitale.ingest;

/**
 * Tracks results of an ingest pipeline.
 */
public class IngestResults {
  private int hospitalCount = 0;
  private int personCount = 0;
  private int roleCount = 0;
  private int affiliationCount = 0;
  /**
   * Counts hospitals written with an empty sourceUrls list, as computed by CanonicalWriter.
   */
  private int gapCount = 0;

  public void addHospitals(int count) { this.hospitalCount += count; }
  public void addPeople(int count) { this.personCount += count; }
  public void addRoles(int count) { this.roleCount += count; }
  public void addAffiliations(int count) { this.affiliationCount += count; }
  public void addGaps(int count) { this.gapCount += count; }

  public int getHospitalCount() { return hospitalCount; }
  public int getPersonCount() { return personCount; }
  public int getRoleCount() { return roleCount; }
  public int getAffiliationCount() { return affiliationCount; }
  public int getGapCount() { return gapCount; }

  /**
   * Becomes the shell command's output, for example "Ingest results: 3 hospitals, 12 people, 15
   * roles, 4 affiliations, 1 gaps".
   */
  @Override
  public String toString() {
    return String.format("Ingest results: %d hospitals, %d people, %d roles, %d affiliations, %d gaps",
        hospitalCount, personCount, roleCount, affiliationCount, gapCount);
  }
}
