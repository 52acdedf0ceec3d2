/*
 * Stores the same StoredState as FileRepository, but in a FlatBuffers binary layout, reusing the
 * parent's checked directory and backupFile. save builds each assignment table, then the vector
 * and the root table, writes the finished buffer to a temporary file and renames it over
 * backupFile. load reads the file fully into memory and walks it through the Assignments and
 * Assignment views.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.FlatbufferTreatment;
import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.model.Treatment;
import com.amazon.weblab.mobile.model.flatbuffer.Assignment;
import com.amazon.weblab.mobile.model.flatbuffer.Assignments;
import com.google.flatbuffers.FlatBufferBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

public class FlatBufferRepository extends FileRepository {
    public FlatBufferRepository(String directory, String name) {
        super(directory, name);
    }

    @Override
    public void save(StoredState data) throws IOException, RuntimeException {
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        int[] assignments = new int[data.treatments.size()];
        {
            int i = 0;
            for (Map.Entry<String, Treatment> entry: data.treatments.entrySet()) {
                // Strings must be created before startObject, since FlatBuffers cannot build a
                // string while a table is open.
                int weblab = builder.createString(entry.getValue().weblab);
                int version = builder.createString(entry.getValue().getVersion());
                int treatment = builder.createString(entry.getValue().getTreatment());
                builder.startObject(8);
                // Field indices must match the vtable offsets Assignment reads, where index n sits
                // at 4 + 2n: weblab 0 is 4, treatment 1 is 6, version 2 is 8, the timestamp 3 is
                // 10 (getKeepInCacheDate) and isAllocated 5 is 14 (getCanTrigger).
                builder.addOffset(0, weblab, 0);
                builder.addOffset(2, version, 0);
                builder.addOffset(1, treatment, 0);
                builder.addLong(3, entry.getValue().getTimestamp(), 0L);
                builder.addBoolean(5, entry.getValue().isAllocated(), false);
                // Field 6 is always written as true
                builder.addBoolean(6, true, false);
                builder.addBoolean(7, entry.getValue().isOverridden(), false);
                assignments[i] = builder.endObject();
                i++;
            }
        }
        int appVersion = builder.createString(data.appVersion);
        int sessionId = builder.createString(data.sessionInfo.session);
        int marketplaceId = builder.createString(data.sessionInfo.marketplace);
        builder.startVector(4, assignments.length, 4);
        // The builder fills its buffer from the end backward, so offsets are pushed last to first,
        // leaving assignments[0] as vector element 0.
        for (int i = assignments.length - 1; i >= 0; i--) {
            builder.addOffset(assignments[i]);
        }
        int treatmentAssignmentsVector = builder.endVector();
        builder.startObject(4);
        builder.addOffset(3, treatmentAssignmentsVector, 0);
        builder.addOffset(2, marketplaceId, 0);
        builder.addOffset(1, sessionId, 0);
        builder.addOffset(0, appVersion, 0);
        int assignmentsMessage = builder.endObject();
        // finish writes the root offset that Assignments.getRootAsAssignments reads at the
        // buffer's position.
        builder.finish(assignmentsMessage);
        ByteBuffer buf = builder.dataBuffer();
        // The temporary file sits beside backupFile, so the rename stays within one directory.
        File tempFile = new File(directory, backupFile.getName() + System.currentTimeMillis() + ".tmp");
        try (FileChannel fileChannel = new FileOutputStream(tempFile).getChannel()) {
            fileChannel.write(buf);
            if (!tempFile.renameTo(backupFile)) {
                throw new IOException("Cannot rename the temporary file to backup file.");
            }
        }
    }

    @Override
    public StoredState load() throws IOException, RuntimeException {
        if (backupFile.exists()) {
            try {
                return loadFlatBuffer();
            } catch (IndexOutOfBoundsException e) {
                throw new IOException("Error while reading data in flatbuffer format");
            }
        }

        throw new IOException();
    }

    public final StoredState loadFlatBuffer() throws IOException {
        try (RandomAccessFile randomFile = new RandomAccessFile(backupFile, "r");
             FileChannel channel = randomFile.getChannel()) {
            // The whole file goes into one heap buffer whose size is cast to int, so this needs
            // files below 2 GB.
            ByteBuffer buffer = ByteBuffer.allocate((int)channel.size());
            channel.read(buffer);
            // flip sets the limit to the bytes read and the position to 0, where
            // getRootAsAssignments looks for the root offset.
            buffer.flip();
            Assignments assignmentsMessage = Assignments.getRootAsAssignments(buffer);
            Map<String, Treatment> treatments = new HashMap<>();
            for (int i = 0; i < assignmentsMessage.getAssignmentsLength(); i++) {
                Assignment assignment = assignmentsMessage.getAssignment(i);
                // A weblab listed twice keeps its last entry.
                treatments.put(assignment.getWeblab(), new FlatbufferTreatment(assignment));
            }
            SessionKey sessionKey = new SessionKey(assignmentsMessage.getSessionId(), assignmentsMessage.getMarketplaceId());
            return new StoredState(assignmentsMessage.getAppVersion(), sessionKey, treatments);
        }
    }
}
