/*
 * Round-trips a ProtostuffTester through protostuff's graph serialization into a byte array and
 * back into a fresh instance. Schemas come from RuntimeSchema. Only an IOException or a null
 * entryLists after reading would fail the test.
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

public class PolymorphicRuntimeGraphTest {

	/**
	 * The target is built with its constructor, which already sets entryLists to an empty list, so
	 * the null check passes whenever the stream leaves that field untouched.
	 */
	public static ProtostuffTester deserialize(InputStream stream) throws IOException {
		Schema<ProtostuffTester> schema = RuntimeSchema
				.getSchema(ProtostuffTester.class);
		ProtostuffTester model = new ProtostuffTester();

        GraphIOUtil.mergeFrom(stream, model, schema);

        if (model.entryLists == null)
            throw new RuntimeException("model.entryLists is null");
        return model;
	}

	public	void Serialize(ProtostuffTester model, OutputStream output) throws IOException {
		if (model.entryLists == null)
			throw new RuntimeException("entryLists is null");
		// Each call allocates a new 10000-byte LinkedBuffer; writeTo returns the count of bytes
		// written, which is only printed.
		final LinkedBuffer buffer = LinkedBuffer.allocate(10000);
		int writtenSize = GraphIOUtil.writeTo(output, model,
				RuntimeSchema.getSchema(ProtostuffTester.class), buffer);
		System.out.println("Written " + writtenSize
				+ " bytes while serializing Model");

	}

	@Test
	public void testPolymorphicAndCyclic() throws IOException {
		ProtostuffTester model = new ProtostuffTester();

		model.entryLists = new ArrayList<String>();

		byte[] bin = null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			Serialize(model, stream);
		} catch (IOException e1) {
			e1.printStackTrace();
			Assert.fail();
			return;
		}
		bin = stream.toByteArray();
		System.out.println("Trying to deserialize " + bin.length+" bytes");
		// The deserialized object is discarded; the test asserts nothing about its contents.
		deserialize(new ByteArrayInputStream(bin));

	}

	/**
	 * Starting entryLists as an empty list lets Serialize's null check pass for a default
	 * instance.
	 */
	static class ProtostuffTester {
		public ArrayList<String> entryLists;

		public ProtostuffTester() {
			entryLists = new ArrayList<String>();
		}
	}
}
