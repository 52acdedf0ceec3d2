/*
 * Reads one assignment record in place from a FlatBuffers byte buffer: init aims the view at a
 * table, and each getter returns null, 0 or false when its field is absent.
 */
package com.amazon.weblab.mobile.model.flatbuffer;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

public final class Assignment extends Table {
  /**
   * Assignments.getAssignment calls this with the table's absolute position and the shared buffer;
   * only the two fields are set.
   */
  public Assignment init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
    return this;
  }

  public String getWeblab() {
    int o = __offset(4);
    return o != 0 ? __string(o + bb_pos) : null;
  }

  public String getTreatment() {
    int o = __offset(6);
    return o != 0 ? __string(o + bb_pos) : null;
  }

  public String getVersion() {
    int o = __offset(8);
    return o != 0 ? __string(o + bb_pos) : null;
  }

  public long getKeepInCacheDate() {
    int o = __offset(10);
    return o != 0 ? bb.getLong(o + bb_pos) : 0;
  }

  public long getDateModified() {
    int o = __offset(12);
    return o != 0 ? bb.getLong(o + bb_pos) : 0;
  }

  public boolean getCanTrigger() {
    int o = __offset(14);
    return o != 0 ? 0 != bb.get(o + bb_pos) : false;
  }

  public boolean getLocked() {
    // Vtable offset 4 + 2n holds field n, so 18 is field 7, which FlatBufferRepository.save fills
    // from isOverridden; offset 16 (field 6) has no getter here.
    int o = __offset(18);
    return o != 0 ? 0 != bb.get(o + bb_pos) : false;
  }
}
