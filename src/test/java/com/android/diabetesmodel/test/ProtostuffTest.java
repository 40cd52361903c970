/*
 * Round-trips a wrapper holding an empty string list through protostuff's graph format, into a
 * byte array and back. Serialize wraps the tester in a Reference and writes it with a runtime
 * schema. deserialize reads the bytes into a new Reference and returns the inner tester. Either
 * step throws if the list is null.
 */
package com.android.diabetesmodel.test;

import io.protostuff.GraphIOUtil;
import io.protostuff.LinkedBuffer;
import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Test;

public class ProtostuffTest {
    /**
     * Public field that the runtime schema serializes. The test checks that it survives the round
     * trip.
     */
    static class ProtostuffTester {
        public ArrayList<String> entryLists = new ArrayList<String>();
    }

    /**
     * Wrapper that makes the tester a nested field of the written root object.
     */
    static class Reference {
        public ProtostuffTester tester;
    }

    public static ProtostuffTester deserialize(InputStream is) throws IOException {
        Schema<Reference> schema = (Schema<Reference>) RuntimeSchema
                .getSchema(Reference.class);
        Reference reference = new Reference();

        // mergeFrom fills the empty Reference from the graph-format stream.
        GraphIOUtil.mergeFrom(is, reference, schema);
        // Rejects a result whose list field came back unset.
        if(reference.tester.entryLists == null) {
            throw new RuntimeException("model.entryLists is null");
        }
        return reference.tester;
    }

    public void Serialize(ProtostuffTester tester, OutputStream os) throws IOException {
        if(tester.entryLists == null) {
            throw new RuntimeException("entryLists is null");
        }
        Schema<Reference> schema = (Schema<Reference>) RuntimeSchema
                .getSchema(Reference.class);
        Reference reference = new Reference();
        reference.tester = tester;

        // Scratch buffer of 10000 bytes that writeTo uses while streaming to os. writeTo returns
        // the number of bytes written.
        LinkedBuffer buffer = LinkedBuffer.allocate(10000);
        int writtenCount = GraphIOUtil.writeTo(os, reference, schema, buffer);
        System.out.println("Written " + writtenCount + " bytes while serializing Model");
    }

    @Test
    public void test() {
        ProtostuffTester tester = new ProtostuffTester();
        // An empty list is the case under test.
        tester.entryLists = new ArrayList<>();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            Serialize(tester, buf);
        }
        catch (IOException e) {
            e.printStackTrace();
            Assert.fail();
            return;
        }
        byte[] b = buf.toByteArray();
        System.out.println("Trying to deserialize " + b.length + " bytes");
        try {
            // The returned tester is not inspected. The test passes if neither step throws.
            deserialize(new ByteArrayInputStream(b));
        }
        catch (IOException e) {
            e.printStackTrace();
            Assert.fail();
        }
    }
}
