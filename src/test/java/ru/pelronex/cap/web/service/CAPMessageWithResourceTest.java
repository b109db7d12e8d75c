/*
 * Checks how CAPMessageWithResource copies a CAPMessage for storage and reads it back from bytes.
 * A fixture message with two infos, the second without a resource list, is wrapped, written with
 * standard Java serialization and handed to fromByteBuffer as a ByteBuffer. The last test feeds it
 * a foreign class and bytes that are no object at all.
 */
package ru.pelronex.cap.web.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.junit.Test;

public class CAPMessageWithResourceTest {
	private static final Logger LOGGER = Logger.getLogger(CAPMessageWithResourceTest.class);

	private static Resource resource(String uri, long size) {
		Resource r = new Resource();
		r.setUri(uri);
		r.setSize(size);
		return r;
	}

	/**
	 * The second Info is left without resources so that the copy's null-to-empty handling is
	 * exercised.
	 */
	private static CAPMessage message() {
		Info first = new Info();
		first.setResources(Arrays.asList(resource("http://a/1.png", 10L), resource("http://a/2.png", 20L)));
		CAPMessage m = new CAPMessage();
		m.setMessageId(42L);
		m.setSenderId("sender@example.org");
		m.setMessageStatus("Actual");
		m.setMessageType("Alert");
		m.setScope("Public");
		m.setCode("IPAWSv1.0");
		m.setSentDate("2026-12-17T10:00:00+03:00");
		m.setRefMessageId(7L);
		m.setIncidentRefId(8L);
		m.setSource("test");
		m.setInfos(Arrays.asList(first, new Info()));
		return m;
	}

	/**
	 * Closing the stream in try-with-resources flushes it before the bytes are taken.
	 */
	private static byte[] serialize(Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			oos.writeObject(o);
		}
		return bos.toByteArray();
	}

	/**
	 * Besides the copied fields, a fresh copy gets id equal to messageId, state 1, and state1,
	 * voteCount and replyCount 0; toString uses keys such as sender_id, each followed by a comma.
	 * An all-null message yields empty infos and refMessageId 0, not null.
	 */
	@Test
	public void copiesMessageForStorage() {
		CAPMessage m = message();
		CAPMessageWithResource stored = new CAPMessageWithResource(m);
		assertEquals(Long.valueOf(42), stored.getId());
		assertEquals(Long.valueOf(42), stored.getMessageId());
		assertEquals("sender@example.org", stored.getSenderId());
		assertEquals("Actual", stored.getMessageStatus());
		assertEquals("Alert", stored.getMessageType());
		assertEquals("Public", stored.getScope());
		assertEquals("IPAWSv1.0", stored.getCode());
		assertEquals("2026-12-17T10:00:00+03:00", stored.getSentDate());
		assertEquals(Long.valueOf(7), stored.getRefMessageId());
		assertEquals(Long.valueOf(8), stored.getIncidentRefId());
		assertEquals("test", stored.getSource());
		assertEquals(Integer.valueOf(1), stored.getState());
		assertEquals(Integer.valueOf(0), stored.getState1());
		assertEquals(Integer.valueOf(0), stored.getVoteCount());
		assertEquals(Integer.valueOf(0), stored.getReplyCount());
		assertEquals(2, stored.getInfos().size());
		assertEquals(m.getInfos().get(0).getResources(), stored.getInfos().get(0).getResources());
		assertEquals(Collections.emptyList(), stored.getInfos().get(1).getResources());
		assertTrue(stored.toString(), stored.toString().contains("sender_id=sender@example.org,"));
		assertTrue(stored.toString(), stored.toString().contains("state=1,"));

		CAPMessageWithResource empty = new CAPMessageWithResource(new CAPMessage());
		assertEquals(Collections.emptyList(), empty.getInfos());
		assertEquals(Long.valueOf(0), empty.getRefMessageId());
	}

	/**
	 * Round trip: the copy survives serialization with nested infos and resources intact, down to
	 * the second resource's uri and size.
	 */
	@Test
	public void readsStoredMessageBack() throws IOException {
		CAPMessageWithResource stored = new CAPMessageWithResource(message());
		CAPMessageWithResource read = CAPMessageWithResource.fromByteBuffer(ByteBuffer.wrap(serialize(stored)), LOGGER);
		assertEquals(Long.valueOf(42), read.getMessageId());
		assertEquals("sender@example.org", read.getSenderId());
		assertEquals(Long.valueOf(8), read.getIncidentRefId());
		assertEquals(Integer.valueOf(1), read.getState());
		assertEquals(2, read.getInfos().size());
		assertEquals(2, read.getInfos().get(0).getResources().size());
		Resource second = read.getInfos().get(0).getResources().get(1);
		assertEquals("http://a/2.png", second.getUri());
		assertEquals(Long.valueOf(20), second.getSize());
	}

	/**
	 * A serialized java.io.File and plain text bytes must both make fromByteBuffer return null
	 * rather than throw.
	 */
	@Test
	public void refusesForeignClassesAndGarbage() throws IOException {
		assertNull(CAPMessageWithResource.fromByteBuffer(ByteBuffer.wrap(serialize(new File("x"))), LOGGER));
		assertNull(CAPMessageWithResource.fromByteBuffer(ByteBuffer.wrap("not an object".getBytes()), LOGGER));
	}
}
