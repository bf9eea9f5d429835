package com.bralevel.szpitale.ingest.source;

import com.bralevel.szpitale.model.RawHospitalRecord;

import java.util.List;

/**
 * Źródło surowych rekordów szpitali jednego województwa.
 */
public interface VoivodeshipSource {
    String voivodeship();

    List<RawHospitalRecord> fetch();
}
