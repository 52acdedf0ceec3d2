/*
 * Entry view over a whole FlatBuffers file: getRootAsAssignments locates the root table, then the
 * getters read the session strings and walk the assignment vector, opening each element as an
 * Assignment over the same buffer.
 */
package com.amazon.weblab.mobile.model.flatbuffer;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Assignments extends Table {
  public static Assignments getRootAsAssignments(ByteBuffer _bb) {
    Assignments obj = new Assignments();
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    obj.bb_pos = _bb.getInt(_bb.position()) + _bb.position();
    obj.bb = _bb;
    return obj;
  }

  public String getAppVersion() {
    int o = __offset(4);
    return o != 0 ? __string(o + bb_pos) : null;
  }

  public String getSessionId() {
    int o = __offset(6);
    return o != 0 ? __string(o + bb_pos) : null;
  }

  public String getMarketplaceId() {
    int o = __offset(8);
    return o != 0 ? __string(o + bb_pos) : null;
  }

  public Assignment getAssignment(int index) {
    Assignment obj = new Assignment();
    int o = __offset(10);
    // Each vector element is a 4-byte offset that __indirect follows to its table; index is not
    // checked, so callers keep it below getAssignmentsLength.
    return o != 0 ? obj.init(__indirect(__vector(o) + index * 4), bb) : null;
  }

  public int getAssignmentsLength() {
    int o = __offset(10);
    return o != 0 ? __vector_len(o) : 0;
  }
}
